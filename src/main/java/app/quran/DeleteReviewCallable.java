package app.quran;

import java.util.concurrent.Callable;

public class DeleteReviewCallable implements Callable {

    public final ReviewDaoImpl db;

    public DeleteReviewCallable(ReviewDaoImpl db) {
        this.db = db;
    }

    @Override
    public Object call() {
        e.t.a.f.f_2 stmt = db.deleteReviewStatement.a();
        db.database.c();
        i.k_2 result;
        try {
            stmt.a();
            db.database.j();
            result = i.k_2.a;
        } catch (Throwable t) {
            db.database.f();
            db.deleteReviewStatement.d(stmt);
            throw t;
        }
        db.database.f();
        // hand the shared statement back
        e.r.n statement = db.deleteReviewStatement;
        // Identity check: only the instance held in c clears the flag.
        if (stmt == statement.c) {
            statement.a.set(false);
        }
        return result;
    }
}
