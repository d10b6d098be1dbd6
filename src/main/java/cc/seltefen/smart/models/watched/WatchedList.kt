/*
 * Response envelope holding a success flag and the watched items from "data".
 */
package cc.seltefen.smart.models.watched

import com.google.gson.annotations.SerializedName

data class WatchedList(
    val success: Boolean,
    @SerializedName("data")
    val watchedData: List<WatchedItem> = emptyList()
)
