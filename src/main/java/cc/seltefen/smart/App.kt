/*
 * At process start, stores the private preferences file, device-type flags and the UI mode service
 * in AppPrefs, then runs AppInitializer.
 */
package cc.seltefen.smart

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager

import prefs.AppPrefs

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPrefs.prefs = applicationContext.let {
            it.getSharedPreferences(
                it.packageName + "_preferences", Context.MODE_PRIVATE
            )
        }
        AppPrefs.isFireTv = applicationContext.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
        AppPrefs.isLeanback = applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        AppPrefs.uiModeManager = applicationContext.getSystemService(UI_MODE_SERVICE) as UiModeManager
        // This runs last, after every AppPrefs field above has been set.
        AppInitializer(applicationContext)
    }
}
