/*
 * Callback through which the pause and score dialogs report the chosen option.
 */
package com.gardetro.singkaraokelovetagalog.listener;

/**
 * Receives the id of the option's view tapped in the pause or score dialog.
 */
public interface SongActionListener {
    void onAction(int viewId);
}
