package com.pelvalia.data.cache;

class DeliverErrorRunnable implements Runnable {
  final String url;
  final ImageRequest owner;

  DeliverErrorRunnable(ImageRequest request, String url) {
    this.owner = request;
    this.url = url;
  }

  public void run() {
    // Skips the call when the request has no callback.
    if (owner.source != null) {
      owner.source.onError(url);
    }
  }
}
