package app.quran;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Unlike TestListQuery, call never invokes q() on the query; that happens only in finalize, so
 * call can run repeatedly.
 */
public class ReviewListQuery implements Callable {

    public final ReviewDaoImpl db;
    public final e.r.k_2 query;

    public ReviewListQuery(ReviewDaoImpl db, e.r.k_2 query) {
        this.db = db;
        this.query = query;
    }

    @Override
    public Object call() {
        Cursor cursor = e.r.r.b_2.a(db.database, query, false, null);
        try {
            // Indexes are looked up by column name on every call, so the SELECT column order does
            // not matter.
            final int col0 = e.g.b.f_2.B(cursor, "id");
            final int col1 = e.g.b.f_2.B(cursor, "date");
            final int col2 = e.g.b.f_2.B(cursor, "fs");
            final int col3 = e.g.b.f_2.B(cursor, "fa");
            final int col4 = e.g.b.f_2.B(cursor, "ts");
            final int col5 = e.g.b.f_2.B(cursor, "ta");
            final int col6 = e.g.b.f_2.B(cursor, "fn");
            final int col7 = e.g.b.f_2.B(cursor, "ic");

            // Presized to the row count; an empty table gives an empty list, never null.
            List<Review> reviews = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only id is checked for NULL; the other columns are read directly.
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
        query.q();
    }
}
