/*
 * Runs one recitation review end to end and holds helpers that MemorisationTestJobTest also calls.
 * setUp resets the database, grants the microphone permission and opens X through nav_recitation.
 * The test picks Al-Fatihah 6 to Al-Baqarah 2, records, marks one of the four ayahs, plays the
 * recording back and saves. It then checks the saved row, the replay intent and its marks, and
 * that clearing the list removes the recording file. The test creates that file itself and
 * registers its media info before playback.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import app.quran.QuranData;
import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.activity.Rv;
import simple1.hifdzquran.audio.A;
import simple1.hifdzquran.dat.MainDb;

/** The recitation review: range in RecitationFragment, recording and marks in Rv, the saved list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReviewJobTest {
    private Application app;
    private X main;
    private View root;

    /** MainDb keeps one instance per process; each test starts on its own application. */
    static void resetDb() throws Exception {
        // Closing before the field is cleared releases the old connection, which setting the field
        // to null alone would leave open.
        Field field = MainDb.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        MainDb db = (MainDb) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    /** X with the service the surah list binds, showing the fragment behind the nav button. */
    static ActivityController<X> openMain(Application app, int navButton) {
        TestUtil.hostPlaybackService(app);
        ActivityController<X> main = Robolectric.buildActivity(X.class).setup();
        main.get().findViewById(navButton).performClick();
        TestUtil.idle();
        return main;
    }

    static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        TestUtil.idle();
    }

    /** Picks the surahs (spinner position 1 is the first surah), fills the ayahs and taps start. */
    static void start(View root, int fromSurah, String fromAyah, int toSurah, String toAyah) {
        select(root, R.id.rec_from_surah, fromSurah);
        select(root, R.id.rec_to_surah, toSurah);
        ((EditText) root.findViewById(R.id.rec_from_ayah)).setText(fromAyah);
        ((EditText) root.findViewById(R.id.rec_to_ayah)).setText(toAyah);
        root.findViewById(R.id.btn_set_rec).performClick();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        resetDb();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main = openMain(app, R.id.nav_recitation).get();
        root = main.findViewById(R.id.frame_container);
    }

    @After
    public void tearDown() throws Exception {
        resetDb();
    }

    @Test
    public void recordsMarksSavesListsReplaysAndClears() throws Exception {
        // Positions 1 and 2 are Al-Fatihah and Al-Baqarah, giving its ayahs 6 and 7 and
        // Al-Baqarah's 1 and 2: four rows.
        start(root, 1, "6", 2, "2");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Rv.class.getName(), intent.getComponent().getClassName());
        Rv rv = Robolectric.buildActivity(Rv.class, intent).setup().get();
        View button = rv.findViewById(R.id.btn_rec);
        button.performClick();
        // The first tap is expected to reach state 1 and name the file /1.3gp, which lives under
        // the recording folder.
        TestUtil.waitFor("recording", () -> rv.getViewModel().getState().getValue() == 1);
        assertEquals("/1.3gp", rv.getViewModel().getFileName());
        button.performClick();
        // recorded: Al-Fatihah 6-7 and Al-Baqarah 1-2 are listed to mark mistakes on
        RecyclerView verses = rv.findViewById(R.id.rv_rev);
        // RecyclerView.getChildCount counts only laid-out rows; the tall h1000dp screen gives room
        // for all four.
        TestUtil.waitFor("four ayahs", () -> verses.getChildCount() == 4);
        // Row 1, Al-Fatihah 7, becomes the mistake, the t in the f,t,f,f string of the replay.
        verses.getChildAt(1).performClick();

        // the host's part: the recorder's file and the media info of what the player opens
        File file = new File(rv.getExternalFilesDir("/recording"), "1.3gp");
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The third tap is expected to give state 3. Two seconds, longer than the 1000 ms
        // duration, give state 4, and a fourth tap finishes Rv.
        button.performClick();
        assertEquals(3, (int) rv.getViewModel().getState().getValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, (int) rv.getViewModel().getState().getValue());
        button.performClick();
        assertTrue(rv.isFinishing());

        RecyclerView list = root.findViewById(R.id.rv_rc);
        // The saved row appears on X without a restart, so the test waits for it, then idles two
        // seconds before reading its views.
        TestUtil.waitFor("the saved review", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View row = list.getChildAt(0);
        QuranData names = new QuranData(app);
        assertEquals(names.surahName(0, false) + " : 6 - " + names.surahName(1, false) + " : 2",
                text(row, R.id.test_rec_surah));
        // Three unmarked ayahs of four: correct 3, incorrect 1, and 3 * 100 / 4 = 75 on the bar.
        assertEquals("3", text(row, R.id.test_rec_correct));
        assertEquals("1", text(row, R.id.test_rec_incorrect));
        assertEquals(75, ((ProgressBar) row.findViewById(R.id.test_rec_percent)).getProgress());

        // tapping the row replays the recording with its marks
        row.performClick();
        Intent replay = shadowOf(main).getNextStartedActivity();
        // The replay carries md false, one f or t mark per ayah, and the recording name.
        assertFalse(replay.getBooleanExtra("md", true));
        assertEquals("f,t,f,f", replay.getStringExtra("ic"));
        assertEquals("/1.3gp", replay.getStringExtra("fn"));
        Rv again = Robolectric.buildActivity(Rv.class, replay).setup().get();
        RecyclerView marked = again.findViewById(R.id.rv_rev);
        TestUtil.waitFor("replayed ayahs", () -> marked.getChildCount() == 4);
        int red = ContextCompat.getColor(app, R.color.red);
        // Only the marked second row is red in the replay.
        assertEquals(red, ((CardView) marked.getChildAt(1)).getCardBackgroundColor().getDefaultColor());
        assertNotEquals(red, ((CardView) marked.getChildAt(0)).getCardBackgroundColor().getDefaultColor());

        // Clearing the list also deletes the recording file created above.
        root.findViewById(R.id.btn_rm_rec).performClick();
        TestUtil.waitFor("cleared list", () -> list.getVisibility() == View.GONE);
        assertFalse(file.exists());
    }
}
