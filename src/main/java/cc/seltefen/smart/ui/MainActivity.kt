/*
 * Hosts the front-end page in a WebView and wires it to the app. onCreate sets up the view
 * binding, a permission launcher, the JavaScript bridge, and the page and chrome clients. It then
 * loads the front-end address and queues two deferred actions. New intents can carry a front-end
 * path that replaces the shown page.
 */
package cc.seltefen.smart.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.bridge.HostTask
import app.bridge.JsBridge
import app.input.ListenerAdapter
import app.listeners.DeferredAction
import app.listeners.LazyViewProvider
import app.listeners.SpeechResultsListener
import app.listeners.TokenInterceptClient
import app.listeners.VideoPosterChromeClient
import databinding.MainActivityBinding
import prefs.AppPrefs

/** The main screen: the front-end page in a WebView, with the app's bridge as "Android". */
class MainActivity : AppCompatActivity() {
    lateinit var jsApi: JsBridge
    /** The page's pending permission request, answered once RECORD_AUDIO is granted or denied. */
    @JvmField var permissionRequest: PermissionRequest? = null
    lateinit var permissionLauncher: ActivityResultLauncher<String>
    /**
     * Built on first use, with the speech results listener attached at that moment.
     */
    @JvmField val speech: Lazy<SpeechRecognizer> = lazy {
        (LazyViewProvider(this, 1).invoke() as SpeechRecognizer).apply { setRecognitionListener(SpeechResultsListener(this@MainActivity)) }
    }
    val binding by lazy { LazyViewProvider(this, 0).invoke() as MainActivityBinding }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading binding here builds it through LazyViewProvider kind 0.
        setContentView(binding.root)
        // Must be registered during onCreate, because the activity result API rejects registration
        // once the activity has started.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ListenerAdapter(0, this) as ActivityResultCallback<Boolean>)
        val webView = binding.webView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        jsApi = JsBridge(this, webView)
        webView.addJavascriptInterface(jsApi, JS_INTERFACE)
        webView.webViewClient = TokenInterceptClient(this)
        webView.webChromeClient = VideoPosterChromeClient(this)
        webView.loadUrl(AppPrefs.frontUrl)
        // Both actions run later on the UI thread, in the order they were posted.
        webView.post(DeferredAction(this, 0))
        webView.post(DeferredAction(this, 1))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Calling setIntent keeps getIntent returning the newest intent.
        setIntent(intent)
        handleIntent(intent)
    }

    /** Opens the front-end path a channel program names, else the start page if none is shown. */
    fun handleIntent(intent: Intent?) {
        val path = intent?.getStringExtra("path")
        if (path != null) {
            // A channel program's path, such as movie/42, is appended to the front-end address.
            binding.webView.loadUrl(AppPrefs.frontUrl + path)
        } else if (binding.webView.url == null) {
            binding.webView.loadUrl(AppPrefs.frontUrl)
        }
    }

    fun onVoiceSearchRequested() {
        HostTask(jsApi, 0).run()
    }

    companion object {
        const val INIT_MARKER = 0
        const val JS_INTERFACE = "Android"
    }
}
