/*
 * Downloads one URL into a named file under a directory on a background thread, reporting to a
 * DownloadListener. downloadFile returns -4 without network, -2 when external storage is not
 * mounted, -3 when a file of the same length already exists, -1 on any exception and 0 otherwise,
 * cancellation included. onPreExecute sends onStart, published percentages reach onProgress, and
 * onPostExecute passes the code and downloadedPath to onComplete; after a cancel, onCancelled
 * sends onCancel and deletes the partial file.
 */
package com.pelvalia.data.cache;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvalia.util.AppEnvironment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {

  private String directory;
  private String fileName;
  private String url;
  /**
   * Null until a target file is chosen; reported with the result and used to delete a partial
   * file.
   */
  private String downloadedPath;
  private DownloadListener listener;

  public DownloadTask(DownloadListener downloadListener, String url, String fileName,
          String directory) {
    this.listener = downloadListener;
    this.url = url;
    this.fileName = fileName;
    this.directory = directory;
  }
  
  private void deletePartialFile() {
    if (!TextUtils.isEmpty(downloadedPath)) {
      File partialFile = new File(downloadedPath);
    
      if (partialFile.exists()) {
        partialFile.delete();
      }
    }
    
  }

  /**
   * The params are ignored, because url, fileName and directory come from the constructor.
   */
  protected Integer downloadFile(String... params) {
    try {
      if (!AppEnvironment.requireInstance().isNetworkConnected()) {
        return -4;
      }
        
      if (!FileCache.isExternalStorageMounted()) {
        return -2;
      }
      URL downloadURL = new URL(url);
      HttpURLConnection httpUrlConnection = (HttpURLConnection) downloadURL.openConnection();
      httpUrlConnection.setRequestMethod("GET");
      httpUrlConnection.connect();

      int contentLength = httpUrlConnection.getContentLength();
      File download = null;
      File directoryFile = new File(directory);
      if (!directoryFile.exists()) {
        directoryFile.mkdirs();
      }
      download = new File(directoryFile.getAbsolutePath(), fileName);
      // A missing file is created, an existing one whose size matches Content-Length is reused
      // with -3, and otherwise the body goes to a numbered copy; an unknown length of -1 never
      // matches.
      if (!download.exists()) {
        download.createNewFile();
      } else if (contentLength == download.length()) {
        downloadedPath = download.getAbsolutePath();
        return -3;
      } else {
        // Tries numbers from 2 upward before the last dot, so with map.zip and map(2).zip present
        // it picks map(3).zip.
        String name = download.getAbsolutePath();
        File duplicated = new File(name);
        int i = 2;
        while (duplicated.exists()) {
          if (name.lastIndexOf(".") != -1) {
            duplicated = new File(name.substring(0, name.lastIndexOf(".")) + "(" + i + ")"
                    + name.substring(name.lastIndexOf("."), name.length()));
          } else {
            duplicated = new File(download.getAbsolutePath() + "(" + i + ")");
          }
          i++;
        }
        duplicated.createNewFile();
        download = duplicated;
      }
      // Recorded before the body is read, so an error or a cancel midway deletes the partial file.
      downloadedPath = download.getAbsolutePath();
      FileOutputStream fileOutput = new FileOutputStream(download);
      BufferedInputStream inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());
      byte[] buffer = new byte[1024];
      long total = 0;
      int bufferLength = 0;

      // Cancellation stops reading but still falls through and returns 0; onCancelled deletes the file.
      while ((bufferLength = inputStream.read(buffer)) != -1 && !isCancelled()) {
        // The percentage uses long arithmetic to avoid int overflow; 512 of 2048 bytes publishes
        // 25.
        total += bufferLength;
        // Content-Length is -1 when the header is unknown; then no percentage is published.
        if (contentLength > 0)
          publishProgress((int) (total * 100L / contentLength));
        fileOutput.write(buffer, 0, bufferLength);
      }

      try {
        fileOutput.flush();
        fileOutput.close();
        inputStream.close();
      } catch (Exception e) {}
    } catch (Exception e) {
      // Any exception, such as a bad URL or a read failure, maps to -1.
      return -1;
    }
    return 0;
  }
  
  public void setListener(DownloadListener listener) {
    this.listener = listener;
  }

  /**
   * Only -1 deletes the file; -3 reports the existing file's path, while -4 and -2 report a null
   * path because no file was chosen.
   */
  protected void handleResult(Integer result) {
    switch (result) {
      case -1:
        deletePartialFile();
        break;
      default:
        break;
    }
    if (listener != null) {
      listener.onComplete(result, downloadedPath);
    }
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    onProgressValue(values);
  }
  
  protected void onProgressValue(Integer... values) {
    if (listener != null) {
      // Only the first published value is used.
      listener.onProgress(values[0]);
    }
  }
  
  @Override
  protected Integer doInBackground(String... params) {
    return downloadFile(params);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (listener != null) {
      listener.onStart();
    }
  }

  @Override
  protected void onPostExecute(Integer result) {
    handleResult(result);
  }

  @Override
  protected void onCancelled() {
    // Once the task is cancelled, AsyncTask calls this instead of onPostExecute, so onComplete is
    // not sent.
    super.onCancelled();
    if (listener != null) {
      listener.onCancel();
    }
    // Deletes only when a path was recorded, meaning a file had been opened for the body.
    deletePartialFile();
  }

}
