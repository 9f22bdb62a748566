/*
 * Robolectric tests that follow downloads from the settings screen, the reader H and direct
 * startService calls to the files and notifications they leave. Each test puts objects in a
 * temporary folder named by the "firebase.storage.dir" property and triggers a download. deliver()
 * then hands the recorded start Intent to a service it builds and waits for the service to stop
 * itself. Assertions read the copies under the app's external files folder, the snackbar text and
 * the notification that is left.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;
import simple1.hifdzquran.audio.AudioDownloadService;

/** Downloads of translations and audio, from the storage stand-in through AudioDownloadService to where the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    /**
     * A new folder for each test; objects sit at the same paths the service asks for, such as
     * "audio/0/1/3.mp3".
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Application app;
    /**
     * JUnit makes a new instance per test, so the ids count from 1 within each test, one per
     * delivery.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("firebase.storage.dir", storage.getRoot().getPath());
        TestUtil.hostPlaybackService(app);
    }

    private void put(String path, String text) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The host's part: delivers the start command the app sent to an AudioDownloadService it builds, and waits until it stops. */
    private Intent deliver() {
        // Robolectric only records startService calls and runs no service, so the test starts it
        // by hand.
        Intent intent = nextDownload();
        AudioDownloadService service = Robolectric.buildService(AudioDownloadService.class, intent).create().get();
        int id = ++startId;
        service.onStartCommand(intent, 0, id);
        // stopSelf runs on the service's worker thread, so the test polls. The id check proves the
        // stop belongs to this request.
        TestUtil.waitFor("AudioDownloadService to stop", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(id, shadowOf(service).getStopSelfId());
        return intent;
    }

    // The screens also start the playback service: only AudioDownloadService's requests count here.
    private Intent nextDownload() {
        // Lets queued main-thread work, such as a dialog button's handler, start its service
        // first.
        TestUtil.idle();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !AudioDownloadService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static AlertDialog dialog() {
        TestUtil.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String snackbar(Activity activity) {
        // The snackbar appears only after queued work, so the test waits for its view.
        TestUtil.waitFor("snackbar", () -> activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return ((TextView) activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    private static Fragment settings(X activity) {
        // The settings button swaps the fragment in; idling commits the transaction, so the
        // container then holds it.
        activity.findViewById(R.id.nav_settings).performClick();
        TestUtil.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static Intent reader(int index, int ai) {
        return new Intent(RuntimeEnvironment.getApplication(), H.class).putExtra("index", index).putExtra("ai", ai);
    }

    @Test
    public void translationFromSettings() throws Exception {
        // Selecting position 1 only stores trans_selected, because translation is still off. The
        // checkbox click then offers the download of tr_1.
        put("text/translation/tr_1.txt", "one\ntwo\n");
        X activity = Robolectric.setupActivity(X.class);
        View root = settings(activity).requireView();
        ((Spinner) root.findViewById(R.id.trans_spinner)).setSelection(1);
        TestUtil.idle();
        ((CheckBox) root.findViewById(R.id.set_trans_check)).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.down_sh_start), snackbar(activity));

        Intent intent = deliver();
        // Kind 2 is a plain URL-to-file copy, so the file arrives byte for byte at the path
        // offerDownload checked.
        assertEquals(2, intent.getIntExtra("x0", -1));
        assertEquals("one\ntwo\n", read(new File(app.getExternalFilesDir(null), "text/translation/tr_1.txt")));
    }

    @Test
    public void translationFromReaderShowsInReader() throws Exception {
        put("text/translation/tr_2.txt", "first\nsecond\n");
        // commit() writes at once, so H sees translation on with position 2 when it opens and
        // offers tr_2 at once.
        app.getSharedPreferences(app.getPackageName() + "_shr", Context.MODE_PRIVATE).edit()
                .putBoolean("trans_en", true).putInt("trans_selected", 2).commit();
        H activity = Robolectric.buildActivity(H.class, reader(0, 1)).setup().get();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.down_sh_start), snackbar(activity));

        // The reader's request carries trans_down as the notification title in x3.
        assertEquals(activity.getString(R.string.trans_down), deliver().getStringExtra("x3"));
        H again = Robolectric.buildActivity(H.class, reader(0, 1)).setup().get();
        TestUtil.idle();
        // A new reader finds the file and shows its first line.
        assertEquals(View.VISIBLE, again.findViewById(R.id.cv_trans).getVisibility());
        assertEquals("first", ((TextView) again.findViewById(R.id.tv_trans)).getText().toString());
    }

    @Test
    public void audioOfAyahAndSurahFromReader() throws Exception {
        // Surah 1 has only ayah 3 in storage, while surah 114 has all six objects the whole-surah
        // request will fetch.
        put("audio/0/1/3.mp3", "a3");
        for (int i = 1; i <= 6; i++) {
            put("audio/0/114/" + i + ".mp3", "b" + i);
        }
        // One ayah: surah 1, ayah 3, whose file is missing, so play offers the download.
        H activity = Robolectric.buildActivity(H.class, reader(0, 3)).setup().get();
        activity.findViewById(R.id.v5).performClick();
        // Here the neutral button requests the single ayah, and the single file in the folder
        // shows that nothing else was fetched.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        deliver();
        File dir = app.getExternalFilesDir("/audio/0/1");
        assertEquals("a3", read(new File(dir, "3.mp3")));
        assertEquals(1, dir.list().length);

        // The whole surah 114.
        H last = Robolectric.buildActivity(H.class, reader(113, 1)).setup().get();
        last.findViewById(R.id.v5).performClick();
        // Here the positive button requests the whole surah, ayahs 1 to 6.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        deliver();
        for (int i = 1; i <= 6; i++) {
            assertEquals("b" + i, read(new File(app.getExternalFilesDir("/audio/0/114"), i + ".mp3")));
        }
    }

    @Test
    public void missingObjectGivesFailureSnackbar() {
        // No translation object was put, so the failure shows in a snackbar, and no service
        // request is made at all.
        X activity = Robolectric.setupActivity(X.class);
        View root = settings(activity).requireView();
        ((CheckBox) root.findViewById(R.id.set_trans_check)).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.down_fail), snackbar(activity));
        assertNull(nextDownload());
    }

    @Test
    public void serviceRequests() throws Exception {
        // A whole surah stops at the first object the storage lacks.
        put("audio/1/2/1.mp3", "x");
        put("audio/1/2/2.mp3", "y");
        put("audio/1/2/4.mp3", "z");
        app.startService(new Intent(app, AudioDownloadService.class).putExtra("x0", 0).putExtra("x1", 1).putExtra("x2", 1).putExtra("x3", 4));
        deliver();
        File dir = app.getExternalFilesDir("/audio/1/2");
        assertEquals("y", read(new File(dir, "2.mp3")));
        assertEquals(2, dir.list().length);

        // One ayah the storage lacks: nothing is written, and the notification says so.
        app.startService(new Intent(app, AudioDownloadService.class).putExtra("x0", 1).putExtra("x1", 1).putExtra("x2", 1).putExtra("x3", 3));
        deliver();
        assertEquals(2, dir.list().length);
        assertNotification(app.getString(R.string.down), app.getString(R.string.down_fail));

        // A URL to a file whose folders do not exist yet; a URL that fails leaves no file.
        put("any.txt", "copied");
        File target = new File(app.getFilesDir(), "a/b/c.txt");
        // The copy creates the missing folders a/b itself.
        app.startService(new Intent(app, AudioDownloadService.class).putExtra("x0", 2)
                .putExtra("x1", new File(storage.getRoot(), "any.txt").toURI().toString()).putExtra("x2", target.getPath()));
        deliver();
        assertEquals("copied", read(target));
        // Every request posts under the same notification id, so this success replaces the earlier
        // failure notice and then removes it, leaving none.
        assertEquals(0, notifications().getAllNotifications().size());
        // A failing copy under the title the request carries, as the reader's translation does.
        File missing = new File(app.getFilesDir(), "d.txt");
        // Opening the missing URL fails before the target file is created, so nothing exists
        // afterwards.
        app.startService(new Intent(app, AudioDownloadService.class).putExtra("x0", 2)
                .putExtra("x1", new File(storage.getRoot(), "none.txt").toURI().toString()).putExtra("x2", missing.getPath())
                .putExtra("x3", app.getString(R.string.trans_down)));
        deliver();
        assertFalse(missing.exists());
        assertNotification(app.getString(R.string.trans_down), app.getString(R.string.down_fail));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void assertNotification(String title, String text) {
        // With a single notification id there is at most one notification, so the first is the one
        // just posted.
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
