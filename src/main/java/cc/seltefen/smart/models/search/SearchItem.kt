package cc.seltefen.smart.models.search

import com.google.gson.annotations.SerializedName as b_2

/**
 * Only backdropPath may be null, and genres alone has a default, so every other field must be
 * supplied on construction.
 */
data class SearchItem(
    @b_2("backdrop_path")
    val backdropPath: String?,
    val genres: List<Genre> = emptyList(),
    val id: Int,
    val name: String,
    @b_2("original_name")
    val originalName: String,
    val overview: String,
    val popularity: Double,
    @b_2("poster_path")
    val posterPath: String,
    @b_2("poster_path_low")
    val posterPathLow: String,
    @b_2("release_date")
    val releaseDate: String,
    @b_2("release_year")
    val releaseYear: Int,
    val type: String,
    @b_2("vote_average")
    val voteAverage: Double,
    @b_2("vote_count")
    val voteCount: Int
) {
    data class Genre(
        val id: Int,
        val name: String
    )
}
