package app.translation;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;

import f.b.a.b.i.d0;
import f.b.a.b.i.h_2;
import f.b.a.b.i.i_2;
import f.b.c.x.g_2;

import java.io.File;

import simple1.hifdzquran.R;
import simple1.hifdzquran.activity.PlayerActivity;
import simple1.hifdzquran.audio.AudioDownloadService;

public final class TranslationDownloadListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;
    public final int surah;

    public TranslationDownloadListener(PlayerActivity activity, int surah) {
        this.activity = activity;
        this.surah = surah;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        f.b.c.x.a storage = f.b.c.x.a.a();
        f.b.c.x.e_2 root = storage.c();
        PlayerActivity activity = this.activity;
        int surah = this.surah;
        // The reference path is derived from the surah number given at construction.
        f.b.c.x.e_2 fileRef = root.h(activity.a6(surah));
        final int file = this.surah;
        // The same activity is captured again for use by the failure callback.
        final PlayerActivity activity2 = this.activity;

        // Resolve the download URL of the reference on the storage scheduler
        h_2 source = new h_2<>();
        f.b.c.x.c_2 urlTask = new f.b.c.x.c_2(fileRef, source);
        g_2.c.execute(urlTask);
        d0 task = source.a_4;

        f.b.a.b.i.d_2 successListener = new f.b.a.b.i.d_2() {
            @Override
            public void d(Object result) {
                Uri uri = (Uri) result;
                Intent intent = new Intent(activity, AudioDownloadService.class);
                intent.putExtra("x0", 2);
                intent.putExtra("x1", uri.toString());
                // The target is tr_<surah>.txt under the external text/translation directory; for
                // example, surah 2 gives tr_2.txt.
                intent.putExtra("x2", new File(activity.getExternalFilesDir("/text/translation"),
                        new StringBuilder("/tr_").append(file).append(".txt").toString()).toString());
                // Unlike the settings download, this request also carries the trans_down string as
                // x3.
                intent.putExtra("x3", activity.getString(R.string.trans_down));
                activity.startService(intent);
                Snackbar.make((LinearLayout) activity.findCachedView(R.id.rq_linear),
                        activity.getString(R.string.down_sh_start), -1).show();
            }
        };
                task.d(i_2.a, successListener);
                f.b.a.b.i.c_2 failureListener = new f.b.a.b.i.c_2() {
                    @Override public final void c(Exception exception) {
                        Snackbar.make((LinearLayout) activity2.findCachedView(R.id.rq_linear),
                                activity2.getString(R.string.down_fail), Snackbar.LENGTH_LONG).show();
                    }
                };
                task.c(i_2.a, failureListener);
                // The dialog closes before the URL resolves, so the outcome is shown only through
                // a snackbar.
                dialog.cancel();
    }
}
