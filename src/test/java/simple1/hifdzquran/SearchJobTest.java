/*
 * Drives the search panel that X shows after a click on its nav_search button, with an A service
 * hosted so the screens can bind to it. Each test picks a source with the search_type0 and
 * search_type1 spinners. It then types into et_f, waits for rv_f to bind its first row and reads
 * that row's tv_cft, tv_cfs and tv_cfa texts. Results are checked against asset lines and a
 * translation file written to external storage. Clicks are judged by the next started intent or by
 * the newest dialog.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;

/** Search from the main screen's search button: Quran texts, translations, and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    private Application app;
    /**
     * Kept so that a test can mark playback as started before it clicks a result.
     */
    private A service;
    private View root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = TestUtil.hostPlaybackService(app);
        X activity = Robolectric.setupActivity(X.class);
        activity.findViewById(R.id.nav_search).performClick();
        // Idle runs the work the click posted on the main looper, so root is read only after that
        // work is done.
        TestUtil.idle();
        root = activity.findViewById(R.id.frame_container);
    }

    /** The 7th line of an asset: surah 1, ayah 7. */
    private String seventhVerse(String asset) throws Exception {
        // Reads the asset as UTF-8 and throws away six lines, so the returned line is the seventh;
        // readLine gives null if the asset is shorter.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open(asset), StandardCharsets.UTF_8))) {
            for (int i = 1; i < 7; i++) {
                in.readLine();
            }
            return in.readLine();
        }
    }

    private void select(int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        TestUtil.idle();
    }

    /** Types the text and returns the first result's row. */
    private View search(String text) {
        ((EditText) root.findViewById(R.id.et_f)).setText(text);
        RecyclerView rv = root.findViewById(R.id.rv_f);
        // Nothing else waits for the typed text to produce results. This polls until the adapter
        // binds position 0, and it fails with an assertion after about 500 rounds of 10 ms each.
        TestUtil.waitFor("results for " + text, () -> rv.findViewHolderForAdapterPosition(0) != null);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String alert() {
        // Only the newest dialog Robolectric recorded is read, so an earlier alert in the same
        // test is not seen here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void searchesUthmaniAndCleanTextAndOpensResult() throws Exception {
        String uthmani = seventhVerse("quran-uthmani.txt");
        View row = search(uthmani);
        // The full text of a verse must come back as the first row, with the label built as "1. ",
        // then the first name in R.array.p, then " :".
        assertEquals(uthmani, text(row, R.id.tv_cft));
        assertEquals("1. " + app.getResources().getStringArray(R.array.p)[0] + " :", text(row, R.id.tv_cfs));
        assertEquals("7", text(row, R.id.tv_cfa));
        row.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H.class.getName(), intent.getComponent().getClassName());
        // The extra index is zero-based (0 for surah 1), while ai carries the ayah number 7 as
        // shown in tv_cfa.
        assertEquals(0, intent.getIntExtra("index", -1));
        assertEquals(7, intent.getIntExtra("ai", -1));

        // The clean text, searched for a word typed with the article's plain alef: "al-samad"
        select(R.id.search_type1, 1);
        row = search("\u0627\u0644\u0635\u0645\u062F");
        // Index 111 of R.array.p is the 112th name, which matches the "112. " prefix.
        assertEquals("112. " + app.getResources().getStringArray(R.array.p)[111] + " :", text(row, R.id.tv_cfs));
        assertEquals("2", text(row, R.id.tv_cfa));
    }

    @Test
    public void searchesDownloadedTranslationOnly() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "text/translation/tr_3.txt");
        file.getParentFile().mkdirs();
        // Only the second of the three lines contains "praise", so the first row must be that line
        // with ayah 2.
        Files.write(file.toPath(), Arrays.asList("In the name of Allah", "All praise is due to Allah", "The Merciful"));
        select(R.id.search_type0, 1);
        select(R.id.search_type1, 3);
        View row = search("praise");
        assertEquals("All praise is due to Allah", text(row, R.id.tv_cft));
        assertEquals("2", text(row, R.id.tv_cfa));
        // tr_2.txt is not downloaded
        select(R.id.search_type1, 2);
        // Position 2 of search_type1 points at a translation file this test never writes, so an
        // alert is expected and the list ends with zero rows.
        assertEquals(app.getString(R.string.trans_not_exists), alert());
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.rv_f)).getAdapter().getItemCount());
    }

    @Test
    public void openingAResultWhileAudioPlaysAlerts() throws Exception {
        // With playback marked as started before the click, the click must show an alert and start
        // no activity.
        service.setStarted(true);
        search(seventhVerse("quran-uthmani.txt")).performClick();
        assertEquals(app.getString(R.string.cannot_open_while_playing), alert());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
