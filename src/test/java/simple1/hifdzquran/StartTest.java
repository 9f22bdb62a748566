/*
 * Launches the app through RunApp.startApp, which follows the launch activity to the activity it
 * starts next. It checks that this screen is X, that its surah list holds 114 entries and that the
 * reachAll total reads "0 / 6236".
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simple1.hifdzquran.ac.X;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensTheMainScreenWithTheSurahList() {
        Activity screen = RunApp.startApp();
        assertTrue(screen instanceof X);
        RecyclerView list = screen.findViewById(R.id.rv_list_surat);
        assertEquals(114, list.getAdapter().getItemCount());
        // The adapter count is known before layout, but rows exist only after the list lays out,
        // so the test waits for at least one child.
        TestUtil.waitFor("a bound row", () -> list.getChildCount() > 0);
        assertEquals("0 / 6236", ((android.widget.TextView) screen.findViewById(R.id.reachAll)).getText().toString());
    }
}
