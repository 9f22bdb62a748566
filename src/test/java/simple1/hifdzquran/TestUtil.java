package simple1.hifdzquran;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import simple1.hifdzquran.audio.A;

/** Lets the main looper and background work (Room, coroutines) run until a condition holds. */
public final class TestUtil {
    private TestUtil() {
    }

    /** The host's part for the playback service: creates it and hands its binder to bindService. */
    public static A hostPlaybackService(Application app) {
        A service = Robolectric.buildService(A.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, A.class), service.onBind(new Intent(app, A.class)));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
