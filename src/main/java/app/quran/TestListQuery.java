package app.quran;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads all test rows into TestRecord objects; q() runs on the statement after every call, from
 * the finally block.
 */
public class TestListQuery implements Callable {

    public final ReviewDaoImpl db;
    public final e.r.k_2 statement;

    public TestListQuery(ReviewDaoImpl db, e.r.k_2 statement) {
        this.db = db;
        this.statement = statement;
    }

    @Override
    public Object call() {
        Cursor cursor = e.r.r.b_2.a(db.database, statement, false, null);
        try {
            final int col0 = e.g.b.f_2.B(cursor, "id");
            final int col1 = e.g.b.f_2.B(cursor, "date");
            final int col2 = e.g.b.f_2.B(cursor, "range");
            final int col3 = e.g.b.f_2.B(cursor, "correct");
            final int col4 = e.g.b.f_2.B(cursor, "incorrect");

            List<TestRecord> tests = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Only id is NULL-checked; date and range are taken as getString returns them,
                // counts via getInt.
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
            statement.q();
        }
    }
}
