/*
 * Groups a named playlist's items; each item carries its link and a time_stopped position.
 */
package cc.seltefen.smart.models.play

data class PlayListItem(
    val id: Int,
    val name: String,
    val items: List<PlayItem>,
) {
    data class PlayItem(
        val id: String,
        val link: String,
        val full_name: String,
        val time_stopped: Long,
    )
}
