/*
 * Posts a share as a multipart HTTPS request to the configured server and maps the outcome to a
 * ShareResult. Optional ShareContent fields become form parts only when they are set, and cookies
 * from cookieSource are attached as headers. Failures return error codes instead of throwing: -10
 * when there is no network, -5 for unparseable JSON, -1 for an HTTP error response and -2 for
 * other I/O errors.
 */
package com.pelvalia.share;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.ClassTags;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.HttpClientHelper;
import com.pelvalia.util.LocaleParams;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareApi {
  public static final String TAG = ClassTags.getLogTag(ShareApi.class);

  public static ShareResult sendShare(final String shareType, final String service, final ShareContent shareContent) {
    try {
      if (!AppEnvironment.requireInstance().isNetworkConnected()) {
        return new ShareResult(-10);
      }
      final Uri.Builder builder = new Uri.Builder();
      // The builder gets no scheme or host, so shareUrl is only the path plus the locale query
      // parameters; the host comes from the HttpHost below.
      builder.path("/api/social/share/" + shareContent.shareId + "/");
      LocaleParams.getInstance().appendDefaultParams(builder);
      final String shareUrl = builder.build().toString();
      MultipartEntity entity = new MultipartEntity();
      if (!TextUtils.isEmpty(shareContent.screenshotPath)) {
        File image = new File(shareContent.screenshotPath);
        // A missing file is skipped rather than failing the share.
        if (image.exists()) {
          entity.addPart("screenshot", new FileBody(image, "image/jpeg"));
        }
      }
      if (!TextUtils.isEmpty(service)) {
        entity.addPart("services", new StringBody(service));
      }

      final HttpPost httpPost = new HttpPost(shareUrl);
      entity.addPart("share_type", new StringBody(shareType));

      if (shareContent.message != null) {
        entity.addPart("message", new StringBody(shareContent.message));
      }
      if (shareContent.location != null) {
        // Coordinates are narrowed to float before formatting, so they are sent with fewer digits
        // than the double values hold.
        entity.addPart("lat", new StringBody(String.valueOf((float)shareContent.location.getLatitude())));
        entity.addPart("lon", new StringBody(String.valueOf((float)shareContent.location.getLongitude())));
      }
      if (shareContent.locationName != null) {
        entity.addPart("location_name", new StringBody(shareContent.locationName));
      }
      if (shareContent.title != null) {
        entity.addPart("title", new StringBody(shareContent.title));
      }
      if (shareContent.description != null) {
        entity.addPart("description", new StringBody(shareContent.description));
      }
      if (shareContent.icon != null) {
        entity.addPart("icon", new StringBody(shareContent.icon));
      }
      if (shareContent.link != null) {
        entity.addPart("link", new StringBody(shareContent.link));
      }

      httpPost.setEntity(entity);
      if (shareContent.cookieSource != null) {
        String cookie = CookieHelper.getInstance().getCookie(shareContent.cookieSource);
        if (cookie != null && !cookie.isEmpty()) {
          // The same cookie string goes out in both a custom header and the standard Cookie
          // header.
          httpPost.setHeader("X-Layar-Dev-Cookies", cookie);
          httpPost.addHeader("Cookie", cookie);
        }
      }
      // Port 443 and https are fixed; only the host name comes from the player config.
      final HttpHost httpHost = new HttpHost(PlayerConfig.getInstance().getServerHost(), 443, "https");
      final HttpResponse response = HttpClientHelper.execute(httpHost, httpPost);
      String data = HttpClientHelper.readBody(shareUrl, response);
      JSONObject jsonData = new JSONObject(data);
      return ShareResult.fromJson(jsonData);
    } catch (JSONException je){
      return new ShareResult(-5);
    } catch (HttpResponseException e) {
      // HttpResponseException extends IOException, so this catch has to come before the
      // IOException one, or -1 would never be returned.
      return new ShareResult(-1);
    } catch (IOException e) {
      return new ShareResult(-2);
    }
  }
}
