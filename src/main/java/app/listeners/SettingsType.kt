package app.listeners

import cc.seltefen.smart.ui.PlayerActivity

enum class SettingsType { TRACKS, AUDIO_TRACK, VIDEO_QUALITY, VIDEO_LINK }

/**
 * The player's settings buttons: subtitles (QualityClickListener kind 1), audio (2), the link
 * list of a simple payload (3), PlayInfo qualities (4) or the video tracks (the default kind).
 */
class SettingsDialog(private val activity: PlayerActivity) {
    fun show(type: SettingsType) {
        val kind = when (type) {
            SettingsType.TRACKS -> 1
            SettingsType.AUDIO_TRACK -> 2
            SettingsType.VIDEO_LINK -> 4
            SettingsType.VIDEO_QUALITY -> if (activity.isSimple) 3 else 5
        }
        QualityClickListener(activity, kind).onClick(null)
    }
}
