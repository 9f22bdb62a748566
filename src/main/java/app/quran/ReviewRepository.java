/*
 * Builds an observable list of every review, ordered by ascending id. It pairs a fixed SELECT with
 * a ReviewListQuery and lets the database's invalidation tracker rerun it whenever the review
 * table changes.
 */
package app.quran;

import androidx.lifecycle.LiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.List;
import java.util.Locale;

public final class ReviewRepository {

    public final ReviewDao dao;
    public final LiveData<List<Review>> reviews;

    public ReviewRepository(ReviewDao dao) {
        this.dao = dao;
        // The cast means the given dao must be a ReviewDaoImpl; any other ReviewDao throws
        // ClassCastException.
        ReviewDaoImpl daoImpl = (ReviewDaoImpl) dao;
        // The query has no placeholders, so zero arguments are requested.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from review ORDER BY id ASC", 0);
        InvalidationTracker tracker = daoImpl.database.getInvalidationTracker();
        String[] tableNames = {"review"};
        ReviewListQuery callable = new ReviewListQuery(daoImpl, query);
        // every observed table has to be known to the invalidation tracker
        reviews = tracker.createLiveData(tableNames, false, callable);
    }

}
