/*
 * Hosts the app's screens as fragments in one container. On a fresh start it shows the surah list,
 * and each button of the navigation row swaps in a new fragment while the one it replaces stays on
 * the back stack. The theme comes from the same "_shr" preferences that the settings screen
 * writes.
 */
package simple1.hifdzquran.ac

import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.quran.ui.RecitationFragment
import app.quran.ui.SearchFragment
import app.quran.ui.SurahListFragment
import app.quran.ui.TestSetupFragment
import simple1.hifdzquran.R
import simple1.hifdzquran.fr.SettingsActivity

/** The main screen: the surah list, and a row of buttons to the other screens. */
class X : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored theme is set before setContentView, as in F.
        setTheme(getSharedPreferences(packageName + "_shr", Context.MODE_PRIVATE)
            .getInt("theme", R.style.Default))
        setContentView(R.layout.x)
        // After a recreation the fragment manager restores the fragment that was shown, so adding
        // the list again would cover it with a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, SurahListFragment(), null)
                .commit()
        }
        // Every tap builds a new fragment, so tapping the button of the screen already shown
        // stacks another copy, and Back then pops it.
        findViewById<Button>(R.id.nav_list).setOnClickListener { show(SurahListFragment()) }
        findViewById<Button>(R.id.nav_search).setOnClickListener { show(SearchFragment()) }
        findViewById<Button>(R.id.nav_recitation).setOnClickListener { show(RecitationFragment()) }
        findViewById<Button>(R.id.nav_test).setOnClickListener { show(TestSetupFragment()) }
        findViewById<Button>(R.id.nav_settings).setOnClickListener { show(SettingsActivity()) }
    }

    // Back returns to the screen shown before.
    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment, null)
            .addToBackStack(null)
            .commit()
    }
}
