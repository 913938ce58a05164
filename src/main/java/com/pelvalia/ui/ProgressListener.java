/*
 * Callback that receives an integer progress value.
 */
package com.pelvalia.ui;

public interface ProgressListener {
    public void onProgress(int progress);
}
