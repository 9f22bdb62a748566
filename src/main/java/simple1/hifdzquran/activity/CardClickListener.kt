/*
 * Records which answer card the user tapped in the quiz screen M and greys that card to show the
 * choice.
 */
package simple1.hifdzquran.activity

import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat.getColor as b
import simple1.hifdzquran.R

class CardClickListener(
    private val index: Int,
    private val quiz: M
) : View.OnClickListener {
    public override fun onClick(view: View?) {
        // Taps made after the answer was checked are ignored, so a graded pick cannot change.
        if (quiz.awaitingCheck) {
            quiz.resetCardColors()
            quiz.pickedCard = index
            (view as CardView).setCardBackgroundColor(
                    b(quiz, R.color.grey)
            )
        }
    }

}
