/*
 * Keeps the recitation screen's from and to surah choices in the owning fragment and shows or
 * hides the recording controls to match. One instance listens to each spinner, and the flag says
 * which one it serves.
 */
package app.quran.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import simple1.hifdzquran.R;

/**
 * Handler to dynamically adjust start / end Surah.
 */
public final class RecSurahSelectionListener implements AdapterView.OnItemSelectedListener {
    public final RecitationFragment owner;
    public final boolean isFromSpinner;

    public RecSurahSelectionListener(RecitationFragment owner, boolean isFromSpinner) {
        this.owner = owner;
        this.isFromSpinner = isFromSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.isFromSpinner) {
            this.owner.fromSurah = position;
            // Example: to is 3 and from becomes 5, so the to spinner jumps to 5 and toSurah is set
            // here at once, so the check below sees 5 to 5 without waiting for that spinner's own
            // callback.
            if (position > this.owner.toSurah) {
                ((Spinner) this.owner.findView(R.id.rec_to_surah))
                        .setSelection(position, true);
                this.owner.toSurah = position;
            }
        } else
            this.owner.toSurah = position;

        // Position 0 counts as no choice. With either side at 0 or from after to, the record card
        // is hidden and both ayah fields are disabled; otherwise all three are enabled.
        if (this.owner.fromSurah == 0 || this.owner.toSurah == 0 || this.owner.fromSurah > this.owner.toSurah) {
            ((CardView) this.owner.findView(R.id.cv_set_record)).setVisibility(View.GONE);
            ((EditText) this.owner.findView(R.id.rec_from_ayah)).setEnabled(false);
            ((EditText) this.owner.findView(R.id.rec_to_ayah)).setEnabled(false);
        } else {
            ((CardView) this.owner.findView(R.id.cv_set_record)).setVisibility(View.VISIBLE);
            ((EditText) this.owner.findView(R.id.rec_from_ayah)).setEnabled(true);
            ((EditText) this.owner.findView(R.id.rec_to_ayah)).setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
