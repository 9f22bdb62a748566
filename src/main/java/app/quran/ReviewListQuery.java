/*
 * Runs a review SELECT on the DAO's database and maps each cursor row to a Review. Column
 * positions are looked up by name once per run, then every row is read through those positions.
 * Unlike TestListQuery, the query is not released after a run, so the same instance can be called
 * again, as the LiveData built in ReviewRepository does when the table changes.
 */
package app.quran;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ReviewListQuery implements Callable {

    public final ReviewDaoImpl db;
    public final RoomSQLiteQuery query;

    public ReviewListQuery(ReviewDaoImpl db, RoomSQLiteQuery query) {
        this.db = db;
        this.query = query;
    }

    @Override
    public Object call() {
        // The false argument asks for a plain cursor rather than a copied one; the cursor is
        // always closed in finally.
        Cursor cursor = DBUtil.query(db.database, query, false, null);
        try {
            // Each lookup throws if the result lacks that column, so a schema mismatch fails here
            // instead of reading the wrong column.
            final int col0 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int col1 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int col2 = CursorUtil.getColumnIndexOrThrow(cursor, "fs");
            final int col3 = CursorUtil.getColumnIndexOrThrow(cursor, "fa");
            final int col4 = CursorUtil.getColumnIndexOrThrow(cursor, "ts");
            final int col5 = CursorUtil.getColumnIndexOrThrow(cursor, "ta");
            final int col6 = CursorUtil.getColumnIndexOrThrow(cursor, "fn");
            final int col7 = CursorUtil.getColumnIndexOrThrow(cursor, "ic");

            // The row count sizes the list up front; for an empty table the loop never runs and an
            // empty list is returned.
            List<Review> reviews = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only id is null-checked, so a NULL id stays null; the int columns are read
                // directly.
                Integer id = cursor.isNull(col0) ? null : cursor.getInt(col0);
                reviews.add(new Review(
                        id,
                        cursor.getString(col1),
                        cursor.getInt(col2),
                        cursor.getInt(col3),
                        cursor.getInt(col4),
                        cursor.getInt(col5),
                        cursor.getString(col6),
                        cursor.getString(col7)
                ));
            }
            return reviews;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        // The query is released only when this object is collected, keeping it usable across
        // repeated calls.
        query.release();
    }
}
