/*
 * Launch screen that applies the saved theme, shows a version label, then after one second opens X
 * and finishes so it leaves the back stack.
 */
package simple1.hifdzquran.ac

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import simple1.hifdzquran.R

class F : AppCompatActivity (){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setTheme must run before setContentView so the inflated views take the saved style;
        // R.style.Default applies when no "theme" entry was stored.
        setTheme (getSharedPreferences (packageName + "_shr", Context.MODE_PRIVATE)
            .getInt("theme", R.style.Default))
        setContentView(R.layout.f)
        findViewById<TextView>(R.id.f_ver).text = "1.14"

        this.lifecycleScope.launch {
            delay(1000)
            withContext (Dispatchers.Main){
                startActivity (Intent (this@F, X::class.java))
                finish ()
            }
        }
    }
}
