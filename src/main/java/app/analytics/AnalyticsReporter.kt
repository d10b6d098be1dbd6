package app.analytics

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import prefs.AppPrefs
import net.ApiService
import org.json.JSONObject
import kotlin.concurrent.thread

/** The app's one API object: the backend client, plain HTTP for the page and progress reports. */
object AnalyticsReporter {
    @JvmField var api: ApiService? = null

    /** (Re)creates the client when none exists or the backend setting changed. */
    @JvmStatic fun ensureInitialized() {
        if (api?.baseUrl != AppPrefs.apiUrl) api = ApiService(AppPrefs.apiUrl)
    }

    /** GET with the given headers and timeout: the body, or null on a failed response. */
    @JvmStatic fun request(url: String, timeout: Int, headers: JSONObject?): String? {
        val request = Fuel.get(url).timeout(timeout).timeoutRead(timeout)
        headers?.keys()?.forEach { request.header(it, headers.getString(it)) }
        val (_, _, result) = request.responseString()
        return result.component1()
    }

    /** Sends playback progress for a video to the backend, off the calling thread. */
    @JvmStatic fun report(videoId: Int, pairs: List<Pair<String, Any?>>) {
        ensureInitialized()
        val body = JSONObject()
        pairs.forEach { body.put(it.first, it.second ?: JSONObject.NULL) }
        val url = AppPrefs.apiUrl + "watched/progress/" + videoId
        thread {
            Fuel.post(url).header("Authorization", AppPrefs.token).jsonBody(body.toString()).responseString()
        }
    }
}
