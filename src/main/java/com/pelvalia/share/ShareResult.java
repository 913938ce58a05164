/*
 * Share outcome holding either a numeric error code, as ShareApi uses for failures, or the
 * server's JSON reply.
 */
package com.pelvalia.share;

import com.pelvalia.request.Response;

import org.json.JSONObject;

public class ShareResult extends Response {
  public ShareResult(int errorCode) {
    super(errorCode);
  }

  public ShareResult(JSONObject json) {
    super(json);
  }

  public static ShareResult fromJson(JSONObject json) {
    return new ShareResult(json);
  }
}
