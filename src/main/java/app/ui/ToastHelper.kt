package app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/**
 * Builds toasts that show an icon and a text on a coloured, rounded background.
 */
class ToastHelper {

    /**
     * backgroundHex and textHex are colours such as "#4CAF50"; the icon is tinted with the text
     * colour.
     */
    fun makeToast(context: Context, text: String, duration: Int, backgroundHex: String,
                  textHex: String, iconRes: Int): Toast {
        val density = context.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding / 2, padding, padding / 2)
        layout.background = GradientDrawable().apply {
            setColor(Color.parseColor(backgroundHex))
            cornerRadius = 24 * density
        }
        val icon = ImageView(context)
        icon.setImageResource(iconRes)
        icon.setColorFilter(Color.parseColor(textHex))
        layout.addView(icon)
        val label = TextView(context)
        label.text = text
        label.setTextColor(Color.parseColor(textHex))
        label.setPadding(padding / 2, 0, 0, 0)
        layout.addView(label)
        val toast = Toast(context)
        toast.duration = duration
        @Suppress("DEPRECATION")
        toast.view = layout
        return toast
    }
}
