/*
 * Shows a full-screen pause menu on a transparent background that back presses cannot dismiss,
 * with options to keep singing, save early, quit and restart. Every click closes the dialog and
 * passes the tapped view's id to the SongActionListener, which decides what happens next.
 */
package com.gardetro.singkaraokelovetagalog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.listener.SongActionListener;

public class PauseDialog extends Dialog implements View.OnClickListener {

    private SongActionListener mListener;

    public PauseDialog(Context context, SongActionListener listener, boolean canSave) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_pause);
        mListener = listener;
        setupButtons(canSave);
        setCancelable(false);
    }

    /**
     * canSave only controls whether the save option is visible. Its click listener is attached
     * either way, but a view set to GONE cannot be tapped.
     */
    private void setupButtons(boolean canSave) {
        findViewById(R.id.myTextViewKeepSinging).setOnClickListener(this);
        findViewById(R.id.myTextViewSaveEarly).setOnClickListener(this);
        findViewById(R.id.myTextViewQuit).setOnClickListener(this);
        findViewById(R.id.myTextViewRestart).setOnClickListener(this);
        if (!canSave) {
            findViewById(R.id.myTextViewSaveEarly).setVisibility(View.GONE);
        } else {
            findViewById(R.id.myTextViewSaveEarly).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        // The dialog closes even when no listener was given.
        dismiss();
        if (mListener != null) {
            mListener.onAction(view.getId());
        }
    }
}
