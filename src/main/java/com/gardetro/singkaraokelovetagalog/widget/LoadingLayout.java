/*
 * Centred layout whose two children are built in code: a spinner and a retry text. Exactly one of
 * them is visible at a time. It starts in the loading state, and the whole layout is the click
 * target for retry.
 */
package com.gardetro.singkaraokelovetagalog.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.R;

/**
 * Shows a progress bar while loading, otherwise a "tap to retry" text.
 */
public class LoadingLayout extends LinearLayout {

    private ProgressBar progressBar;
    private TextView retryText;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        retryText = new TextView(context);
        retryText.setText(R.string.tap_to_retry);
        addView(progressBar);
        addView(retryText);
        // Starts as loading, so the retry text is hidden until setLoading(false).
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden child takes no space and the visible one stays
        // centred.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        retryText.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * The listener sits on the whole layout, so taps reach it in both states, also while loading.
     */
    public void setOnclick(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
