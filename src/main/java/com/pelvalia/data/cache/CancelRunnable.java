/*
 * Reports an error for its url to the owning request's source, and does nothing when that source
 * is null.
 */
package com.pelvalia.data.cache;

class CancelRunnable implements Runnable {
  final String url;
  final ImageRequest owner;

  CancelRunnable(ImageRequest request, String url) {
    this.owner = request;
    this.url = url;
  }

  public void run() {
    if (owner.source != null) {
      owner.source.onError(url);
    }
  }
}
