/*
 * Stand-in for the Codia string-encoding library (com.alirezaashrafi.library), which no package
 * registry serves. Written from the app's callers (Login, EcomAdmLogin, facebook_login, AdmMeta):
 * they build it with a key and encode login parameters for the portal, which decodes them with the
 * same key. Only the members the app calls are here.
 *
 * Algorithm of encode(text), so the portal stand-in can reverse it:
 *   1. k = key as UTF-8 bytes (a null key counts as ""); d = text as UTF-8 bytes (null counts as "").
 *   2. d[i] = d[i] XOR k[i mod k.length] for every i (an empty key leaves d unchanged).
 *   3. The result is d in URL-safe Base64 (alphabet A-Z a-z 0-9 '-' '_'), without '=' padding and
 *      without line breaks, so it stays unchanged in a query string whether or not the caller
 *      URL-encodes it (Login and EcomAdmLogin send "sis" without URLEncoder).
 * Decoding: URL-safe Base64 decode (padding optional), XOR with the key cycled the same way, UTF-8.
 */
package com.alirezaashrafi.library;

import android.util.Base64;

import java.nio.charset.Charset;

public class Codia {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] key;

    public Codia(String key) {
        this.key = (key == null ? "" : key).getBytes(UTF8);
    }

    public String encode(String text) {
        byte[] data = (text == null ? "" : text).getBytes(UTF8);
        if (key.length > 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ key[i % key.length]);
            }
        }
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
