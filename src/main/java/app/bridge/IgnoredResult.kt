package app.bridge

/** The result handler for page callbacks whose answer the app does not use. */
object IgnoredResult : (String?) -> Unit {
    override fun invoke(result: String?) {
    }
}
