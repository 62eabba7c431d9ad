/*
 * Shows a score screen that back presses cannot dismiss, with quit and restart options. The caller
 * builds the dialog and then calls setScore, which fills in the number and attaches the two button
 * listeners. A click closes the dialog and passes the view id to the SongActionListener.
 */
package com.gardetro.singkaraokelovetagalog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.listener.SongActionListener;

public class ScoreDialog extends Dialog implements View.OnClickListener {

    private SongActionListener mListener;
    private TextView scoreText;

    public ScoreDialog(Context context, SongActionListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.dialog_score);
        mListener = listener;
        bindViews();
        setCancelable(false);
    }

    /**
     * Joining with an empty string turns the int into text, so 85 shows as "85". The buttons
     * respond only after this call, so a dialog shown without setScore has buttons with no click
     * handler.
     */
    public void setScore(int score) {
        scoreText.setText(score + "");
        findViewById(R.id.myTextViewQuit).setOnClickListener(this);
        findViewById(R.id.myTextViewRestart).setOnClickListener(this);
    }

    private void bindViews() {
        scoreText = findViewById(R.id.myTextViewMsg);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (mListener != null) {
            mListener.onAction(view.getId());
        }
    }
}
