/*
 * Opens H on Al-Baqarah at ayah 3 with stored font, size, translation and memorised settings. It
 * checks the ayah text, typeface, size, translation line and memorised box, then steps forward and
 * back, types ayah 255 and toggles its mark. Expected ayah text comes from the quran-uthmani.txt
 * asset, read one line per ayah. The expected translation comes from a generated tr_3.txt whose
 * line n reads "line n". Both count ayahs through the whole text, so Al-Baqarah follows
 * Al-Fatihah's 7 lines.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;
import java.util.stream.Collectors;

import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;

/** Reading a surah opened from the list at an ayah, with the font, size and translation settings. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobTest {
    @Test
    public void readsTheSurahAyahByAyah() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestUtil.hostPlaybackService(app);
        // commit writes synchronously, so H sees these values at setup. The key 1_3 has the
        // index_ayah form that toggling ayah 255 writes below, so ayah 3 opens already marked.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_shr", Context.MODE_PRIVATE);
        prefs.edit().putInt("font_type", 2).putInt("font_size", 5).putBoolean("trans_en", true)
                .putInt("trans_selected", 3).putBoolean("1_3", true).commit();
        // translation 3: one line per ayah of the whole Quran
        File dir = new File(app.getExternalFilesDir(null), "text/translation");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "tr_3.txt"))) {
            // 6236 lines, one per ayah, so every ayah has a line.
            for (int i = 1; i <= 6236; i++) {
                out.println("line " + i);
            }
        }
        List<String> verses;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open("quran-uthmani.txt")))) {
            verses = in.lines().collect(Collectors.toList());
        }

        // as the surah list opens it: Al-Baqarah (index 1) at ayah 3
        Intent open = new Intent(app, H.class).putExtra("index", 1).putExtra("ai", 3);
        ActivityController<H> controller = Robolectric.buildActivity(H.class, open).setup();
        H h = controller.get();
        TestUtil.idle();
        assertEquals("2. " + app.getResources().getStringArray(R.array.p)[1], text(h, R.id.surah));
        assertEquals(app.getResources().getStringArray(R.array.n)[1], text(h, R.id.surah_ar));
        TextView ayah = h.findViewById(R.id.tv_ayah);
        assertEquals(verses.get(7 + 2), ayah.getText().toString());
        assertEquals("3", text(h, R.id.v2));
        assertSame(ResourcesCompat.getFont(h, R.font.uthmani_hafs), ayah.getTypeface());
        // font_size 5 is expected to give 18 pt, converted to pixels with the display metrics and
        // compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 18f, h.getResources().getDisplayMetrics()),
                ayah.getTextSize(), 0.01f);
        assertEquals(View.VISIBLE, h.findViewById(R.id.cv_trans).getVisibility());
        assertEquals("line 10", text(h, R.id.tv_trans));
        CheckBox memorised = h.findViewById(R.id.v4);
        assertTrue(memorised.isChecked());

        // next and previous ayah
        assertEquals(View.VISIBLE, h.findViewById(R.id.v1).getVisibility());
        h.findViewById(R.id.v0).performClick();
        TestUtil.idle();
        assertEquals("4", text(h, R.id.v2));
        assertEquals(verses.get(7 + 3), ayah.getText().toString());
        assertEquals("line 11", text(h, R.id.tv_trans));
        assertFalse(memorised.isChecked());
        h.findViewById(R.id.v1).performClick();
        TestUtil.idle();
        assertEquals(verses.get(7 + 2), ayah.getText().toString());

        // a typed ayah number, then marking it memorised
        ((EditText) h.findViewById(R.id.v2)).setText("255");
        TestUtil.idle();
        assertEquals(verses.get(7 + 254), ayah.getText().toString());
        assertEquals("line 262", text(h, R.id.tv_trans));
        // Each tap flips 1_255. Each getBoolean default is the opposite of the expected value, so
        // a missing key fails the check.
        memorised.performClick();
        assertTrue(prefs.getBoolean("1_255", false));
        memorised.performClick();
        assertFalse(prefs.getBoolean("1_255", true));
        controller.pause().stop().destroy();
    }

    private static String text(H h, int id) {
        return ((TextView) h.findViewById(id)).getText().toString();
    }
}
