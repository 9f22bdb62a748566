/*
 * Plays ayahs 1 to 3 of the first surah in auto mode and checks that activity H and service A step
 * through them as set: the whole range twice, each ayah twice. host prepares the service, the
 * phone permission and one mp3 per ayah with 1000 ms of registered media; PlayerRulesTest uses the
 * same setup. Time advances by idling the main looper one second per play. At the end, the test
 * checks which file each created MediaPlayer opened.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;

/** Playing a range of Al-Fatihah in auto mode through the playback service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {
    /** The host's part: the service, its binder, the phone permission and the media the files hold. */
    static A host(Application app, int surah, int... ayahs) throws Exception {
        // Returns the hosted instance, because Robolectric only records startService calls; tests
        // hand the recorded intent to this instance's onStartCommand themselves.
        A service = TestUtil.hostPlaybackService(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        File dir = app.getExternalFilesDir("/audio/0/" + surah);
        for (int ayah : ayahs) {
            File mp3 = new File(dir, ayah + ".mp3");
            try (FileOutputStream out = new FileOutputStream(mp3)) {
                out.write(new byte[] {1, 2, 3});
            }
            // ShadowMediaPlayer opens a source only through registered media info, here a 1000 ms
            // duration with no preparation delay, which the one-second idles in the tests rely on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(mp3)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        return service;
    }

    @Test
    public void playsARangeWithRepeats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        A service = host(app, 1, 1, 2, 3);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps a shadow of every MediaPlayer created, in creation order, for the data-source
        // check after playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<H> controller = Robolectric.buildActivity(H.class,
                new Intent(app, H.class).putExtra("index", 0).putExtra("ai", 1)).setup();
        H h = controller.get();
        TestUtil.idle();

        h.findViewById(R.id.v3).performClick(); // auto
        TestUtil.idle();
        assertEquals(app.getString(R.string.auto), text(h, R.id.v3));
        ((EditText) h.findViewById(R.id.v7)).setText("3");
        ((EditText) h.findViewById(R.id.v9)).setText("2");
        ((EditText) h.findViewById(R.id.v15)).setText("2");
        // Clearing first makes getNextStartedService return this play tap's intent rather than one
        // queued during setup.
        shadowOf(app).clearStartedServices();
        h.findViewById(R.id.v5).performClick(); // play
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(A.class.getName(), start.getComponent().getClassName());
        // The recorded intent is delivered by hand; after it the service reports playing and has
        // posted a foreground notification on the player channel.
        service.onStartCommand(start, 0, 1);
        assertTrue(service.isPlaying());
        assertEquals(app.getString(R.string.player), shadowOf(service).getLastForegroundNotification().getChannelId());

        // the whole range twice, each ayah twice, the ayah field following the ayah playing
        for (int round = 0; round < 2; round++) {
            for (int ayah = 1; ayah <= 3; ayah++) {
                for (int time = 0; time < 2; time++) {
                    String expected = String.valueOf(ayah);
                    // Each step waits for v2 to show the ayah and checks that flag 0 is still set.
                    // It then advances one second, the length of every registered file.
                    TestUtil.waitFor("ayah " + ayah, () -> expected.equals(text(h, R.id.v2)));
                    assertTrue(service.getFlag(0));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                }
            }
        }
        // After 3 ayahs × 2 plays × 2 rounds = 12 seconds, flag 0 is expected to be cleared.
        assertFalse(service.getFlag(0));
        // Twelve plays but six players, opened in the order 1, 2, 3, 1, 2, 3 (i % 3 + 1 for i =
        // 0..5): one player per ayah per round.
        assertEquals(6, players.size());
        List<DataSource> opened = new ArrayList<>();
        List<DataSource> expected = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            expected.add(DataSource.toDataSource(app, Uri.fromFile(
                    new File(app.getExternalFilesDir("/audio/0/1"), (i % 3 + 1) + ".mp3"))));
            opened.add(players.get(i).getDataSource());
        }
        assertEquals(expected, opened);
        TestUtil.waitFor("play button back", () -> h.findViewById(R.id.v6).isEnabled());
        assertEquals(2, service.getParam(0));
        controller.pause().stop().destroy();
    }

    private static String text(H h, int id) {
        return ((TextView) h.findViewById(id)).getText().toString();
    }
}
