/*
 * Tests call register(), fill the two public maps, and then let the app query or delete through
 * the content resolver. query and delete both go through matches(), so a delete removes exactly
 * the rows that a query with the same Uri and arguments returns. Which maps take part depends only
 * on whether the Uri has a "file" path segment.
 */
package com.cynotro.beauty.youcambeautymakeup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's media store, which the host provides: rows of _id and _data under the "media"
 * authority, found by the Uri's id or by a "_data = ?" argument. Image Uris reach the image rows,
 * "file" Uris every row, as in the real store.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Keyed by _id and holding the _data path. A null path is allowed and comes back as null.
     */
    public final Map<Long, String> rows = new LinkedHashMap<>();
    /**
     * Rows that only Uris with a "file" segment can see.
     */
    public final Map<Long, String> otherFiles = new LinkedHashMap<>();

    /**
     * A merged copy that query can walk in one pass. On a duplicate id, the otherFiles path wins
     * because putAll overwrites.
     */
    private Map<Long, String> all() {
        Map<Long, String> all = new LinkedHashMap<>(rows);
        all.putAll(otherFiles);
        return all;
    }

    /**
     * Installs a fresh instance under the "media" authority for the current test and returns it,
     * so the test can fill its maps.
     */
    public static FakeMediaStore register() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * A numeric last segment selects by id alone and ignores args, so ".../media/7" matches only
     * key 7. Otherwise null args match every row, and args[0] must equal the path, so a null path
     * never matches by path.
     */
    private boolean matches(Uri uri, String[] args, Map.Entry<Long, String> row) {
        String last = uri.getLastPathSegment();
        if (last.matches("\\d+")) {
            return row.getKey() == Long.parseLong(last);
        }
        return args == null || args[0].equals(row.getValue());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
        // The columns are always _id and _data, whatever projection is asked for. Selection and
        // sortOrder are ignored, and rows come back in insertion order.
        for (Map.Entry<Long, String> row : (uri.getPathSegments().contains("file") ? all() : rows).entrySet()) {
            if (matches(uri, args, row)) {
                cursor.addRow(new Object[]{row.getKey(), row.getValue()});
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        // Picks the same maps as query, but keeps them separate so that each match is removed from
        // the map that holds it.
        for (Map<Long, String> table : uri.getPathSegments().contains("file") ? new Map[]{rows, otherFiles} : new Map[]{rows}) {
            for (Iterator<Map.Entry<Long, String>> it = table.entrySet().iterator(); it.hasNext(); ) {
                if (matches(uri, args, it.next())) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: null is returned and neither map changes.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
