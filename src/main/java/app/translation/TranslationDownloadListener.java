/*
 * Handles a dialog button that downloads the translation text for one surah. It resolves a
 * Firebase Storage download URL for the path activity.a6(surah) gives, then on the main thread
 * starts AudioDownloadService with the URL, a destination file in the app's external files
 * directory and a label string, and shows a start snackbar. A failure shows a longer failure
 * snackbar instead. The dialog is cancelled as soon as the request is issued.
 */
package app.translation;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

import simple1.hifdzquran.R;
import simple1.hifdzquran.activity.H;
import simple1.hifdzquran.audio.AudioDownloadService;

public final class TranslationDownloadListener implements DialogInterface.OnClickListener {
    public final H activity;
    public final int surah;

    public TranslationDownloadListener(H activity, int surah) {
        this.activity = activity;
        this.surah = surah;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference root = storage.getReference();
        H activity = this.activity;
        int surah = this.surah;
        StorageReference fileRef = root.child(activity.a6(surah));
        final int file = this.surah;
        final H activity2 = this.activity;

        // Resolve the download URL of the reference on the storage scheduler
        Task<Uri> task = fileRef.getDownloadUrl();

        OnSuccessListener<Uri> successListener = new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri result) {
                Uri uri = (Uri) result;
                Intent intent = new Intent(activity, AudioDownloadService.class);
                intent.putExtra("x0", 2);
                intent.putExtra("x1", uri.toString());
                // The child name is /tr_ plus the surah plus .txt, so surah 2 gives tr_2.txt under
                // the text/translation folder.
                intent.putExtra("x2", new File(activity.getExternalFilesDir("/text/translation"),
                        new StringBuilder("/tr_").append(file).append(".txt").toString()).toString());
                intent.putExtra("x3", activity.getString(R.string.trans_down));
                activity.startService(intent);
                // -1 is the value of Snackbar.LENGTH_SHORT.
                Snackbar.make((LinearLayout) activity.findCachedView(R.id.rq_linear),
                        activity.getString(R.string.down_sh_start), -1).show();
            }
        };
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                OnFailureListener failureListener = new OnFailureListener() {
                    @Override public final void onFailure(Exception exception) {
                        Snackbar.make((LinearLayout) activity2.findCachedView(R.id.rq_linear),
                                activity2.getString(R.string.down_fail), Snackbar.LENGTH_LONG).show();
                    }
                };
                // Both listeners run on the UI thread, which the view lookup and Snackbar need.
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                // The dialog closes before the URL resolves; the callbacks use only the activity
                // and the surah number.
                dialog.cancel();
    }
}
