/*
 * Models the start screen response as a success flag and data made of titled, tagged lines of
 * watched items, with lines defaulting to an empty list.
 */
package cc.seltefen.smart.models.channel

import cc.seltefen.smart.models.watched.WatchedItem

data class StartScreenResp(
    val success: Boolean,
    val data: StartData,
) {

    data class StartData(
        val lines: List<Lines> = listOf(),
    )

    data class Lines(
        val title: String,
        val tag: String,
        val items: List<WatchedItem>,
    )
}
