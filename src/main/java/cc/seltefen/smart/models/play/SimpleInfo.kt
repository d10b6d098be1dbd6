/*
 * Pairs a title with insertion-ordered links and a mutable current selection.
 */
package cc.seltefen.smart.models.play

import java.util.LinkedHashMap

data class SimpleInfo(
    val title: String,
    var current: String,
    val links: LinkedHashMap<String, String>,
)
