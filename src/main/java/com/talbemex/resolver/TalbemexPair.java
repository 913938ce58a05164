/*
 * Holds two values of any types in fields reached directly within the package.
 */
package com.talbemex.resolver;

/**
 * Simple key/value pair.
 */
final class TalbemexPair<K, V> {

    protected K first;
    protected V second;

    protected TalbemexPair(K f, V s) {
        first = f;
        second = s; 
    }
}
