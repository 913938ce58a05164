package com.pelvalia.util;

import java.util.ArrayList;

/**
 * Holds a list of application items.
 */
public class ItemHolder {
    private static final String TAG = ClassTags.getLogTag(ItemHolder.class);
    /**
     * Never read or written in this class.
     */
    private final ArrayList items = new ArrayList();

}
