package com.pelvalia.player.rendering.renderable;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvalia.AudioActivity;
import com.pelvalia.VideoActivity;
import com.pelvalia.WebActivity;
import com.pelvalia.util.DeviceQuirks;

/**
 * Every link is taken over and the method always returns true, so this WebView never navigates
 * away from its own page.
 */
class PageWebViewClient extends WebViewClient
{
  final WebRenderable renderable;

  PageWebViewClient(WebRenderable renderable)
  {
    super();
    this.renderable = renderable;
  }

  @Override
  public void onPageFinished(WebView view, String url)
  {
    // Rendering of the renderable waits for this flag (see preRender).
    renderable.pageLoaded = true;

    // Flush the cookie store so the new cookies are stored persistently
    CookieSyncManager.getInstance().sync();

    // Ask the UI to redraw on devices that need it.
    if (DeviceQuirks.isBeforeHoneycomb)
    {
      // The redraw broadcast is sent only on releases before Honeycomb.
      view.getContext().sendBroadcast(new Intent("com.pelvalia.redraw_ui"));
    }
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Open web page in embedded video player activity
    if (url.startsWith("video://"))
    {
      url = url.replaceFirst("video://", "http://");
      Intent intent = new Intent(view.getContext(), VideoActivity.class);
      intent.setData(Uri.parse(url));
      view.getContext().startActivity(intent);
      return(true);
    }

    // Open web page in embedded audio player activity
    if (url.startsWith("audio://"))
    {
      url = url.replaceFirst("audio://", "http://");
      Intent intent = new Intent(view.getContext(), AudioActivity.class);
      intent.setData(Uri.parse(url));
      view.getContext().startActivity(intent);
      return(true);
    }

    // Open URL specified layar://
    if (url.startsWith("http://m.player.example/open/") || url.startsWith("layar://"))
    {
      Uri uri = Uri.parse(url.replace("http://m.player.example/open/", "layar://"));
      Intent intent = new Intent();
      intent.setData(uri);
      view.getContext().startActivity(intent);
      return(true);
    }

    // Open any other web page in the WebActivity
    Intent intent = new Intent(view.getContext(), WebActivity.class);
    // WebActivity reads the address from the "UrlToOpen" extra, not from the intent data.
    intent.putExtra("UrlToOpen", url);
    view.getContext().startActivity(intent);

    return(true);
  }
}
