/*
 * Runs one memorisation test end to end: X is opened through the nav_test button, Al-Ikhlas is
 * chosen, the level dialog is confirmed, and the intent X starts is given to a freshly built M.
 * All sixteen questions are answered, twelve right and four wrong. The test then waits for the one
 * saved row, closes the result dialog and brings X back to check the history row and its removal.
 * The database is reset before and after, so each run starts with an empty test table.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.quran.QuranData;
import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.activity.M;
import simple1.hifdzquran.dat.MainDb;

/** The memorisation test: range in TestSetupFragment, questions in M, the saved history. */
@RunWith(RobolectricTestRunner.class)
public class MemorisationTestJobTest {
    /**
     * Indexed by the value getCorrectCard returns, so (right + 1) % 4 always names another card;
     * for example, right 3 gives 0.
     */
    private static final int[] CARDS = {R.id.cvc0, R.id.cvc1, R.id.cvc2, R.id.cvc3};

    @Before
    public void setUp() throws Exception {
        ReviewJobTest.resetDb();
    }

    @After
    public void tearDown() throws Exception {
        ReviewJobTest.resetDb();
    }

    private static int countTests(Application app) {
        // COUNT(*) always yields one row, so moveToFirst cannot land on an empty cursor, and
        // try-with-resources closes the cursor.
        try (Cursor c = MainDb.getDatabase(app).getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM test")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void answersAShortSurahsQuestionsSavesAndListsTheResult() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<X> controller = ReviewJobTest.openMain(app, R.id.nav_test);
        X main = controller.get();
        View root = main.findViewById(R.id.frame_container);
        // Spinner position 112 is the 112th surah, which the intent below carries as the
        // zero-based index 111.
        ReviewJobTest.select(root, R.id.from_surah_test, 112);
        assertEquals(View.VISIBLE, root.findViewById(R.id.cv_start_test).getVisibility());
        root.findViewById(R.id.start_test).performClick();
        AlertDialog level = ShadowAlertDialog.getLatestAlertDialog();
        level.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(111, intent.getIntExtra("fromS", -1));
        assertEquals(111, intent.getIntExtra("toS", -1));

        // X is paused and stopped while M runs, so the later restart and resume play out the
        // return to it.
        controller.pause().stop();
        M m = Robolectric.buildActivity(M.class, intent).setup().get();
        View next = m.findViewById(R.id.next_test);
        int grey = ContextCompat.getColor(app, R.color.grey);
        int green = ContextCompat.getColor(app, R.color.green);
        int red = ContextCompat.getColor(app, R.color.red);
        // Al-Ikhlas has four ayahs, so the test ends after 16 questions: 12 right, 4 wrong. Every
        // choice of options there reaches into a neighbouring surah, so each question is one that
        // the options check gave up on.
        for (int question = 0; question < 16; question++) {
            assertTrue(m.getMode() < 2);
            int right = m.getCorrectCard();
            // Twelve right picks, then four picks of the next card round, give the 12 and 4 totals
            // checked after the loop.
            int picked = question < 12 ? right : (right + 1) % 4;
            CardView card = m.findViewById(CARDS[picked]);
            card.performClick();
            assertEquals(grey, card.getCardBackgroundColor().getDefaultColor());
            // The first next tap reveals the answer: the right card turns green, a wrong pick
            // turns red, and a toast shows the correct or incorrect text in its second child. The
            // second tap moves on.
            next.performClick();
            assertEquals(green, ((CardView) m.findViewById(CARDS[right])).getCardBackgroundColor().getDefaultColor());
            if (picked != right) assertEquals(red, card.getCardBackgroundColor().getDefaultColor());
            View toast = ShadowToast.getLatestToast().getView();
            assertEquals(app.getString(picked == right ? R.string.correct : R.string.incorrect),
                    ((TextView) ((ViewGroup) toast).getChildAt(1)).getText().toString());
            next.performClick();
        }
        assertEquals("12", ((TextView) m.findViewById(R.id.correct_test)).getText().toString());
        assertEquals("4", ((TextView) m.findViewById(R.id.incorrect_test)).getText().toString());
        // The record may not be stored yet when the last answer is given, so the table is polled.
        TestUtil.waitFor("the saved record", () -> countTests(app) == 1);
        // The result dialog is an androidx AlertDialog, not an android.app.AlertDialog, so
        // ShadowDialog finds it where ShadowAlertDialog would not.
        androidx.appcompat.app.AlertDialog result = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        assertTrue(m.isFinishing());

        // back on the main screen the history shows the record
        controller.restart().resume();
        RecyclerView list = root.findViewById(R.id.rv_list_test);
        // Waits for exactly one row, then lets two seconds of main-looper work pass before the
        // row's views are read.
        TestUtil.waitFor("the listed record", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View row = list.getChildAt(0);
        assertEquals(new QuranData(app).surahName(111, true), ReviewJobTest.text(row, R.id.test_rec_surah));
        assertEquals("12", ReviewJobTest.text(row, R.id.test_rec_correct));
        assertEquals("4", ReviewJobTest.text(row, R.id.test_rec_incorrect));
        // 12 right of 16 questions gives 12 * 100 / 16 = 75.
        assertEquals(75, ((ProgressBar) row.findViewById(R.id.test_rec_percent)).getProgress());

        root.findViewById(R.id.rm_test_rec).performClick();
        TestUtil.waitFor("removed history", () -> list.getVisibility() == View.GONE);
        assertEquals(0, countTests(app));
    }
}
