/*
 * Binds four spinners and a checkbox to the "_shr" preferences. Each control is first set from its
 * stored value, and each change the user makes is written back with apply. Turning translation on,
 * or choosing another translation while it is on, looks for that translation's file under the
 * external files folder. If the file is absent, a dialog offers the download, and its positive
 * button hands the file to DownloadAudioListener.
 */
package simple1.hifdzquran.fr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.quran.ui.CancelDialogListener;
import app.quran.ui.DownloadAudioListener;

import java.io.File;

import simple1.hifdzquran.R;

/**
 * The settings screen: theme, font type, font size and translation. Each choice is stored at once
 * in the preferences the reader, test and review screens read when they open.
 */
public final class SettingsActivity extends Fragment {
    public SharedPreferences prefs;
    /**
     * True while the screen's views exist; the download listeners check it before they use them.
     */
    public boolean isAdded;

    /**
     * requireContext throws IllegalStateException when the fragment is not attached.
     */
    public static Context contextOf(SettingsActivity fragment) {
        return fragment.requireContext();
    }

    /**
     * requireView throws when the views have not been created or were destroyed.
     */
    public View findView(int id) {
        return requireView().findViewById(id);
    }

    /**
     * Position 2 gives "text/translation/tr_2.txt", relative to the external files folder in
     * offerDownload.
     */
    public String getTranslationPath(int position) {
        return "text/translation/tr_" + position + ".txt";
    }

    @Override
    public void onDestroyView() {
        // Lowered before the views go, so a listener that runs later sees false.
        isAdded = false;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_st, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        isAdded = true;
        Context context = requireContext();
        // The same file that X reads the theme from when it starts.
        prefs = context.getSharedPreferences(context.getPackageName() + "_shr", Context.MODE_PRIVATE);

        Spinner theme = view.findViewById(R.id.set_theme_spinner);
        // The stored value is a style resource id, not a position. R.style.Dark selects index 1,
        // and any other style selects 0.
        theme.setSelection(prefs.getInt("theme", R.style.Default) == R.style.Dark ? 1 : 0);
        theme.setOnItemSelectedListener(new Selection() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // X applies the theme only in onCreate, so the new one shows once that activity is
                // created again.
                prefs.edit().putInt("theme", position == 1 ? R.style.Dark : R.style.Default).apply();
            }
        });

        Spinner fontType = view.findViewById(R.id.set_font_type_spinner);
        // The font type and size store the spinner position itself, 0 by default.
        fontType.setSelection(prefs.getInt("font_type", 0));
        fontType.setOnItemSelectedListener(new StoredPosition("font_type"));

        Spinner fontSize = view.findViewById(R.id.set_font_size_spinner);
        fontSize.setSelection(prefs.getInt("font_size", 0));
        fontSize.setOnItemSelectedListener(new StoredPosition("font_size"));

        Spinner translation = view.findViewById(R.id.trans_spinner);
        translation.setSelection(prefs.getInt("trans_selected", 0));
        translation.setOnItemSelectedListener(new Selection() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The spinner also reports its first selection when laid out: only a change counts.
                if (position != prefs.getInt("trans_selected", 0)) {
                    prefs.edit().putInt("trans_selected", position).apply();
                    // While translation is off, a new choice is only stored; turning it on later
                    // makes the offer.
                    if (prefs.getBoolean("trans_en", false)) {
                        offerDownload(position);
                    }
                }
            }
        });

        CheckBox enabled = view.findViewById(R.id.set_trans_check);
        // Set before the listener is attached, so restoring the stored state neither rewrites it
        // nor opens the dialog.
        enabled.setChecked(prefs.getBoolean("trans_en", false));
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean("trans_en", checked).apply();
                if (checked) {
                    // The spinner's current position has already been stored by its own listener,
                    // so this matches trans_selected.
                    offerDownload(translation.getSelectedItemPosition());
                }
            }
        });
    }

    // Offers the download of a translation whose file is missing.
    public void offerDownload(int position) {
        File file = new File(requireContext().getExternalFilesDir(null), getTranslationPath(position));
        // A missing file, or a folder at that path, opens the dialog; an existing file leaves
        // nothing to do.
        if (!file.isFile()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.down)
                    .setMessage(R.string.trans_nf)
                    .setPositiveButton(R.string.ok, new DownloadAudioListener(this, file))
                    .setNegativeButton(R.string.cancel, CancelDialogListener.INSTANCE)
                    .create().show();
        }
    }

    /**
     * Gives an empty onNothingSelected, so the listeners above supply only onItemSelected.
     */
    abstract static class Selection implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // Stores the chosen position under key.
    final class StoredPosition extends Selection {
        /**
         * An inner class, so that it can reach prefs.
         */
        final String key;

        StoredPosition(String key) {
            this.key = key;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            prefs.edit().putInt(key, position).apply();
        }
    }
}
