/*
 * Runnable that clears the shared in-memory bitmap cache through its CacheManager.
 */
package com.pelvalia.data.cache;

class CleanupTask implements Runnable {
    final CacheManager manager;

    CleanupTask(CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.trimMemory();
    }
}
