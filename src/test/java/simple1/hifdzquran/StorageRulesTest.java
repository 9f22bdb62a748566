/*
 * Checks range rules of M, of Rv and of the review form shown in X, with the database reset by
 * ReviewJobTest.resetDb before and after each test. M gets fromS and toS as zero-based surah
 * indices, and the positions and the pairs it returns are zero-based too. Rv gets start and end
 * surah and ayah extras, and its adapter and view model are checked to share one selection array.
 * The last test feeds surah and ayah fields through ReviewJobTest.start and reads the alert each
 * case shows.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.quran.QuranData;
import app.quran.adapter.VerseAdapter;
import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.activity.M;
import simple1.hifdzquran.activity.Rv;

/** The rules the review and the test rest on. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting here keeps state left by earlier tests from changing what these checks see.
        ReviewJobTest.resetDb();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        ReviewJobTest.resetDb();
    }

    private M quiz(int fromSurah, int toSurah) {
        Intent intent = new Intent(app, M.class).putExtra("fromS", fromSurah).putExtra("toS", toSurah);
        return Robolectric.buildActivity(M.class, intent).setup().get();
    }

    @Test
    public void ckRejectsVersesOutsideTheRangeUnderTest() {
        M m = quiz(1, 2);
        assertTrue(m.ck(0, 6));
        assertFalse(m.ck(1, 0));
        assertFalse(m.ck(2, 199));
        assertTrue(m.ck(3, 0));
    }

    @Test
    public void surahAyahPositionsAtSurahEdges() {
        // Al-Baqarah (286 ayahs) and Al-Imran (200), zero-based ayahs
        M m = quiz(1, 2);
        // 286 + 200 = 486 positions, numbered 0 to 485.
        assertEquals(486, m.getTotalAyahs());
        assertArrayEquals(new int[]{1, 0}, m.toSurahAyah(0));
        assertArrayEquals(new int[]{1, 285}, m.toSurahAyah(285));
        // Position 286 is one past Al-Baqarah's last index 285, so it lands on ayah 0 of surah
        // index 2.
        assertArrayEquals(new int[]{2, 0}, m.toSurahAyah(286));
        assertArrayEquals(new int[]{2, 199}, m.toSurahAyah(485));
        // Position 486 lies past the range and is expected to give {0, 0} rather than throw.
        assertArrayEquals(new int[]{0, 0}, m.toSurahAyah(486));
        assertArrayEquals(new int[]{2, 0}, m.resolveAyah(286, 1));
        // An ayah of -1 steps back to the last ayah of the surah before: from surah 2 to
        // Al-Baqarah's index 285, and from surah 1 to index 6 of surah 0.
        assertArrayEquals(new int[]{1, 285}, m.resolveAyah(-1, 2));
        assertArrayEquals(new int[]{0, 6}, m.resolveAyah(-1, 1));
        // before the first and after the last surah
        assertArrayEquals(new int[]{1, 0}, m.resolveAyah(-1, 0));
        // Surah index 113 has six ayahs, indices 0 to 5, so ayah 6 is one past its end; with no
        // later surah, the result is its first ayah.
        assertArrayEquals(new int[]{113, 0}, m.resolveAyah(6, 113));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void reviewCountsAyahsAcrossSurahsAndTapsMarkTheSharedArray() {
        // Al-Fatihah 6 to Al-Imran 3: 2 + 286 + 3 ayahs
        Intent intent = new Intent(app, Rv.class).putExtra("fs", 0).putExtra("fa", 6)
                .putExtra("ts", 2).putExtra("ta", 3);
        Rv rv = Robolectric.buildActivity(Rv.class, intent).setup().get();
        rv.getViewModel().stopRecording();
        RecyclerView verses = rv.findViewById(R.id.rv_rev);
        // The h1000dp height set on this test lets more than three rows lay out at once.
        TestUtil.waitFor("ayah rows", () -> verses.getChildCount() > 3);
        assertEquals(291, verses.getAdapter().getItemCount());
        QuranData q = new QuranData(app);
        // Child 1 shows surah 0, ayah 6, and child 2 shows the first ayah of surah 1, so the move
        // into the next surah is checked inside one list.
        assertEquals(q.ayahText(0, 6, true), ReviewJobTest.text(verses.getChildAt(1), R.id.tv_ra));
        assertEquals(q.ayahText(1, 0, true), ReviewJobTest.text(verses.getChildAt(2), R.id.tv_ra));
        assertEquals(q.ayahText(1, 1, true), ReviewJobTest.text(verses.getChildAt(3), R.id.tv_ra));
        // the adapter highlights the very array the view model saves from
        boolean[] marks = rv.getViewModel().snapshotSelection();
        // assertSame checks identity, so a copy held on either side would fail this test.
        assertSame(marks, ((VerseAdapter) verses.getAdapter()).highlighted);
        verses.getChildAt(2).performClick();
        // With the list unscrolled, child 2 is adapter position 2, and only that index of the
        // shared array turns true.
        assertTrue(marks[2]);
        assertFalse(marks[1]);
    }

    @Test
    public void reviewRejectsEmptyOutsideAndReversedAyahs() {
        X main = ReviewJobTest.openMain(app, R.id.nav_recitation).get();
        View root = main.findViewById(R.id.frame_container);
        // Each row holds from-surah, from-ayah, to-surah, to-ayah and the expected message; surahs
        // are parsed to ints, while ayahs stay as the typed text.
        String[][] cases = {
                {"1", "", "1", "3", app.getString(R.string.please_set_ayah)},
                {"1", "1", "1", "8", app.getString(R.string.invalid_ayah_range)},
                {"2", "0", "3", "4", app.getString(R.string.invalid_ayah_range)},
                {"2", "5", "2", "3", app.getString(R.string.invalid_ayah_range)},
        };
        for (String[] c : cases) {
            ReviewJobTest.start(root, Integer.parseInt(c[0]), c[1], Integer.parseInt(c[2]), c[3]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(c[4], shadowOf(dialog).getMessage().toString());
            // Dismissing the alert means the next case reads its own dialog as the latest one;
            // each case must also start no activity.
            dialog.dismiss();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // a start after the end is fine when the end lies in a later surah
        ReviewJobTest.start(root, 2, "5", 3, "3");
        // The typed surah 2 arrives as fs 1, one lower.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("fs", -1));
    }
}
