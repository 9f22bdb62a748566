/*
 * Checks that the settings panel X shows after a click on nav_settings writes the theme, font
 * type, font size and translation choices to the prefs file named after the package plus "_shr",
 * and that it reads them back. The first test sets the spinners and then builds H to check its
 * ayah text size, typeface and card colour. The second test seeds the prefs and a translation file
 * first, then checks the spinners and the translation checkbox. setUp hosts the A service so the
 * activities can bind to it.
 */
package simple1.hifdzquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import simple1.hifdzquran.ac.X;
import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.A;

/** Settings as the main screen shows them: each choice goes to the prefs and shows in the reader. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the prefs file both tests read from and seed.
        prefs = app.getSharedPreferences(app.getPackageName() + "_shr", Context.MODE_PRIVATE);
        TestUtil.hostPlaybackService(app);
    }

    private static View settings() {
        X activity = Robolectric.setupActivity(X.class);
        activity.findViewById(R.id.nav_settings).performClick();
        TestUtil.idle();
        // requireView throws if the fragment has no view yet, which is why idle runs after the
        // click.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).requireView();
    }

    @Test
    public void choicesShowInReader() {
        View root = settings();
        ((Spinner) root.findViewById(R.id.set_theme_spinner)).setSelection(1);
        ((Spinner) root.findViewById(R.id.set_font_type_spinner)).setSelection(2);
        ((Spinner) root.findViewById(R.id.set_font_size_spinner)).setSelection(10);
        // Spinner listeners run through the main looper, so idle is needed before the prefs are
        // read.
        TestUtil.idle();
        // The theme is stored as the style resource id R.style.Dark itself, not as the spinner
        // position 1.
        assertEquals(R.style.Dark, prefs.getInt("theme", 0));
        assertEquals(2, prefs.getInt("font_type", 0));
        assertEquals(10, prefs.getInt("font_size", 0));

        H reader = Robolectric.buildActivity(H.class, new Intent(app, H.class).putExtra("index", 0)).setup().get();
        TextView ayah = reader.findViewById(R.id.tv_ayah);
        // Font-size position 10 is expected to come out as 23 pt, converted to pixels with the
        // reader's own display metrics; the 0.01 tolerance absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 23f, reader.getResources().getDisplayMetrics()),
                ayah.getTextSize(), 0.01f);
        assertEquals(ResourcesCompat.getFont(reader, R.font.uthmani_hafs), ayah.getTypeface());
        TypedValue card = new TypedValue();
        reader.getTheme().resolveAttribute(R.attr.changeableCardColor, card, true);
        // The colour is resolved from the reader's current theme and compared with the same
        // attribute read straight from R.style.Dark, so the check holds whatever colour Dark
        // defines.
        assertEquals(reader.obtainStyledAttributes(R.style.Dark, new int[]{R.attr.changeableCardColor}).getColor(0, 0), card.data);
    }

    @Test
    public void selectionsComeFromPrefsAndPresentTranslationNeedsNoDownload() throws Exception {
        File file = new File(app.getExternalFilesDir(null), "text/translation/tr_3.txt");
        file.getParentFile().mkdirs();
        // An empty file is enough here, and createNewFile must return true, so the file must not
        // exist before the test.
        assertTrue(file.createNewFile());
        // commit writes synchronously, so the values are stored before settings() builds the
        // activity that reads them.
        prefs.edit().putInt("theme", R.style.Dark).putInt("font_type", 3).putInt("font_size", 4)
                .putInt("trans_selected", 3).commit();
        View root = settings();
        assertEquals(1, ((Spinner) root.findViewById(R.id.set_theme_spinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) root.findViewById(R.id.set_font_type_spinner)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) root.findViewById(R.id.set_font_size_spinner)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) root.findViewById(R.id.trans_spinner)).getSelectedItemPosition());
        CheckBox enabled = root.findViewById(R.id.set_trans_check);
        assertFalse(enabled.isChecked());

        enabled.performClick();
        TestUtil.idle();
        assertTrue(prefs.getBoolean("trans_en", false));
        // No dialog is expected, because tr_3.txt is already present.
        assertNull(ShadowDialog.getLatestDialog());
        enabled.performClick();
        // The default of true passed to getBoolean shows that false was really stored by the
        // second click.
        assertFalse(prefs.getBoolean("trans_en", true));
    }
}
