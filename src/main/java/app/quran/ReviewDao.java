package app.quran;

/**
 * DAO over the review and test tables. ReviewDaoImpl is its one implementation; callers cast to it
 * for the statements and the database.
 */
public interface ReviewDao {
}
