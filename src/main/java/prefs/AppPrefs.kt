package prefs

import android.app.UiModeManager
import android.content.SharedPreferences

/** The app's settings, read from the preferences that App sets up. */
object AppPrefs {
    @JvmStatic lateinit var prefs: SharedPreferences
    @JvmStatic var isFireTv = false
    @JvmStatic var isLeanback = false
    @JvmStatic lateinit var uiModeManager: UiModeManager

    @JvmStatic val token: String get() = prefs.getString("token", "") ?: ""

    /** The backend's address; runs and tests point it at the stand-in. */
    @JvmStatic val apiUrl: String get() = prefs.getString("api_url", null) ?: "https://backend.example/api/"

    /** The front-end page that MainActivity shows. */
    @JvmStatic val frontUrl: String get() = prefs.getString("front_url", null) ?: "https://backend.example/"

    /** A long press on the aspect button enters zoom mode. */
    @JvmStatic val isLongPressEnabled: Boolean get() = prefs.getBoolean("long_press_zoom", true)

    /** Preview channels exist on Android TV only, not on Fire TV. */
    @JvmStatic fun channelsEnabled() = isLeanback && !isFireTv

    @JvmStatic fun saveDefaultPlayer(packageName: String) {
        prefs.edit().putString("default_player", packageName).apply()
    }
}
