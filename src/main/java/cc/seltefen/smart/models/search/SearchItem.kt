/*
 * Holds one search hit as Gson maps it from JSON, with snake_case keys bound to camelCase
 * properties through SerializedName, and with the hit's genres nested as Genre entries.
 */
package cc.seltefen.smart.models.search

import com.google.gson.annotations.SerializedName

data class SearchItem(
    @SerializedName("backdrop_path")
    val backdropPath: String?,
    val genres: List<Genre> = emptyList(),
    val id: Int,
    val name: String,
    @SerializedName("original_name")
    val originalName: String,
    val overview: String,
    val popularity: Double,
    @SerializedName("poster_path")
    val posterPath: String,
    @SerializedName("poster_path_low")
    val posterPathLow: String,
    @SerializedName("release_date")
    val releaseDate: String,
    @SerializedName("release_year")
    val releaseYear: Int,
    val type: String,
    @SerializedName("vote_average")
    val voteAverage: Double,
    @SerializedName("vote_count")
    val voteCount: Int
) {
    /**
     * Id and name pair for one entry in a hit's genres list.
     */
    data class Genre(
        val id: Int,
        val name: String
    )
}
