/*
 * Immutable row of the test table; fields follow the bind and column order used by ReviewDaoImpl
 * and TestListQuery.
 */
package app.quran;

public final class TestRecord {

    public final Integer id;

    public final String date;
    public final String range;

    public final int correct;
    public final int incorrect;

    public TestRecord(Integer id, String date, String range,
                      int correct, int incorrect) {
        this.id = id;
        this.date = date;
        this.range = range;
        this.correct = correct;
        this.incorrect = incorrect;
    }
}
