package cc.seltefen.smart.models.search

import com.google.gson.annotations.SerializedName as b_2

data class SearchResp(
    val success: Boolean,
    @b_2("data")
    val searchData: Data
) {
    data class Data(
        val result: Result?
    )
    /**
     * Result and its search list are both nullable, so callers must handle null as well as empty.
     */
    data class Result(
        val search: List<SearchItem>? = emptyList()
    )
}
