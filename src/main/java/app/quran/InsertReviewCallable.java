/*
 * Writes one Review through the DAO's insert-or-replace adapter inside a transaction and returns
 * Unit.
 */
package app.quran;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertReviewCallable implements Callable {

    public final ReviewDaoImpl db;
    public final Review review;

    public InsertReviewCallable(ReviewDaoImpl db, Review review) {
        this.db = db;
        this.review = review;
    }

    @Override
    public Object call() {
        db.database.beginTransaction();
        // The transaction is marked successful only if insert returns normally, so a throwing
        // insert is rolled back when finally ends it.
        try {
            db.reviewInserter.insert(review);
            db.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            db.database.endTransaction();
        }
    }
}
