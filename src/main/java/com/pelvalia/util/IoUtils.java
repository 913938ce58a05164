/*
 * Stream helpers. copyStream pumps bytes from in to out in 4096-byte chunks until end of stream
 * and returns the count, leaving both streams open. closeQuietly closes any Closeable, skips null,
 * and logs instead of throwing on failure.
 */
package com.pelvalia.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    private static final String TAG = "IOUtilities";
    private static final int IO_BUFFER_SIZE = 4096;

    public static long copyStream(final InputStream in, final OutputStream out)
        throws IOException {

        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        long total = 0;
        while ( (read = in.read(b) ) != -1) {
            out.write(b, 0, read);
            // The total is a long so copies larger than 2 GB do not overflow.
            total += read;
        }
        return total;
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException e) {
            Log.e(TAG, "Could not close stream", e);
        }
    }
}
