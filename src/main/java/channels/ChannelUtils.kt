/*
 * Publishes Android TV preview channels keyed by a tag. The channel whose internal provider id
 * equals the tag is found or created. All of its preview programs are deleted, then one program is
 * inserted per item, each opening MainActivity at the item's front-end path.
 */
package channels

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import cc.seltefen.smart.models.watched.WatchedItem
import cc.seltefen.smart.ui.MainActivity
import tvprogram.ValuesBuilder

/** Android TV preview channels: one per tag (one caller at a time), its programs replaced by the given items. */
object ChannelUtils {
    @JvmStatic
    @Synchronized
    fun publish(context: Context, items: List<WatchedItem>, tag: String) {
        val resolver = context.contentResolver
        val channelId = findChannel(context, tag) ?: ContentUris.parseId(
            resolver.insert(TvContract.Channels.CONTENT_URI, ContentValues().apply {
                put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW)
                // Tag last_watched gets one display name; every other tag gets the other.
                put(TvContract.Channels.COLUMN_DISPLAY_NAME, if (tag == "last_watched") "Продолжить просмотр" else "Популярное")
                put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, tag)
                put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, openIntent(context, null).toUri(Intent.URI_INTENT_SCHEME))
            })!!
        ).also { TvContract.requestChannelBrowsable(context, it) }
        // Clearing first makes the programs match the items exactly; an empty list leaves the
        // channel empty.
        resolver.delete(TvContract.buildPreviewProgramsUriForChannel(channelId), null, null)
        items.forEach { item ->
            val builder = ValuesBuilder()
            item.copyToBuilder(builder)
            builder.values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId)
            // Type movie maps to a movie program; any other type maps to a series.
            builder.values.put(
                TvContract.PreviewPrograms.COLUMN_TYPE,
                if (item.type == "movie") TvContract.PreviewPrograms.TYPE_MOVIE else TvContract.PreviewPrograms.TYPE_TV_SERIES
            )
            builder.values.put(
                TvContract.PreviewPrograms.COLUMN_INTENT_URI,
                openIntent(context, "${item.type}/${item.id}").toUri(Intent.URI_INTENT_SCHEME)
            )
            resolver.insert(TvContract.PreviewPrograms.CONTENT_URI, builder.values)
        }
    }

    private fun findChannel(context: Context, tag: String): Long? {
        context.contentResolver.query(
            TvContract.Channels.CONTENT_URI,
            arrayOf(TvContract.Channels._ID, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID), null, null, null
        )?.use {
            // Column 1 holds the provider id and column 0 the row id. The first match wins, and
            // use closes the cursor.
            while (it.moveToNext()) if (it.getString(1) == tag) return it.getLong(0)
        }
        return null
    }

    /** Opens MainActivity at a front-end path (extra "path"), or at its start page. */
    private fun openIntent(context: Context, path: String?) =
        Intent(context, MainActivity::class.java).putExtra("path", path)
}
