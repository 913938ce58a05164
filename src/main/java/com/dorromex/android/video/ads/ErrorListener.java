package com.dorromex.android.video.ads;

/** A simple interface for reporting errors in retrieving content. */
interface ErrorListener {
  // Implement to report errors. Not meant to be used for flow-control.
  void error(Exception e);
}
