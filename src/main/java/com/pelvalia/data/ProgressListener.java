package com.pelvalia.data;

/**
 * Interface to be implemented by objects that want to receive progress updates
 * for long-running tasks.
 */
public interface ProgressListener {

  /**
   * current and max are in the same unit; max is the total that current counts toward.
   */
  void onProgress(long current, long max);
  
}
