/*
 * Handles a dialog button that fetches the storage file for the entry chosen in the settings
 * spinner. It asks Firebase Storage for a download URL asynchronously; on success it starts
 * AudioDownloadService with the URL and the local target file and shows a start snackbar, and on
 * failure it shows a failure snackbar. Both callbacks run on the main thread and do nothing once
 * the activity is no longer added. The dialog is cancelled at once, before the URL resolves.
 */
package app.quran.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.concurrent.Executor;

import simple1.hifdzquran.R;
import simple1.hifdzquran.fr.SettingsActivity;
import simple1.hifdzquran.audio.AudioDownloadService;

/**
 * A listener that starts downloading the file of the selected translation.
 */
public final class DownloadAudioListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final File file;

    public DownloadAudioListener(SettingsActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference root = storage.getReference();
        SettingsActivity activity = this.activity;
        // The storage path comes from the spinner position read now, so changing the spinner later
        // does not affect this request.
        Spinner spinner = (Spinner) activity.findView(R.id.trans_spinner);
        StorageReference fileRef = root.child(activity.getTranslationPath(spinner.getSelectedItemPosition()));
        final File target = this.file;

        // Resolve the download URL of the reference on the storage scheduler
        Task<Uri> task = fileRef.getDownloadUrl();
        OnSuccessListener<Uri> successListener = new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri result) {
                Uri uri = (Uri) result;
                // The URL can arrive after the settings screen is detached; in that case the
                // isAdded check skips both the service start and the snackbar, which needs the
                // view.
                if (activity.isAdded) {
                    Intent intent = new Intent(SettingsActivity.contextOf(activity), AudioDownloadService.class);
                    // x0 carries 2, x1 the resolved remote URL, x2 the local destination path.
                    intent.putExtra("x0", 2);
                    intent.putExtra("x1", uri.toString());
                    intent.putExtra("x2", target.toString());
                    SettingsActivity.contextOf(activity).startService(intent);
                    Snackbar.make((ScrollView) activity.findView(R.id.sv_setting), activity.getString(R.string.down_sh_start), Snackbar.LENGTH_SHORT).show();
                }
            }
        };
        // MAIN_THREAD runs both listeners on the UI thread, which the view lookups and Snackbar
        // calls require.
        Executor executor = TaskExecutors.MAIN_THREAD;
        task.addOnSuccessListener(executor, successListener);
        task.addOnFailureListener(executor, new OnFailureListener() {
            @Override public final void onFailure(Exception exception) {
                if (activity.isAdded)  {
                    Snackbar.make((ScrollView) activity.findView(R.id.sv_setting), activity.getString(R.string.down_fail), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // The dialog is gone before either callback fires; the callbacks use only the activity and
        // the captured file.
        dialog.cancel();
    }
}
