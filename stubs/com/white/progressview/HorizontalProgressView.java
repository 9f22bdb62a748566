// Stand-in for com.white.progressview.HorizontalProgressView (not served by the registries here):
// a plain horizontal progress bar with the one method its callers use.
package com.white.progressview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HorizontalProgressView extends ProgressBar {
    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /** Animates the progress from {@code from} to {@code to} over {@code durationMillis}. */
    public void c(int from, int to, long durationMillis) {
        ObjectAnimator.ofInt(this, "progress", from, to).setDuration(durationMillis).start();
    }
}
