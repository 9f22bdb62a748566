package app.quran;

/**
 * Builds the statement helpers for the review and test tables once, all against the same database.
 */
public final class ReviewDaoImpl implements ReviewDao {

    public final e.r.i_2 database;
    public final e.r.d_2<Review> reviewInserter;
    public final e.r.d_2<TestRecord> testInserter;
    public final e.r.n deleteReviewStatement;
    public final e.r.n deleteTestStatement;

    public ReviewDaoImpl(e.r.i_2 database) {
        this.database = database;
        this.reviewInserter = new e.r.d_2<Review>(database) {
            @Override
            public void e(e.t.a.f.f_2 statement, Review review) {
                // Bind indexes are 1-based and must follow the INSERT column order: id, date, fs,
                // fa, ts, ta, fn, ic.
                if (review.id == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindLong(1, review.id);
                }
                if (review.date == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, review.date);
                }
                // The four counters are primitive ints, so they are always bound and never NULL.
                statement.e.bindLong(3, review.firstSuccesses);
                statement.e.bindLong(4, review.firstAttempts);
                statement.e.bindLong(5, review.totalSuccesses);
                statement.e.bindLong(6, review.totalAttempts);
                if (review.frontNote == null) {
                    statement.e.bindNull(7);
                } else {
                    statement.e.bindString(7, review.frontNote);
                }
                if (review.insight == null) {
                    statement.e.bindNull(8);
                } else {
                    statement.e.bindString(8, review.insight);
                }
            }

            @Override
            public String c() {
                // OR REPLACE makes a row that collides on a key overwrite the existing one instead
                // of failing.
                return "INSERT OR REPLACE INTO `review` (`id`,`date`,`fs`,`fa`,`ts`,`ta`,`fn`,`ic`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.testInserter = new e.r.d_2<TestRecord>(database) {
            @Override
            public void e(e.t.a.f.f_2 statement, TestRecord testRecord) {
                // Same 1-based order as the test INSERT: id, date, range, correct, incorrect.
                if (testRecord.id == null) {
                    statement.e.bindNull(1);
                } else {
                    statement.e.bindLong(1, testRecord.id);
                }
                if (testRecord.date == null) {
                    statement.e.bindNull(2);
                } else {
                    statement.e.bindString(2, testRecord.date);
                }
                if (testRecord.range == null) {
                    statement.e.bindNull(3);
                } else {
                    statement.e.bindString(3, testRecord.range);
                }
                statement.e.bindLong(4, testRecord.correct);
                statement.e.bindLong(5, testRecord.incorrect);
            }

            @Override
            public String c() {
                return "INSERT OR REPLACE INTO `test` (`id`,`date`,`range`,`correct`,`incorrect`) VALUES (?,?,?,?,?)";
            }
        };
        this.deleteReviewStatement = new e.r.n(database) {
            @Override
            public String c() {
                // No WHERE clause, so every review row is removed.
                String query = "DELETE FROM review";
                return query;
            }
        };
        this.deleteTestStatement = new e.r.n(database) {
            @Override
            public String c() {
                // Likewise removes every test row.
                String query = "DELETE FROM test";
                return query;
            }
        };
    }
}
