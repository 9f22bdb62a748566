/*
 * Runs a query and returns the first column of its first row as an Integer. The statement is
 * released in finally, so each instance serves one call.
 */
package app.quran;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class SingleIntQuery implements Callable {

    public final ReviewDaoImpl db;
    public final RoomSQLiteQuery statement;

    public SingleIntQuery(ReviewDaoImpl db, RoomSQLiteQuery statement) {
        this.db = db;
        this.statement = statement;
    }

    @Override
    public Object call() {
        Cursor cursor = DBUtil.query(db.database, statement, false, null);
        try {
            // An empty result or a NULL in that cell both give null; a first row holding 7 gives
            // 7.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
