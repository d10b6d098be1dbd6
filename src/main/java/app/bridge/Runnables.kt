package app.bridge

/** Downloads and offers an APK update on the thread that runs it. */
class ApkUpdaterRunnable(private val bridge: JsBridge, private val isDev: Boolean, private val updateUrl: String) : Runnable {
    override fun run() {
        UpdateDownloadTask(bridge, 0, updateUrl).invoke()
    }
}

/** Refreshes the TV channels (the watched list when [watched]) on the thread that runs it. */
class ChannelLoaderRunnable(private val watched: Boolean, private val bridge: JsBridge) : Runnable {
    override fun run() {
        ChannelLoader(watched, bridge).invoke()
    }
}
