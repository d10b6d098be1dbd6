package app.bridge

import cc.seltefen.smart.ui.PlayerActivity

/**
 * Kind 0: a download progress value for the page (target is the JsBridge). Kind 1: the continue
 * dialog's answer (target is the PlayerActivity): true resumes at the saved time, false starts
 * from 0; either way playback starts.
 */
class ProgressCallback(private val kind: Int, private val target: Any) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (kind == 0) {
            (target as JsBridge).sendCallbackResult("androidDownloadProgress", value.toString(), IgnoredResult)
            return
        }
        val activity = target as PlayerActivity
        if (value != true) activity.resumePositionMs = 0
        activity.playWhenReady = true
        activity.player?.let {
            it.seekTo(it.currentMediaItemIndex, activity.resumePositionMs)
            it.playWhenReady = true
        }
    }
}
