/*
 * Exposes app functions to page JavaScript through @JavascriptInterface methods, which the WebView
 * calls on a background thread, so each step that touches views or starts activities is posted
 * with runOnUiThread. httpReq wraps AnalyticsReporter.request in a JSON status object.
 * playExternal and playNative parse the page's JSON into the shared playInfo field before handing
 * the bridge to a helper, while playNative and playVideo put the raw JSON, gzip-compressed, into
 * the intent. When the player started through runWithResult returns, its extras are turned into
 * JSON and pushed back through sendCallbackResult as a call to window.ANDROID_PLAYER_RESULT.
 */
package app.bridge

import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.externalplayer.PlayerChooserDialog
import cc.seltefen.smart.models.play.PlayInfo
import cc.seltefen.smart.ui.MainActivity
import cc.seltefen.smart.ui.PlayerActivity
import com.google.gson.Gson
import app.analytics.AnalyticsReporter
import app.input.ListenerAdapter
import prefs.AppPrefs
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.GZIPOutputStream
import org.json.JSONObject

class JsBridge {
    @JvmField val webView: WebView

    private val ctx: MainActivity
    /** The same activity as ctx, for the bridge's Java helpers. */
    @JvmField val activity: MainActivity
    @JvmField val apkUpdater: ApkUpdater
    /**
     * Registered in the constructor because AndroidX only allows registerForActivityResult before
     * the activity reaches STARTED, so the bridge has to be built while the activity is being
     * created.
     */
    @JvmField val runWithResult: ActivityResultLauncher<Intent>
    @JvmField val resultLauncher: ActivityResultLauncher<Intent>

    /**
     * Set only by playExternal and playNative; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playInfo: PlayInfo

    constructor(context: MainActivity, wv: WebView) {
        webView = wv
        ctx = context
        activity = context
        apkUpdater = ApkUpdater(context)
        runWithResult = context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            it?.let { result ->
                val newValue = result.data?.extras?.get("extra_position") ?: 0
                println("Returned from not seeked player with pos ${newValue}: ${result.resultCode}")
                val exit = result.data?.extras?.get("user_initiated_exit") ?: false
                println("Was user requested exit? $exit")
                val lastWatched = result.data?.extras?.get("last_watched") ?: 0
                println("Last watched: ${lastWatched}")


                // Built as JSON, so a player's text extras reach the page as strings.
                sendCallbackResult(
                    "ANDROID_PLAYER_RESULT", JSONObject()
                        .put("exit", exit)
                        .put("seeked", false)
                        .put("lastWatched", lastWatched)
                        .put("duration", result.data?.extras?.get("duration") ?: 0).toString()
                ) {
                    // The page function's return value is ignored; this lambda only logs.
                    null.also { println("Callback callback, we don't need a Callback callback, test") }
                }
            }
        }
        resultLauncher = context.registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ListenerAdapter(15, this) as ActivityResultCallback<ActivityResult>)
    }

    @JavascriptInterface
    fun httpReq(params: String): String {
        try {
            // Malformed params throw JSONException here, which ends in the crash branch below.
            val json = JSONObject(params);
            val url = json.optString("url")
            val timeout = json.optInt("timeout", 15000)
            val headers = json.optJSONObject("headers")
            val response = AnalyticsReporter.request(url, timeout, headers)
            // The page gets one of three shapes: status error with no body when the request yields
            // null, status complite with the trimmed body on success, or status crash when an
            // exception is thrown.
            if (response == null) {
                val result = JSONObject()
                result.put("status", "error")
                return result.toString()
            } else {
                val result = JSONObject()
                result.put("status", "complite")
                result.put("body", response.trim())
                return result.toString()
            }

        } catch (e: Exception) {
            val response = JSONObject()
            response.put("status", "crash")
            // With org.json, putting a null value removes the key, so except is absent when the
            // exception has no message.
            response.put("except", e.message)
            return response.toString()
        }
    }

    @JavascriptInterface
    fun playExternal(jsonStr: String) {
        // Parse PlayInfo from the serialized JSON string
        playInfo = Gson().fromJson(jsonStr, PlayInfo::class.java)

        val playbackManager = PlayIntentBuilder(
            this
        )

        val chooser = PlayerChooserDialog(playbackManager)

        chooser.show(ctx.supportFragmentManager, "Player")
    }

    @JavascriptInterface
    fun playNative(jsonStr: String) {
        playInfo = Gson().fromJson(jsonStr, PlayInfo::class.java)

        val intent = Intent(ctx, PlayerActivity::class.java)

        val byteArrayOutputStream = ByteArrayOutputStream()

        // Closing the writer at the end of use writes the GZIP trailer, so the bytes are read only
        // after the block; reading them inside it would give an incomplete stream.
        GZIPOutputStream(byteArrayOutputStream).bufferedWriter(StandardCharsets.UTF_8).use {
            it.write(jsonStr)
        }

        val bytesCompressed = byteArrayOutputStream.toByteArray()

        intent.putExtra("playInfo", bytesCompressed)

        ctx.runOnUiThread(IntentLauncher(this, intent, 1))
    }

    /**
     * Unlike playNative, this leaves playInfo unchanged, marks the intent as simple and starts the
     * player with startActivity, so no ANDROID_PLAYER_RESULT callback follows.
     */
    @JavascriptInterface
    fun playVideo(jsonStr: String) {

        val intent = Intent(ctx, PlayerActivity::class.java)

        val byteArrayOutputStream = ByteArrayOutputStream()

        GZIPOutputStream(byteArrayOutputStream).bufferedWriter(StandardCharsets.UTF_8).use {
            it.write(jsonStr)
        }

        val bytesCompressed = byteArrayOutputStream.toByteArray()

        intent.putExtra("playInfo", bytesCompressed)
        intent.putExtra("simple", true)

        ctx.runOnUiThread {
            ctx.startActivity(intent)
        }
    }

