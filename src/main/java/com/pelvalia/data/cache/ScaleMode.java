/*
 * Decode and placeholder scaling choices passed from ImageLoader through CacheManager.load.
 */
package com.pelvalia.data.cache;

public enum ScaleMode {
    NONE, RESIZE, RESIZE_100
}
