/*
 * Answers a page's request for the device location by asking the user in a dialog. The WebView
 * calls onGeolocationPermissionsShowPrompt with the requesting origin and a callback. The method
 * builds one PromptListener for that pair and attaches it as the OK handler, the Cancel handler
 * and the cancel listener. The page therefore gets one answer however the dialog closes.
 */
package com.pelvalia.player.rendering.renderable;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.pelvalia.player.R;

class GeolocationChromeClient extends WebChromeClient
{
  final WebRenderable renderable;

  GeolocationChromeClient(WebRenderable renderable)
  {
    super();
    this.renderable = renderable;
  }

  /*
   * Passes the user's answer on to the page: OK allows it the location, Cancel
   * and back refuse it.
   */
  private static class PromptListener implements
      DialogInterface.OnClickListener, DialogInterface.OnCancelListener
  {
    final String origin;
    final GeolocationPermissions.Callback callback;

    PromptListener(String origin, GeolocationPermissions.Callback callback)
    {
      this.origin = origin;
      this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      // The final false means the answer is not retained, so the page is asked again on its next
      // request.
      callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
      callback.invoke(origin, false, false);
    }
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(String origin,
                                                 GeolocationPermissions.Callback callback)
  {
    // The user decides whether the page may know where the device is.
    Context context = renderable.webView.getContext();
    PromptListener listener = new PromptListener(origin, callback);
    new AlertDialog.Builder(context)
        .setMessage(context.getString(R.string.geolocation_prompt, origin))
        .setPositiveButton(R.string.ok, listener)
        .setNegativeButton(R.string.cancel, listener)
        .setOnCancelListener(listener)
        .show();
  }

}
