/*
 * Deletes every row of the test table inside one transaction and returns Kotlin's Unit. It borrows
 * the DAO's shared DELETE statement, runs it, then ends the transaction before releasing the
 * statement.
 */
package app.quran;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class DeleteTestCallable implements Callable {

    public final ReviewDaoImpl db;

    public DeleteTestCallable(ReviewDaoImpl db) {
        this.db = db;
    }

    @Override
    public Object call() {
        // The statement must be released on every path, or the shared statement cannot be handed
        // out to the next caller.
        SupportSQLiteStatement stmt = db.deleteTestStatement.acquire();
        db.database.beginTransaction();
        Unit result;
        try {
            stmt.executeUpdateDelete();
            db.database.setTransactionSuccessful();
            result = Unit.INSTANCE;
        } catch (Throwable t) {
            // Ending without marking success rolls the delete back; the statement is released and
            // the error rethrown.
            db.database.endTransaction();
            db.deleteTestStatement.release(stmt);
            throw t;
        }
        db.database.endTransaction();
        // hand the shared statement back
        SharedSQLiteStatement statement = db.deleteTestStatement;
        statement.release(stmt);
        return result;
    }
}
