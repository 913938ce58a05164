package com.pelvalia.data;

import com.pelvalia.util.ClassTags;

/**
 * Plain holder of three text values; all fields start null until set by the caller.
 */
public class ContentRecord {

  public String primary;

  public String secondary;

  public String tertiary;

  private static final String TAG = ClassTags.getLogTag(ContentRecord.class);

}
