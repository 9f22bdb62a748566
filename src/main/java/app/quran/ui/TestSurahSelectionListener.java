/*
 * Keeps the test setup's from and to surah choices in the fragment and shows the start card only
 * for a valid range. One instance serves each spinner, picked by the flag.
 */
package app.quran.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;

import simple1.hifdzquran.R;

/**
 * Handler to dynamically adjust start / end Surah.
 */
public final class TestSurahSelectionListener implements AdapterView.OnItemSelectedListener {
    public final TestSetupFragment fragment;
    public final boolean isFromSpinner;

    public TestSurahSelectionListener(TestSetupFragment fragment, boolean isFromSpinner) {
        this.fragment = fragment;
        this.isFromSpinner = isFromSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.isFromSpinner) {
            this.fragment.fromSurah = position;
            // If from passes to, the to spinner moves to the same position and toSurah is set now;
            // from 7 with to 2 gives a 7 to 7 range.
            if (position > this.fragment.toSurah) {
                ((Spinner) this.fragment.findView(R.id.to_surah_test)).setSelection(position, true);
                this.fragment.toSurah = position;
            }
        } else
            this.fragment.toSurah = position;

        // Position 0 means unselected, so the start card appears only when both are nonzero and
        // from is not after to.
        if (this.fragment.fromSurah == 0 || this.fragment.toSurah == 0 || this.fragment.fromSurah > this.fragment.toSurah)
            ((CardView) this.fragment.findView(R.id.cv_start_test)).setVisibility(View.GONE);
        else
            ((CardView) this.fragment.findView(R.id.cv_start_test)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
