package com.pelvalia.data.cache;

class RetryLoadRunnable implements Runnable {
  final String url;
  final ImageRequest owner;
  
  RetryLoadRunnable(ImageRequest request, String url) {
    this.owner = request;
    this.url = url;
  }

  @Override
  public void run() {
    // Reports a failure for the url, whose file could not be read.
    owner.onFailure(url);
  }
}
