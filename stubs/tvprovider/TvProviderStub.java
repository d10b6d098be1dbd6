// Stand-in (stubs/) for Android TV's program provider (authority android.media.tv), part of the TV
// host that the Robolectric host lacks: keeps channel and preview-program rows in memory and
// answers the inserts, queries, updates and deletes that ChannelUtils makes. Registered by the
// start and the tests with Robolectric.setupContentProvider(TvProviderStub.class, "android.media.tv").
package tvprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TvProviderStub extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        rows(uri).add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    /**
     * Here and in update and delete, the selection, its arguments and the sort order are ignored,
     * unlike the real TV provider, which applies them; rows match only by the URI's id and channel
     * parameter.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<ContentValues> matched = matching(uri);
        String[] columns = projection;
        if (columns == null) {
            Set<String> names = new LinkedHashSet<>();
            for (ContentValues row : matched) {
                names.addAll(row.keySet());
            }
            columns = names.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : matched) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> matched = matching(uri);
        for (ContentValues row : matched) {
            row.putAll(values);
        }
        return matched.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> matched = matching(uri);
        rows(uri).removeAll(matched);
        return matched.size();
    }

    /**
     * Gives null for every URI, unlike the real provider, which returns a channel or program MIME
     * type.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    private List<ContentValues> rows(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), table -> new ArrayList<>());
    }

    /** The rows a URI names: one by its id, a channel's programs (?channel=), or all. */
    private List<ContentValues> matching(Uri uri) {
        List<ContentValues> matched = new ArrayList<>();
        String channel = uri.getQueryParameter("channel");
        Long id = uri.getPathSegments().size() > 1 ? ContentUris.parseId(uri) : null;
        for (ContentValues row : rows(uri)) {
            if ((id == null || id.equals(row.getAsLong("_id")))
                    && (channel == null || channel.equals(String.valueOf(row.getAsLong("channel_id"))))) {
                matched.add(row);
            }
        }
        return matched;
    }
}
