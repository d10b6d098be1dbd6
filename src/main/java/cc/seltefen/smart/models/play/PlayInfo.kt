/*
 * Describes what a player receives for one title: the video, its playlist, subtitles, links,
 * playback options and qualities. @SerializedName maps snake_case JSON keys such as
 * default_quality onto the Kotlin properties. Subtitles and links may be null.
 */
package cc.seltefen.smart.models.play

import com.google.gson.annotations.SerializedName

data class PlayInfo(
    val playlist: List<PlayListItem>,
    val video: Video,
    val subtitles: List<Subtitle>?,
    val links: List<Link>?,
    val link: Link,
    val options: PlayOption,
    var qualities: List<Quality>,
    @SerializedName("default_quality") val defaultQuality: Quality
) {
    /**
     * Pairs a quality id with a url; url is var, so it can be replaced after the object is built.
     */
    data class Link(
        @SerializedName("quality_id") val quality: Int,
        var url: String
    )

    /**
     * When built in Kotlin without them, season and episode default to -1 and isTorrent to false;
     * time may be null.
     */
    data class PlayOption(
        @SerializedName("video_id") val videoId: Int,
        val cdn: String,
        val voice: Int,
        val is_series: Boolean,
        val season: Int = -1,
        val episode: Int = -1,
        val time: Long?,
        @SerializedName("is_torrent") val isTorrent: Boolean = false,
    ) {
        /**
         * Recomputed on every read; true only when cdn is exactly "alloha", a case-sensitive
         * match.
         */
        val secured: Boolean
            get() {
                return this.cdn == "alloha"
            }
    }

    data class Quality(val id: Int, val name: String) {
    }

    data class Subtitle(
        @SerializedName("is_force") val isForce: Boolean = false,
        val label: String?,
        val link: String?,
    )

    data class Video(
        val name: String,
        val time: Long,
        val type: String = "movie",
        @SerializedName("poster_path")
        val posterPath: String,
    )

}
