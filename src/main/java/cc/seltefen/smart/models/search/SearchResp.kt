/*
 * Wraps a search reply: the hits sit under data, then a nullable result, then its search list.
 */
package cc.seltefen.smart.models.search

import com.google.gson.annotations.SerializedName

data class SearchResp(
    val success: Boolean,
    @SerializedName("data")
    val searchData: Data
) {
    data class Data(
        val result: Result?
    )
    data class Result(
        val search: List<SearchItem>? = emptyList()
    )
}
