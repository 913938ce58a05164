/*
 * Queries the CPU count natively; the library loads at class initialization.
 */
package com.pelvalia.util;

public class NativeUtil {

    static {
        System.loadLibrary("NativeUtil");
    }
    
    public native static int getCpuCount();

}
