/*
 * Robolectric tests for marking ayah ranges memorised. setUp opens X and taps the overall card to
 * show the marking form. Each test picks surahs through the spinners, fills the ayah fields, taps
 * mark and reads the message of the alert dialog that follows. Progress is read from the "_shr"
 * preferences, where each marked ayah is a true value keyed by zero-based surah and ayah, such as
 * "0_5" for 1:5.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.audio.A;

/** Marking a range memorised, opened from the list's overall card. */
@RunWith(RobolectricTestRunner.class)
public class MarkJobTest {
    private Application app;
    private SharedPreferences prefs;
    private X activity;
    private View root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestUtil.hostPlaybackService(app);
        prefs = app.getSharedPreferences(app.getPackageName() + "_shr", Context.MODE_PRIVATE);
        activity = Robolectric.setupActivity(X.class);
        activity.findViewById(R.id.overall).performClick();
        TestUtil.idle();
        root = activity.findViewById(R.id.frame_container);
    }

    /**
     * In these tests, spinner position 1 is surah 1, whose keys start with "0_", and position 2 is
     * surah 2.
     */
    private void select(int spinner, int surah) {
        ((Spinner) root.findViewById(spinner)).setSelection(surah);
        TestUtil.idle();
    }

    /** Fills the ayah fields, taps mark and returns the message shown. */
    private String mark(String from, String to) {
        ((EditText) root.findViewById(R.id.mark_from_ayah)).setText(from);
        ((EditText) root.findViewById(R.id.mark_to_ayah)).setText(to);
        root.findViewById(R.id.btn_mark).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissed so each call reads the dialog of its own tap.
        dialog.dismiss();
        return message;
    }

    @Test
    public void marksRangeAcrossSurahs() {
        select(R.id.mark_from_surah, 1);
        select(R.id.mark_to_surah, 3);
        assertEquals(View.VISIBLE, root.findViewById(R.id.cv_mark).getVisibility());
        assertEquals(app.getString(R.string.marked_as_memorized), mark("5", "2"));
        // 1:5-7, all 286 of surah 2, 3:1-2
        assertEquals(3 + 286 + 2, prefs.getAll().size());
        assertTrue(prefs.getBoolean("0_5", false) && prefs.getBoolean("0_7", false));
        assertTrue(prefs.getBoolean("1_1", false) && prefs.getBoolean("1_286", false));
        assertTrue(prefs.getBoolean("2_1", false) && prefs.getBoolean("2_2", false));
        // The main screen's list button shows the list again, with the new progress
        activity.findViewById(R.id.nav_list).performClick();
        // Polled, because the count text may be set after the list appears.
        TestUtil.waitFor("the marked count", () -> activity.findViewById(R.id.reachAll) != null
                && "291 / 6236".equals(((TextView) activity.findViewById(R.id.reachAll)).getText().toString()));
    }

    @Test
    public void rejectsEmptyOutsideAndReversedAyahs() {
        select(R.id.mark_from_surah, 2);
        // Surah 2 has 286 ayahs. An empty field gives please_set_ayah, while 287, 0 and a reversed
        // 5 to 3 each give invalid_ayah_range, and none of them writes progress.
        assertEquals(app.getString(R.string.please_set_ayah), mark("", "3"));
        assertEquals(app.getString(R.string.please_set_ayah), mark("3", ""));
        assertEquals(app.getString(R.string.invalid_ayah_range), mark("1", "287"));
        assertEquals(app.getString(R.string.invalid_ayah_range), mark("0", "3"));
        assertEquals(app.getString(R.string.invalid_ayah_range), mark("5", "3"));
        assertTrue(prefs.getAll().isEmpty());
        // An end surah before the start hides the ayah fields
        select(R.id.mark_to_surah, 1);
        assertEquals(View.GONE, root.findViewById(R.id.cv_mark).getVisibility());
    }
}
