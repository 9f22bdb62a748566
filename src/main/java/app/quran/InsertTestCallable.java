/*
 * Writes one TestRecord through the DAO's insert-or-replace adapter inside a transaction and
 * returns Unit.
 */
package app.quran;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertTestCallable implements Callable {

    public final ReviewDaoImpl db;
    public final TestRecord test;

    public InsertTestCallable(ReviewDaoImpl db, TestRecord test) {
        this.db = db;
        this.test = test;
    }

    @Override
    public Object call() {
        db.database.beginTransaction();
        // The transaction is marked successful only if insert returns normally, so a throwing
        // insert is rolled back when finally ends it.
        try {
            db.testInserter.insert(test);
            db.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            db.database.endTransaction();
        }
    }
}
