package com.veldanix.promotion;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers for PhotoLoader.
 */
public class Utils {

    /**
     * The cache file of a URL, named by the URL's SHA-256, so the same URL always gives the same
     * file and different URLs give different ones.
     */
    public static File getCacheFile(Context context, String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so "%064x" pads back to all 64 hex digits of
            // the 32-byte digest. Signum 1 keeps the value non-negative, so the name never has a
            // minus sign.
            return new File(context.getCacheDir(), String.format("%064x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException ex) {
            // Java platforms are required to provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Copies every byte left in the input to the output; neither stream is closed.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
