package com.pelvalia.data.cache;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Helpers for reading data URIs.
 *
 */
public class DataUri {

  private static final String TAG = DataUri.class.getSimpleName();
  
  /**
   * @return true if a URI has a data scheme, or false otherwise
   */
  public static boolean isDataUri(String uri) {
    // Case-sensitive and throws on null.
    return uri.startsWith("data:");
  }

  /**
   * @return the decoded data, or null if it could not be decoded
   */
  public static byte[] decodeDataUri(String dataUri) {
    int commaIndex = dataUri.indexOf(',');
    byte[] data = null;
    
    // A comma at index 0 or no comma at all gives null. The code assumes the string starts with
    // "data:", since it skips five characters.
    if (commaIndex > 0) {
      String mimeType = dataUri.substring(5, commaIndex); // "data:".length() == 5
      String uriData = dataUri.substring(commaIndex + 1);
      
      if (mimeType.contains("base64")) {
        // Base64.decode throws IllegalArgumentException on bad input, and that exception is not
        // caught here.
        data = Base64.decode(uriData, Base64.DEFAULT);
      } else {
        try {
          // getBytes() uses the platform charset, not the UTF-8 used to decode.
          data = URLDecoder.decode(uriData, "utf-8").getBytes();
        } catch (UnsupportedEncodingException e) {
          Log.e(TAG, "Failed to decode data URI", e);
        }
      }
    }

    return data;
  }

  /**
   * @return a stream that can be used to read the data in the data URI, or null if it
   *         could not be read.
   */
  public static InputStream openDataUriStream(String dataUri) {
    byte[] data = decodeDataUri(dataUri);
    return (data != null) ? new ByteArrayInputStream(data) : null;
  }

}
