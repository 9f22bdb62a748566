package app.quran;

import java.util.concurrent.Callable;

public class DeleteTestCallable implements Callable {

    public final ReviewDaoImpl db;

    public DeleteTestCallable(ReviewDaoImpl db) {
        this.db = db;
    }

    @Override
    public Object call() {
        e.t.a.f.f_2 stmt = db.deleteTestStatement.a();
        db.database.c();
        i.k_2 result;
        try {
            stmt.a();
            db.database.j();
            result = i.k_2.a;
        } catch (Throwable t) {
            db.database.f();
            db.deleteTestStatement.d(stmt);
            throw t;
        }
        db.database.f();
        // hand the shared statement back
        e.r.n statement = db.deleteTestStatement;
        // The flag is cleared only when stmt is the same instance held in c.
        if (stmt == statement.c) {
            statement.a.set(false);
        }
        return result;
    }
}
