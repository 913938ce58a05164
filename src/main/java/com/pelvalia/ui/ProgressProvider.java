/*
 * Source of an integer progress value that ProgressListener callbacks can be added to and removed
 * from.
 */
package com.pelvalia.ui;

public interface ProgressProvider {
    public int getProgress();
    public void addProgressListener(ProgressListener listener);
    public void removeProgressListener(ProgressListener listener);
}
