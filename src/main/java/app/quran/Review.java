/*
 * Immutable row of the review table, written by ReviewDaoImpl's review adapter and rebuilt by
 * ReviewListQuery, which map the fields in constructor order to bind indices and columns one to
 * eight.
 */
package app.quran;

public final class Review {

    /**
     * Nullable so a row can be built without an id; a null id is bound as SQL NULL.
     */
    public final Integer id;

    public final String date;

    /**
     * Primitive counters, so they are bound and read without null checks.
     */
    public final int firstSuccesses;
    public final int firstAttempts;

    public final int totalSuccesses;
    public final int totalAttempts;

    public final String frontNote;
    public final String insight;

    public Review(Integer id, String date,
                  int firstSuccesses, int firstAttempts,
                  int totalSuccesses, int totalAttempts,
                  String frontNote, String insight) {
        this.id = id;

        this.date = date;

        this.firstSuccesses = firstSuccesses;
        this.firstAttempts = firstAttempts;

        this.totalSuccesses = totalSuccesses;
        this.totalAttempts = totalAttempts;

        this.frontNote = frontNote;
        this.insight = insight;
    }
}
