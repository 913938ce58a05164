package com.pelvalia.player.rendering.renderable;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

class GeolocationChromeClient extends WebChromeClient
{
  final WebRenderable renderable;

  GeolocationChromeClient(WebRenderable renderable)
  {
    super();
    this.renderable = renderable;
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(String origin,
                                                 GeolocationPermissions.Callback callback)
  {
    callback.invoke(origin, true, false);
  }

}
