/*
 * Holds the Room database and the statement helpers that the callables in this package run: two
 * adapters that insert Review and TestRecord objects, and two shared statements that empty the
 * review and test tables. Every helper is built once here against the same database; each callable
 * opens its own transaction, uses a helper, and for shared statements releases it afterwards.
 */
package app.quran;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ReviewDaoImpl implements ReviewDao {

    public final RoomDatabase database;
    public final EntityInsertionAdapter<Review> reviewInserter;
    public final EntityInsertionAdapter<TestRecord> testInserter;
    public final SharedSQLiteStatement deleteReviewStatement;
    public final SharedSQLiteStatement deleteTestStatement;

    public ReviewDaoImpl(RoomDatabase database) {
        this.database = database;
        this.reviewInserter = new EntityInsertionAdapter<Review>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Review review) {
                // Placeholders are numbered from 1 in the column order of the query below; each
                // nullable field binds SQL NULL when null, while the int counters always bind as
                // longs.
                if (review.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, review.id);
                }
                if (review.date == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, review.date);
                }
                statement.bindLong(3, review.firstSuccesses);
                statement.bindLong(4, review.firstAttempts);
                statement.bindLong(5, review.totalSuccesses);
                statement.bindLong(6, review.totalAttempts);
                if (review.frontNote == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, review.frontNote);
                }
                if (review.insight == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, review.insight);
                }
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts on a key replaces the existing row instead
                // of failing; the eight placeholders match bind indices 1 to 8.
                return "INSERT OR REPLACE INTO `review` (`id`,`date`,`fs`,`fa`,`ts`,`ta`,`fn`,`ic`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.testInserter = new EntityInsertionAdapter<TestRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TestRecord testRecord) {
                if (testRecord.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, testRecord.id);
                }
                if (testRecord.date == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, testRecord.date);
                }
                if (testRecord.range == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, testRecord.range);
                }
                // correct and incorrect are primitive ints, so unlike the three fields above they
                // need no null branch.
                statement.bindLong(4, testRecord.correct);
                statement.bindLong(5, testRecord.incorrect);
            }

            @Override
            public String createQuery() {
                // Five placeholders, matching bind indices 1 to 5 in the method above.
                return "INSERT OR REPLACE INTO `test` (`id`,`date`,`range`,`correct`,`incorrect`) VALUES (?,?,?,?,?)";
            }
        };
        // A SharedSQLiteStatement compiles its query once and reuses it across acquire calls; each
        // acquire must be paired with a release, as the delete callables do.
        this.deleteReviewStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row of the table is removed.
                String query = "DELETE FROM review";
                return query;
            }
        };
        this.deleteTestStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM test";
                return query;
            }
        };
    }
}
