package app.quran;

import android.database.Cursor;

import java.util.concurrent.Callable;

public class SingleIntQuery implements Callable {

    public final ReviewDaoImpl db;
    public final e.r.k_2 statement;

    public SingleIntQuery(ReviewDaoImpl db, e.r.k_2 statement) {
        this.db = db;
        this.statement = statement;
    }

    @Override
    public Object call() {
        Cursor cursor = e.r.r.b_2.a(db.database, statement, false, null);
        try {
            // Null when there is no row or the first column is NULL; only the first row is read.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : null;
        } finally {
            cursor.close();
            statement.q();
        }
    }
}
