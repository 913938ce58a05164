package com.pelvalia.data.cache;

/**
 * Helper {@linkplain Runnable} that delivers the result of a request to its callback.
 */
class DeliverResultRunnable implements Runnable {
  
  final String key;
  final ImageRequest owner;
  final Object result;

  DeliverResultRunnable(ImageRequest owner, String key, Object result) {
    this.owner = owner;
    this.key = key;
    this.result = result;
  }

  /**
   * owner.source must be set before this runs, or run fails with NullPointerException.
   */
  public void run() {
    owner.source.onResult(key, result);
  }
}
