package cc.seltefen.smart.models.watched

import android.content.ContentValues
import android.net.Uri
import tvprogram.ValuesBuilder
import com.google.gson.annotations.SerializedName

data class WatchedItem(
    @SerializedName("backdrop_path")
    val backdropPath: String?,
    val genres: List<Genre> = emptyList(),
    val id: Int,
    val meta: Meta?,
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
    @SerializedName("video_id")
    val videoId: Int,
    @SerializedName("vote_average")
    val voteAverage: Double,
    @SerializedName("vote_count")
    val voteCount: Int
) {
    // Writes this item's program columns into the builder's content values
    fun <T : ValuesBuilder> copyToBuilder(builder: T) {
        (builder.values as ContentValues).put("poster_thumbnail_aspect_ratio", 0)
        (builder.values as ContentValues).put("poster_art_aspect_ratio", 5)
        (builder.values as ContentValues).put("thumbnail_uri", backdropPath?.let { Uri.parse("https:$it").toString() })
        (builder.values as ContentValues).put("poster_art_uri", Uri.parse("https:$posterPath")?.toString())
        (builder.values as ContentValues).put("title", name)
        (builder.values as ContentValues).put("short_description", overview)
        (builder.values as ContentValues).put("content_id", id.toString())
        (builder.values as ContentValues).put("release_date", releaseDate)
        // Genre names are joined with the default ", " separator, so Drama and Comedy give "Drama,
        // Comedy" and no genres give an empty string. The rating below halves voteAverage, so 8.0
        // becomes "4.0".
        val customGenres = genres.joinToString { genre -> genre.name }
        (builder.values as ContentValues).put("genre", customGenres)
        (builder.values as ContentValues).put("review_rating", (voteAverage / 2).toString())
        (builder.values as ContentValues).put("review_rating_style", 0)
    }

    /**
     * Only name is read when copying to the builder.
     */
    data class Genre(
        val id: Int,
        val name: String
    )

    /**
     * Watch progress details, none of which copyToBuilder reads.
     */
    data class Meta(
        @SerializedName("episode_num")
        val episodeNum: Int?,
        @SerializedName("percent_progress")
        val percentProgress: Int,
        @SerializedName("season_num")
        val seasonNum: Int?,
        @SerializedName("stop_time")
        val stopTime: Long = 0L
    )
}
