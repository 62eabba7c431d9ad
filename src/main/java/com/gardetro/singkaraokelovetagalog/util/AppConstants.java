/*
 * Shared addresses, storage path and crypto values. All are fixed when the class loads.
 */
package com.gardetro.singkaraokelovetagalog.util;

import android.os.Environment;

public class AppConstants {
    // The content server listens on this machine.
    public static final int PORT = 8765;
    /**
     * Both URLs share host and port and differ only in path.
     */
    public static final String FETCH_URL = "http://localhost:" + PORT + "/config";
    public static final String CONFIG_URL = "http://localhost:" + PORT + "/request";

    // Recordings made on the sing screen.
    public static final String recordingsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SingKaraoke";

    // AES-128 key and IV of the config request, and the secret of its signature.
    public static final String KEY = "k4r4ok3Tag4log16";
    /**
     * CryptoUtils uses KEY and IV as UTF-8 bytes, so each must encode to exactly 16 bytes, as
     * AES-128 and the CBC IV need.
     */
    public static final String IV = "1v5ingKaraoke016";
    /**
     * RequestSigner appends this to the signed text but does not put it into the request.
     */
    public static final String SECRET = "s1ng-k4r4ok3-s3cr3t";
}
