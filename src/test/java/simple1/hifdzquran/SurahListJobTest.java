/*
 * Seeds memorisation flags into the "_shr" prefs, each keyed by a zero-based surah index, an
 * underscore and a one-based ayah. It then builds X and checks the list's percentages and counts,
 * and the H intent that a row click starts. The list helper waits until the total reads "9 /
 * 6236", the 3 + 6 seeded ayahs, so later checks run with progress loaded. One test sets the
 * hosted A service as playing surah index 1 and checks both the confirm-dialog path and the
 * direct-open path; another narrows the window and checks the grid's column count.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;

/** The surah list as the main screen shows it: progress from the prefs, and opening a surah. */
@RunWith(RobolectricTestRunner.class)
public class SurahListJobTest {
    private Application app;
    private A service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = TestUtil.hostPlaybackService(app);
        // Surah 1: ayahs 1, 2 and 4 of 7 memorised; surah 114: all 6
        SharedPreferences.Editor prefs = app.getSharedPreferences(app.getPackageName() + "_shr", Context.MODE_PRIVATE).edit();
        prefs.putBoolean("0_1", true).putBoolean("0_2", true).putBoolean("0_4", true);
        for (int j = 1; j <= 6; j++) {
            prefs.putBoolean("113_" + j, true);
        }
        // commit stores the flags synchronously, before any activity reads them.
        prefs.commit();
    }

    private static RecyclerView list() {
        X activity = Robolectric.setupActivity(X.class);
        TextView total = activity.findViewById(R.id.reachAll);
        // Waiting on the total makes sure progress has loaded before any row is read.
        TestUtil.waitFor("total", () -> "9 / 6236".equals(total.getText().toString()));
        return activity.findViewById(R.id.rv_list_surat);
    }

    private static View row(RecyclerView rv, int position) {
        // A row far down the list is not bound until it is scrolled to, so position 113 needs this
        // before a holder exists.
        rv.scrollToPosition(position);
        TestUtil.waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent opened(int index, int ai) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H.class.getName(), intent.getComponent().getClassName());
        assertEquals(index, intent.getIntExtra("index", -1));
        assertEquals(ai, intent.getIntExtra("ai", -1));
        return intent;
    }

    @Test
    public void showsProgressAndOpensFirstUnmemorisedAyah() {
        RecyclerView rv = list();
        // 9 of 6236 is about 0.144 %, shown to two decimals as 0.14 %.
        assertEquals("0.14 %", text(rv.getRootView(), R.id.percentageAll));
        assertEquals(114, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        // 3 of 7 is 42.857 %, rounded to 42.86 %.
        assertEquals("42.86 %", text(first, R.id.percentage));
        assertEquals("3 / 7", text(first, R.id.reach));
        first.performClick();
        // Ayahs 1 and 2 are set and 3 is not, so the row opens index 0 at ai 3; the set ayah 4
        // does not move it.
        opened(0, 3);
        // A surah memorised whole opens at its first ayah
        View last = row(rv, 113);
        assertEquals("100.00 %", text(last, R.id.percentage));
        assertEquals("6 / 6", text(last, R.id.reach));
        last.performClick();
        // Surah index 113 has no unmemorised ayah, so ai is 1.
        opened(113, 1);
    }

    @Test
    @Config(qualifiers = "w280dp")
    public void aWindowNarrowerThanAColumnListsInOne() {
        RecyclerView rv = list();
        // At w280dp the window is narrower than one column, so the span count is expected to be 1.
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals("3 / 7", text(row(rv, 0), R.id.reach));
    }

    @Test
    public void whileASurahPlaysAnotherAsksFirst() {
        service.setStarted(true);
        // With surah index 1 set as playing, a click on row 0 must ask before opening anything.
        service.setLastIndex(1);
        RecyclerView rv = list();
        row(rv, 0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.movem),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming goes to the surah that plays
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle();
        // The positive button opens index 1, the playing surah, at ai 1, rather than the tapped
        // row 0.
        opened(1, 1);
        // The playing surah itself opens at once
        row(rv, 1).performClick();
        // Row 1 matches the playing index, so no dialog is shown and H opens at once.
        opened(1, 1);
    }
}
