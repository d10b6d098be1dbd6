/*
 * Holds playback info, and toQualityList turns the file entries into PlayInfo.Quality values.
 */
package cc.seltefen.smart.models.play

import com.google.gson.annotations.SerializedName

data class NewInfo(
    val qualities: List<String>,
    val isHls: Boolean,
    val files: List<File>?,
    val subtitles: List<Any>,
) {
    data class File(
        @SerializedName("quality") val quality_name: String,
        @SerializedName("quality_int") val quality_id: Int
    )
    fun toQualityList(): List<PlayInfo.Quality> {
        val videoQualities = mutableListOf<PlayInfo.Quality>()
        /**
         * A null files list produces an empty result.
         */
        files?.forEach {
            videoQualities.add(PlayInfo.Quality(it.quality_id, it.quality_name))
        }
        /**
         * Duplicates, as judged by Quality's equals, are dropped while first-seen order is kept.
         */
        return videoQualities.toSet().toList()
    }
}
