/*
 * Runs a deferred step on MainActivity: action 0 handles the activity's current intent again, and
 * any other value refreshes the channel, but only once a token is stored.
 */
package app.listeners

import cc.seltefen.smart.ui.MainActivity
import prefs.AppPrefs

class DeferredAction(
    private val activity: MainActivity,
    private val action: Int) : Runnable {

    override fun run() {
        when(action) {
            0 -> activity.handleIntent(activity.intent)
            else -> {
                if (AppPrefs.token.isNotEmpty()) {
                    activity.jsApi.updateChannel()
                }
            }
        }
    }
}
