/*
 * Watches WebView requests without changing them: every request still gets the default handling,
 * and the Authorization header of the start screen request is saved as the token.
 */
package app.listeners

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import cc.seltefen.smart.ui.MainActivity
import prefs.AppPrefs

class TokenInterceptClient(private val activity: MainActivity) : WebViewClient() {
    override fun shouldInterceptRequest(v: WebView, req: WebResourceRequest):
       WebResourceResponse? {
        val url = req.url.toString()

        // Store a changed auth token from the start screen request and refresh the channel
        if (url.startsWith(AppPrefs.apiUrl + "start_screen")) {
            // Preflight requests are skipped, and the header is saved and the channel refreshed
            // only when it differs from the stored token, so a repeat of the same token does
            // nothing.
            if (req.method != "OPTIONS") {
                val auth: String? = req.requestHeaders["Authorization"]
                if (auth != null) {
                    if (AppPrefs.token.isEmpty() || AppPrefs.token !=
                        auth) {
                        val editor = AppPrefs.prefs.edit()
                        editor.putString("token", auth)
                        editor.apply()
                        activity.jsApi.updateChannel()
                    }
                }
            }
        }
        return super.shouldInterceptRequest(v, req)
    }
}
