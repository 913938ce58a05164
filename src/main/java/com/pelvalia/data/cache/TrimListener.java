package com.pelvalia.data.cache;

/**
 * Reports the outcome of FileCache.trim.
 */
interface TrimListener {
    /**
     * Sizes are in bytes; clearedSize is 0 when nothing had to be deleted.
     */
    public void onTrimmed(long usedSize, long maxSize, long clearedSize);

    public void onUnavailable();
}
