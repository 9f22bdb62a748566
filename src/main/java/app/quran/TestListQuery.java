/*
 * Runs a test SELECT on the DAO's database and maps each cursor row to a TestRecord. Column
 * positions are looked up by name once, then every row is read through them. Both the cursor and
 * the query are released in finally, so one instance with its query serves a single run.
 */
package app.quran;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TestListQuery implements Callable {

    public final ReviewDaoImpl db;
    public final RoomSQLiteQuery statement;

    public TestListQuery(ReviewDaoImpl db, RoomSQLiteQuery statement) {
        this.db = db;
        this.statement = statement;
    }

    @Override
    public Object call() {
        Cursor cursor = DBUtil.query(db.database, statement, false, null);
        try {
            // Each lookup throws if the result lacks that column, so a schema mismatch fails
            // before any row is read.
            final int col0 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int col1 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int col2 = CursorUtil.getColumnIndexOrThrow(cursor, "range");
            final int col3 = CursorUtil.getColumnIndexOrThrow(cursor, "correct");
            final int col4 = CursorUtil.getColumnIndexOrThrow(cursor, "incorrect");

            // The row count sizes the list up front; an empty result returns an empty list.
            List<TestRecord> tests = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only id is null-checked, so a NULL id stays null; correct and incorrect are read
                // directly as ints.
                Integer id = cursor.isNull(col0) ? null : cursor.getInt(col0);
                tests.add(new TestRecord(
                        id,
                        cursor.getString(col1),
                        cursor.getString(col2),
                        cursor.getInt(col3),
                        cursor.getInt(col4)
                ));
            }
            return tests;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
