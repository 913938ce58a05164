package com.pelvalia.util;

/**
 * Simple stopwatch for gathering running time information.
 * 
 */
public class Stopwatch extends LabeledValue {

    /**
     * Stopwatch usage is not thread-safe.
     */
    private long startTime = System.currentTimeMillis();

    public long elapsedMillis;

    public void stop() {
        elapsedMillis = System.currentTimeMillis() - startTime;
    }

    @Override
    public String toString() {
        return label + ": " + elapsedMillis + " ms";
    }
}
