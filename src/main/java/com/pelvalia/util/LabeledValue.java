package com.pelvalia.util;

public class LabeledValue {
    /**
     * The label to include in the log output.
     */
    public String label;
}
