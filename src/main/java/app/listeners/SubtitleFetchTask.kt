/*
 * Fetches subtitles for one episode and attaches them on the UI thread. The episode link is
 * URL-encoded into the request. Each returned subtitle with a link becomes a WebVTT configuration.
 * Every playlist item whose request search query equals that link receives these configurations.
 */
package app.listeners

import android.net.Uri
import androidx.media3.common.MediaItem
import app.analytics.AnalyticsReporter
import cc.seltefen.smart.models.play.PlayInfo
import cc.seltefen.smart.ui.PlayerActivity
import com.google.gson.Gson
import prefs.AppPrefs
import org.json.JSONObject

/**
 * Fetches the subtitles of the episode that starts (`subtitles?link=` its link) and adds them, as
 * text/vtt tracks, to that episode's item in the playlist.
 */
class SubtitleFetchTask(private val activity: PlayerActivity, private val query: String) : Runnable {
    override fun run() {
        val url = AppPrefs.apiUrl + "subtitles?link=" + Uri.encode(query)
        // A failed request returns null, and the task ends without changes.
        val body = AnalyticsReporter.request(url, 15000, JSONObject().put("Authorization", AppPrefs.token)) ?: return
        val subtitles = Gson().fromJson(body, Array<PlayInfo.Subtitle>::class.java) ?: return
        val configurations = subtitles.filter { it.link != null }.map {
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(it.link)).setMimeType("text/vtt")
                .setLabel(it.label).setLanguage(it.label).setSelectionFlags(if (it.isForce) 1 else 0).build()
        }
        // With nothing to add, no work is posted to the UI thread.
        if (configurations.isEmpty()) return
        activity.runOnUiThread {
            // The player may be gone by the time this runs.
            val player = activity.player ?: return@runOnUiThread
            for (i in 0 until player.mediaItemCount) {
                val item = player.getMediaItemAt(i)
                if (item.requestMetadata.searchQuery == query) {
                    player.replaceMediaItem(i, item.buildUpon().setSubtitleConfigurations(configurations).build())
                }
            }
        }
    }
}
