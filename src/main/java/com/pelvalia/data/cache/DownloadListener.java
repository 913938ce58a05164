/*
 * Callbacks for a download's start, percentage progress, result code with path, and cancel.
 */
package com.pelvalia.data.cache;

public interface DownloadListener {
  
  void onStart();
  void onProgress(int percentage);
  void onComplete(int errorCode, String path);
  void onCancel();
  
}
