package com.talbemex.resolver;

import android.util.Base64;

/**
 * Base64 encoding for the request signatures, handing on to android.util.Base64
 */
class HomeBrewBase64 {

    /**
     * Lets callers in this package pass the flag without importing android.util.Base64; NO_WRAP
     * leaves out line breaks.
     */
    static final int NO_WRAP = Base64.NO_WRAP;

    static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
