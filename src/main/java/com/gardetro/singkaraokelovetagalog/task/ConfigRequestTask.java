/*
 * Adds no behaviour: it is a FetchTask under its own name, so the POST body and the callback order
 * are FetchTask's.
 */
package com.gardetro.singkaraokelovetagalog.task;

import android.content.Context;

/**
 * POSTs the encrypted config request (params[1]) to params[0]; answers as FetchTask does.
 */
public class ConfigRequestTask extends FetchTask {

    public ConfigRequestTask(Context context, Callback callback) {
        super(context, callback);
    }
}
