package app.quran;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.Locale;

public final class ReviewRepository {

    public final ReviewDao dao;
    public final LiveData<List<Review>> reviews;

    public ReviewRepository(ReviewDao dao) {
        this.dao = dao;
        // Only ReviewDaoImpl works here; any other ReviewDao fails with a ClassCastException.
        ReviewDaoImpl daoImpl = (ReviewDaoImpl) dao;
        e.r.k_2 query = e.r.k_2.f("SELECT * from review ORDER BY id ASC", 0);
        e.r.h_2 tracker = daoImpl.database.e_3;
        String[] tableNames = {"review"};
        ReviewListQuery callable = new ReviewListQuery(daoImpl, query);
        e.r.g_2 container = tracker.i;
        String[] resolvedTables = tracker.d(tableNames);
        // every observed table has to be known to the invalidation tracker
        for (String tableName : resolvedTables) {
            // Lowercasing with Locale.US keeps this lookup independent of the device locale, whose
            // case rules can differ.
            if (!tracker.a_4.containsKey(tableName.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException("There is no table with name " + tableName);
            }
        }
        reviews = new e.r.l<>(container.b, container, false, callable, resolvedTables);
    }

}
