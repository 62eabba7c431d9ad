/*
 * Builds the JSON text of the config request. The digest covers the same five values, so the
 * server can check it with the same secret.
 */
package com.gardetro.singkaraokelovetagalog.util;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Builds the config request: the five values and "sign", the hex SHA-256 of the values in this
 * order followed by the secret.
 */
public class RequestSigner {

    public static String buildRequest(String timestamp, String packageName, String config, String country, int savedVersion) throws Exception {
        // Plain joining with no separators. savedVersion is written in decimal, so version 3 adds
        // "3".
        String signed = timestamp + packageName + config + country + savedVersion + AppConstants.SECRET;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(signed.getBytes("UTF-8"));
        JSONObject request = new JSONObject();
        request.put("timestamp", timestamp);
        request.put("package", packageName);
        request.put("config", config);
        request.put("country", country);
        request.put("version", savedVersion);
        // BigInteger with signum 1 reads the digest as unsigned. %064x pads it to 64 hex digits
        // and keeps the leading zeros that BigInteger.toString would drop.
        request.put("sign", String.format("%064x", new BigInteger(1, digest)));
        return request.toString();
    }
}