    /**
     * Sends a naive callback in the format `window.${callback}(${query})` to the WebView and
     * executes `onResult(it)` with the resulting data, whatever the content.
     *
     * @param callback Name of the function
     * @param query Params to give the function
     * @param onResult Callback to be executed with the response
     * @see WebView.evaluateJavascript
     */
    fun sendCallbackResult(callback: String, query: String, onResult: (result: String?) -> Unit) {
        // query is pasted in unescaped, so it must already be a JavaScript expression; the player
        // result above gives window.ANDROID_PLAYER_RESULT({"exit":false,"seeked":false,...}).
        val call = "window.${callback}(${query})"
        val runnable = Runnable { webView.evaluateJavascript(call, onResult) }
        // evaluateJavascript has to run on the UI thread, so the call is posted there whichever
        // thread calls this method.
        ctx.runOnUiThread (runnable)
    }

    @JavascriptInterface
    fun updateApk(url: String, isDev: Boolean) {
        val thread = Thread(ApkUpdaterRunnable(this, isDev = false, updateUrl = url))
        Log.d("JS", "Start update from ${url} isDev: ${isDev}")
        thread.start()
    }

    fun updateChannel(watched: Boolean = false) {
        // Does nothing when channels are disabled in AppPrefs or below Android 8.0 (API 26);
        // otherwise loading runs on a new thread.
        if (!AppPrefs.channelsEnabled()) { return }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val thread = Thread(ChannelLoaderRunnable(watched, this))
            thread.start()
        }
    }

    @JavascriptInterface
    fun appVersion(): Int {
        return 175;
    }

    @JavascriptInterface
    fun closeApplication() {
        ctx.runOnUiThread {
            ctx.moveTaskToBack(true)
        }
    }

    @JavascriptInterface
    fun startMicrophoneRecording() {
        ctx.runOnUiThread {
            ctx.onVoiceSearchRequested()
        }
    }
}
