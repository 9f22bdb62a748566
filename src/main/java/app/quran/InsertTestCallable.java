package app.quran;

import java.util.concurrent.Callable;

public class InsertTestCallable implements Callable {

    public final ReviewDaoImpl db;
    public final TestRecord test;

    public InsertTestCallable(ReviewDaoImpl db, TestRecord test) {
        this.db = db;
        this.test = test;
    }

    @Override
    public Object call() {
        // j() is reached only when the insert succeeds; f() runs on every path, even after an
        // exception.
        db.database.c();
        try {
            db.testInserter.f(test);
            db.database.j();
            return i.k_2.a;
        } finally {
            db.database.f();
        }
    }
}
