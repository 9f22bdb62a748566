/*
 * Collects rules of activity H and service A. It covers what the test expects from the calls a6,
 * a7 and a11, what getParam and getFlag report after A's setters, and how a reopened H refills its
 * fields while A plays. It also covers how invalid fields are reported and reset on focus loss,
 * and how an mp3 that cannot be opened is deleted. Each test hosts A with three playable files of
 * the first surah, opens H through open with an index and an ayah, and relies on tearDown to
 * destroy that H, so every test must call open. Error dialogs are read and dismissed through
 * message.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.quran.QuranData;
import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;

/** The reader's codes, the service's tables, and the field checks with their error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {
    private Application app;
    private A service;
    /**
     * Set by open and destroyed in tearDown; a test that never called open would leave it null
     * there.
     */
    private ActivityController<H> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = PlayerJobTest.host(app, 1, 1, 2, 3);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Index 0 is the first surah; idling lets the work H posts during setup run before the test
     * reads its views.
     */
    private H open(int index, int ai) {
        controller = Robolectric.buildActivity(H.class,
                new Intent(app, H.class).putExtra("index", index).putExtra("ai", ai)).setup();
        TestUtil.idle();
        return controller.get();
    }

    private static EditText field(H h, int id) {
        return h.findViewById(id);
    }

    /**
     * getLatestDialog still returns a dismissed dialog, so the isShowing check makes a later call
     * fail, rather than re-read this text, when no new dialog appears.
     */
    private static String message() {
        TestUtil.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void codesRunTheirSteps() {
        // Opened at ayah 2, the value the single-ayah download below is expected to carry in x3.
        H h = open(0, 2);
        // Translation 3 maps to this relative path, the same file ReaderJobTest writes under the
        // external files folder.
        assertEquals("text/translation/tr_3.txt", h.a6(3));
        h.a7(2);
        assertEquals(app.getString(R.string.err_crp), message());
        h.a7(3);
        assertEquals(app.getString(R.string.errA15), message());
        h.a7(9);
        assertEquals(app.getString(R.string.err_param), message());
        // The range dialog offers only the surah download: the positive button reads down_surah
        // and the neutral button is not shown.
        h.a7(10); // range missing: surah download only
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.down_surah), range.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(range.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
        // Cleared so that the next started service is the one this click starts.
        shadowOf(app).clearStartedServices();
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // -> a8: the surah
        TestUtil.idle();
        Intent surah = shadowOf(app).getNextStartedService();
        // x0 0 with x3 7 asks for the surah; 7 is the count the end field is clamped to further
        // down. The neutral button below gives x0 1 with x3 2, the ayah H was opened at.
        assertEquals(0, surah.getIntExtra("x0", -1));
        assertEquals(7, surah.getIntExtra("x3", -1));
        h.a7(7); // ayah missing: surah or this ayah
        AlertDialog ayah = (AlertDialog) ShadowDialog.getLatestDialog();
        ayah.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestUtil.idle();
        Intent one = shadowOf(app).getNextStartedService();
        assertEquals(1, one.getIntExtra("x0", -1));
        assertEquals(2, one.getIntExtra("x3", -1));

        // a11: 0 the alternation field, 1 the plays per ayah, 2 the range repeats
        field(h, R.id.v11).setText("2");
        field(h, R.id.v9).setText("");
        field(h, R.id.v15).setText("0");
        // a11(0) accepts 2, while a11(1) rejects the empty field and a11(2) rejects 0; both accept
        // 3 and 4.
        assertTrue(h.a11(0));
        assertFalse(h.a11(1));
        assertFalse(h.a11(2));
        field(h, R.id.v9).setText("3");
        field(h, R.id.v15).setText("4");
        assertTrue(h.a11(1) && h.a11(2));

        // a7(1) is expected to set the view model's playing value and the auto label on v3.
        h.a7(1); // auto mode, its look from a7(8)
        TestUtil.idle();
        assertTrue(h.getViewModel().getPlaying().getValue());
        assertEquals(app.getString(R.string.auto), ((TextView) h.findViewById(R.id.v3)).getText().toString());
        shadowOf(app).clearStartedServices();
        h.a7(13);
        assertEquals(A.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachReaderGetsItsTable() {
        // params lists what getParam should return for indices 0 to 10 after these setters and the
        // start command, and each assertion message names the failing index.
        service.setPendingCount(4);
        service.setRepeatCount(2);
        service.setPlayedCount(3);
        service.setMode(9); // no such mode: the start command plays nothing
        service.setLastIndex(0);
        service.setSegmentCount(5);
        service.setPosition(6);
        service.setLoopCount(2);
        service.setVolumeLevel(3);
        service.setResumeAfterCall(true);
        service.onStartCommand(new Intent(app, A.class), 0, 1);
        service.setStarted(true);
        int[] params = {4, 3, 2, 3, 9, 0, 3, 5, 6, 2, 3};
        for (int i = 0; i < params.length; i++) {
            assertEquals("param " + i, params[i], service.getParam(i));
        }
        assertTrue(service.getFlag(0));
        assertFalse(service.getFlag(1));
        assertTrue(service.getFlag(2));
        // Flag 3 follows setAutoResume; the assertions below expect opening H to clear it and
        // pausing H to set it again.
        service.setAutoResume(true);
        assertTrue(service.getFlag(3));
        // the notification names the surah that plays, on the player channel
        QuranData names = new QuranData(app);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(names.surahName(0, true), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(names.surahNameInArabic(0), notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.player)));

        // coming back to the screen while it plays restores the fields from the tables
        H h = open(0, 1);
        assertFalse(service.getFlag(3));
        assertEquals(2, ((Spinner) h.findViewById(R.id.v12)).getSelectedItemPosition());
        assertEquals("5", field(h, R.id.v9).getText().toString());
        assertEquals("6", field(h, R.id.v7).getText().toString());
        assertEquals("2", field(h, R.id.v11).getText().toString());
        assertEquals("4", field(h, R.id.v15).getText().toString());
        assertEquals("3", field(h, R.id.v6).getText().toString());
        assertTrue(h.getViewModel().getPlaying().getValue());
        controller.pause();
        assertTrue(service.getFlag(3));
        // Resumed again so tearDown's pause, stop and destroy start from a resumed activity.
        controller.resume();
    }

    @Test
    public void invalidFieldsShowTheErrorAndFocusLossResetsThem() {
        H h = open(0, 1);
        // manual mode: an ayah beyond the surah
        field(h, R.id.v2).setText("8");
        assertTrue(h.getInvalidAyah());
        h.findViewById(R.id.v5).performClick();
        assertEquals(app.getString(R.string.err_param), message());
        h.findViewById(R.id.v2).getOnFocusChangeListener().onFocusChange(h.findViewById(R.id.v2), false);
        TestUtil.idle();
        assertEquals(1, (int) h.getViewModel().getPosition().getValue());
        assertEquals("1", field(h, R.id.v2).getText().toString());

        // auto mode: a start after the end
        h.findViewById(R.id.v3).performClick();
        TestUtil.idle();
        // End 3 with start 5 makes the start invalid. Start 3 makes a one-ayah range, which
        // disables v11 and v15, and start 2 enables them again.
        field(h, R.id.v7).setText("3");
        field(h, R.id.v6).setText("5");
        assertTrue(h.getInvalidStart());
        h.findViewById(R.id.v5).performClick();
        assertEquals(app.getString(R.string.err_param), message());
        // a one-ayah range has no alternation nor range repeats
        field(h, R.id.v6).setText("3");
        assertFalse(h.getInvalidStart());
        assertFalse(field(h, R.id.v11).isEnabled() || field(h, R.id.v15).isEnabled());
        field(h, R.id.v6).setText("2");
        assertTrue(field(h, R.id.v11).isEnabled() && field(h, R.id.v15).isEnabled());

        // on focus loss: start 0 -> 1, end beyond the surah -> its count, repeats to their minimum
        String[][] cases = {{"0", "1"}, {"99", "7"}, {"", "1"}, {"-", "0"}, {"0", "1"}};
        int[] ids = {R.id.v6, R.id.v7, R.id.v9, R.id.v11, R.id.v15};
        for (int i = 0; i < ids.length; i++) {
            field(h, ids[i]).setText(cases[i][0]);
            field(h, ids[i]).getOnFocusChangeListener().onFocusChange(field(h, ids[i]), false);
            assertEquals(cases[i][1], field(h, ids[i]).getText().toString());
        }
    }

    @Test
    public void aFileThatWillNotPlayIsDroppedWithTheCorruptError() throws Exception {
        // host wrote no ayah 4, so this empty file with no registered media info is the only
        // source for it.
        File mp3 = new File(app.getExternalFilesDir("/audio/0/1"), "4.mp3");
        assertTrue(mp3.createNewFile()); // no media info: the player cannot open it
        H h = open(0, 4);
        shadowOf(app).clearStartedServices();
        // The failed open is expected to set flag 1, delete the file and, once polled, show
        // err_crp.
        h.findViewById(R.id.v5).performClick(); // manual: the current ayah
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        assertTrue(service.getFlag(1));
        assertFalse(mp3.exists());
        TestUtil.waitFor("the corrupt file error", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.err_crp), message());
        // with no file the ayah asks for a download
        h.findViewById(R.id.v5).performClick();
        assertEquals(app.getString(R.string.audio_nf), message());
    }
}
