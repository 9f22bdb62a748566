/*
 * Lets the user pick a range of surahs and ayahs and records every ayah in it as memorized in
 * private shared preferences. Two surah spinners put a hint row at position 0, so a position
 * equals a surah number; they feed fromSurah and toSurah through MarkSpinnerListener. The mark
 * button then reads both ayah fields, checks them against QuranData's ayah counts and calls
 * markMemorized. The context c is set in onAttach and must be there before onViewCreated builds
 * QuranData and the spinners. Views come from getCachedView, whose cache is emptied when the view
 * is destroyed.
 */
package app.quran.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.quran.QuranData;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import simple1.hifdzquran.R;

public final class MarkFragment extends Fragment {
    /**
     * Maps a boxed view id to the View found for it; created lazily by getCachedView and cleared
     * in onDestroyView.
     */
    public HashMap viewCache;
    /**
     * Host context stored in onAttach; used for preferences, QuranData, spinner adapters and
     * dialogs.
     */
    public Context c;
    public QuranData q;
    /**
     * Selected surah numbers, 1-based, with 0 meaning the hint row is selected;
     * MarkSpinnerListener writes them and the mark button reads them.
     */
    public int fromSurah;
    public int toSurah;

    // Stores every ayah of the range as "<surah index>_<ayah>" = true
    public static final void markMemorized(MarkFragment markFragment, int fromSurah, int fromAyah, int toSurah, int toAyah) {
        // The preferences file is the package name plus "_shr". Keys use the 0-based surah index,
        // so surah 2 ayah 255 is stored as "1_255".
        SharedPreferences memorized = markFragment.c.getSharedPreferences(
                markFragment.c.getPackageName() + "_shr", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = memorized.edit();

        // Within one surah only fromAyah..toAyah is marked; if fromAyah is greater than toAyah
        // nothing is written.
        if (fromSurah == toSurah) {
            if(fromAyah<=toAyah){
                for(int i=fromAyah;i<=toAyah;i++){
                    edit.putBoolean((fromSurah-1)+"_"+i,true);
                }
            }
        } else {
            // Across surahs the first surah runs from fromAyah to its last ayah, looked up by
            // 0-based index; e.g. from surah 2 ayah 280, with 286 ayahs, marks 280..286.
            int t=markFragment.q.ayahCounts[fromSurah-1];
            if(fromAyah<=t) {
                for (int j = fromAyah; j <= t; j++) {
                    edit.putBoolean((fromSurah-1) + "_" + j, true);
                }
            }
            // The last surah is marked from ayah 1 up to toAyah.
            if(1<=toAyah) {
                for (int k = 1; k <= toAyah; k++) {
                    edit.putBoolean((toSurah-1)+"_"+k,true);
                }
            }
            int dif=toSurah-fromSurah;
            // A difference of 1 means adjacent surahs with nothing between them.
            if(dif>1){
                // Surahs strictly between the first and the last are marked whole
                for(int l=fromSurah;l<=toSurah-2;l++){
                    // l is already a 0-based index: fromSurah read as 0-based is the surah after
                    // the first, and toSurah-2 is the one before the last. For surahs 2 to 5, l
                    // takes 2 and 3, which are surahs 3 and 4.
                    t=markFragment.q.ayahCounts[l];
                    if(1<=t) {
                        for (int m = 1; m <= t; m++) {
                            edit.putBoolean(l + "_" + m, true);
                        }
                    }
                }
            }
        }

        // apply commits the edits in memory at once and writes to disk in the background; the
        // confirmation dialog follows.
        edit.apply();
        markFragment.showMessage(markFragment.getString(R.string.done), markFragment.getString(R.string.marked_as_memorized));
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed hierarchy; clearing them makes getCachedView look
        // them up again in the next view.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The layout is inflated without attaching it; the fragment manager adds it to container.
        return inflater.inflate(R.layout.fr_b, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // QuranData needs c, which onAttach has already set; it is built before the spinners
        // because they need q for surah names.
        this.q = new QuranData(this.c);
        Spinner spinner = (Spinner) getCachedView(R.id.mark_from_surah);
        Intrinsics.checkNotNullExpressionValue(spinner, "mark_from_surah");
        setupSurahSpinner(spinner, true);
        Spinner spinner2 = (Spinner) getCachedView(R.id.mark_to_surah);
        Intrinsics.checkNotNullExpressionValue(spinner2, "mark_to_surah");
        setupSurahSpinner(spinner2, false);
        Spinner spinner3 = (Spinner) getCachedView(R.id.mark_from_surah);
        Intrinsics.checkNotNullExpressionValue(spinner3, "mark_from_surah");
        // Listeners are attached after the adapters are set; the from listener may also move the
        // to spinner.
        spinner3.setOnItemSelectedListener(new MarkSpinnerListener(this, true));
        Spinner spinner4 = (Spinner) getCachedView(R.id.mark_to_surah);
        Intrinsics.checkNotNullExpressionValue(spinner4, "mark_to_surah");
        spinner4.setOnItemSelectedListener(new MarkSpinnerListener(this, false));
        ((Button) getCachedView(R.id.btn_mark)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                boolean isEmpty;
                EditText from = (EditText) MarkFragment.this.getCachedView(R.id.mark_from_ayah);
                Intrinsics.checkNotNullExpressionValue(from, "mark_from_ayah");
                Editable ft = from.getText();
                EditText to = (EditText) MarkFragment.this.getCachedView(R.id.mark_to_ayah);
                Intrinsics.checkNotNullExpressionValue(to, "mark_to_ayah");
                Editable tt = to.getText();
                // Null or zero-length text counts as empty; the to field gets the same check next.
                if (ft == null || ft.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                if (isEmpty) {
                    MarkFragment markFragment = MarkFragment.this;
                    String title = markFragment.getString(R.string.err);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.err)");
                    String message = MarkFragment.this.getString(R.string.please_set_ayah);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.please_set_ayah)");
                    markFragment.showMessage(title, message);
                } else if (tt == null || tt.length() == 0) {
                    MarkFragment markFragment2 = MarkFragment.this;
                    String title = markFragment2.getString(R.string.err);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.err)");
                    String message = MarkFragment.this.getString(R.string.please_set_ayah);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.please_set_ayah)");
                    markFragment2.showMessage(title, message);
                } else {
                    // Both numbers are checked against ayahCounts indexed by surah number minus 1.
                    int fa = Integer.parseInt(ft.toString());
                    int ta = Integer.parseInt(tt.toString());
                    // Example: if the start surah has 7 ayahs, a start ayah of 8 or 0 is rejected
                    // with invalid_ayah_range.
                    if (fa < 1 || fa > MarkFragment.this.q.ayahCounts[MarkFragment.this.fromSurah - 1] || ta < 1 || ta > MarkFragment.this.q.ayahCounts[MarkFragment.this.toSurah - 1]) {
                        MarkFragment markFragment3 = MarkFragment.this;
                        String title = markFragment3.getString(R.string.err);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.err)");
                        String message = MarkFragment.this.getString(R.string.invalid_ayah_range);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.invalid_ayah_range)");
                        markFragment3.showMessage(title, message);
                    } else if (MarkFragment.this.fromSurah != MarkFragment.this.toSurah || fa <= ta) {
                        MarkFragment.markMemorized(MarkFragment.this, MarkFragment.this.fromSurah, fa, MarkFragment.this.toSurah, ta);
                    } else {
                        MarkFragment markFragment4 = MarkFragment.this;
                        String title = markFragment4.getString(R.string.err);
                        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.err)");
                        String message = MarkFragment.this.getString(R.string.invalid_ayah_range);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.invalid_ayah_range)");
                        markFragment4.showMessage(title, message);
                    }
                }
            }
        });
    }

    // Looks up views of the fragment's layout once and keeps them by id
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(Integer.valueOf(i));
        // A miss, including an id cached as null, falls back to findViewById on the current view.
        // Before the view exists, or after it is gone, getView gives null and nothing is cached.
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            HashMap hashMap2 = this.viewCache;
            hashMap2.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Builds 115 entries: the from or to hint at position 0, then 114 surah names from QuranData,
     * so the selected position equals the surah number.
     */
    public final void setupSurahSpinner(Spinner s, boolean forFrom) {
        String hint;
        ArrayList<String> surahNames = new ArrayList<>();
        if (forFrom) {
            hint = getString(R.string.from_surah);
        } else {
            hint = getString(R.string.to_surah);
        }
        surahNames.add(hint);
        // i is the 0-based surah index handed to surahName.
        for (int i = 0; i <= 113; i++) {
            surahNames.add(this.q.surahName(i, true));
        }
        int spinnerRes, spinnerDdRes;
        Locale current = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(current, "Locale.getDefault()");
        // The Arabic display language, named as the default locale shows it, selects the app's own
        // item and dropdown layouts; any other language falls back to the platform's simple
        // spinner layouts.
        if (Intrinsics.areEqual(current.getDisplayLanguage(), "العربية")) {
            spinnerRes = R.layout.spinner_item;
        } else {
            spinnerRes = android.R.layout.simple_spinner_item;
        }
        Locale current2 = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(current2, "Locale.getDefault()");
        if (Intrinsics.areEqual(current2.getDisplayLanguage(), "العربية")) {
            spinnerDdRes = R.layout.spinner_dd;
        } else {
            spinnerDdRes = android.R.layout.simple_spinner_dropdown_item;
        }
        ArrayAdapter<String> ad = new ArrayAdapter<>(this.c, spinnerRes, surahNames);
        ad.setDropDownViewResource(spinnerDdRes);
        s.setAdapter(ad);
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        this.c = context;
    }

    /**
     * Built on c with a single OK button that cancels the dialog; used for the error messages and
     * the completion notice.
     */
    public final void showMessage(String title, String message) {
        new AlertDialog.Builder(this.c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, MarkCancelListener.INSTANCE)
                .create()
                .show();
    }
}
