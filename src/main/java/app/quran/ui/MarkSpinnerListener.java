/*
 * Reacts to selections on MarkFragment's from and to surah spinners by writing the chosen position
 * into fromSurah or toSurah. A start surah chosen after the current end also moves the end spinner
 * and its value to it. After each selection the ayah card is shown and both ayah fields are
 * enabled only when a valid ordered pair is chosen.
 */
package app.quran.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import kotlin.jvm.internal.Intrinsics;

import simple1.hifdzquran.R;

public final class MarkSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MarkFragment markFragment;
    /**
     * Tells which spinner this instance serves; the from and to listeners are two instances
     * sharing one fragment.
     */
    public final boolean fromSpinner;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.fromSpinner) {
            markFragment.fromSurah = position;
            // Keep the end surah from lying before the start surah
            if (position > markFragment.toSurah) {
                ((Spinner) markFragment.getCachedView(R.id.mark_to_surah)).setSelection(position, true);
                // Example: with the end still at 0, picking start surah 5 moves the end spinner
                // and toSurah to 5. Setting toSurah here keeps the pair in step without waiting
                // for the to spinner's own callback.
                markFragment.toSurah = position;
            }
        } else {
            // The end is never pushed back against the start; a smaller end simply fails the check
            // below.
            markFragment.toSurah = position;
        }

        // Ayah inputs are usable only once both surahs are chosen and in order
        if (markFragment.fromSurah == 0 || markFragment.toSurah == 0 || markFragment.fromSurah > markFragment.toSurah) {
            // Hidden and disabled, e.g., for start 5 and end 2, or when either spinner sits on the
            // hint row 0.
            CardView mcv = (CardView) markFragment.getCachedView(R.id.cv_mark);
            Intrinsics.checkNotNullExpressionValue(mcv, "cv_mark");
            mcv.setVisibility(View.GONE);
            EditText mfa = (EditText) markFragment.getCachedView(R.id.mark_from_ayah);
            Intrinsics.checkNotNullExpressionValue(mfa, "mark_from_ayah");
            mfa.setEnabled(false);
            EditText mta = (EditText) markFragment.getCachedView(R.id.mark_to_ayah);
            Intrinsics.checkNotNullExpressionValue(mta, "mark_to_ayah");
            mta.setEnabled(false);
        } else {
            CardView mcv = (CardView) markFragment.getCachedView(R.id.cv_mark);
            Intrinsics.checkNotNullExpressionValue(mcv, "cv_mark");
            mcv.setVisibility(View.VISIBLE);
            EditText mfa = (EditText) markFragment.getCachedView(R.id.mark_from_ayah);
            Intrinsics.checkNotNullExpressionValue(mfa, "mark_from_ayah");
            mfa.setEnabled(true);
            EditText mta = (EditText) markFragment.getCachedView(R.id.mark_to_ayah);
            Intrinsics.checkNotNullExpressionValue(mta, "mark_to_ayah");
            mta.setEnabled(true);
        }
    }

    public MarkSpinnerListener(MarkFragment fragment, boolean from) {
        markFragment = fragment;
        fromSpinner = from;
    }
}
