package cc.seltefen.smart

import android.content.Context
import app.analytics.AnalyticsReporter

/** Start-up work that needs AppPrefs: the API client for the configured backend. */
class AppInitializer(context: Context) {
    init {
        AnalyticsReporter.ensureInitialized()
    }
}
