package com.pelvalia.data.cache;

class LoadRunnable implements Runnable {
  final String url;
  final ImageRequest owner;
  
  LoadRunnable(ImageRequest request, String url) {
    this.owner = request;
    this.url = url;
  }
  
  public void run() {
    // Reports a failure for the url, whose file was not found.
    owner.onFailure(url);
  } 
}
