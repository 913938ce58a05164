package com.pelvalia.player.rendering.renderable;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches the page with jsoup off the UI thread and copies cookies both ways between jsoup and the
 * WebView store. It makes the viewport use device dpi and hands the HTML to the WebView on the UI
 * thread.
 */
class HtmlLoadTask extends AsyncTask
{
  final WebRenderable renderable;
  private String url;
  private String baseUrl;

  HtmlLoadTask(WebRenderable renderable)
  {
    super();
    this.renderable = renderable;
  }

  /**
   * args[0] is the URL. Returns null when the load fails, and display() then shows nothing.
   */
  protected String loadHtml(String... args)
  {
    url = args[0];

    try
    {
      Connection con = Jsoup.connect(url);
      CookieManager manager = CookieManager.getInstance();

      // Copy all cookies from the webViewCookies for the given url to the
      // connection object
      String headerCookie = manager.getCookie(url);
      if (headerCookie != null && !"".equals(headerCookie))
      {
        String[] cookieArr = headerCookie.split("; ");
        for (String cookie : cookieArr)
        {
          String[] nameValue = cookie.split("=");
          // Only plain name=value pairs are copied. "a=b=c" splits into 3 parts and a bare "a"
          // into 1, so both are skipped.
          if (nameValue.length == 2)
          {
            con.cookie(nameValue[0], nameValue[1]);
          }
        }
      }

      // Get the page and remember the base url that we ended up with (after
      // redirects).
      Document doc = con.get();
      // Relative links in the page resolve against this base URL in display().
      baseUrl = doc.baseUri();

      // Add the cookies from the response to the webViewCookies
      Map<String, String> responseCookies = con.response().cookies();
      if (responseCookies != null && responseCookies.size() > 0)
      {
        // Move cookies from the jsoup request to the Android WebKit cookie store.
        Iterator<Entry<String, String>> it = responseCookies.entrySet().iterator();
        while (it.hasNext())
        {
          Entry<String,String> pairs = it.next();
          // Response cookies are stored under the requested URL, not under the base URL reached
          // after redirects.
          manager.setCookie(url, pairs.getKey() + "=" + pairs.getValue());
        }
        CookieSyncManager.getInstance().sync();
      }

      Element head = doc.head();
      if(head != null)
      {
        // See if we can find a viewport
        Elements viewports = head.getElementsByAttributeValue("name", "viewport");
        Element viewport = null;
        // If several meta viewports exist, the last one is used.
        for (int i = 0; i < viewports.size(); i++)
        {
          if ("meta".equals(viewports.get(i).tagName()))
          {
            viewport = viewports.get(i);
          }
        }

        // We have a viewport, try to update it.
        if (viewport != null)
        {
          final String content = viewport.attr("content");
          if (content != null && !content.contains("target-densitydpi"))
          {
            // "width=320" becomes "width=320, target-densitydpi=device-dpi". A viewport that
            // already names target-densitydpi is left alone.
            viewport.attr("content", content + ", target-densitydpi=device-dpi");
          }
        }
        // if no viewport, add one
        else
        {
          head.prepend("<meta name='viewport' content='target-densitydpi=device-dpi' />");
        }
      }
      return doc.html();
    }
    catch (IllegalArgumentException ex)
    {
      Log.e(WebRenderable.TAG, "Failed to load data", ex);
    }
    catch (IOException ex)
    {
      Log.e(WebRenderable.TAG, "Failed to load data", ex);
    }
    return null;
  }

  protected void display(String html)
  {
    if (html != null && renderable.webView != null)
    {
      renderable.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", url);
    }
    // Cleared whether or not anything was shown, so destroy() no longer cancels a finished task.
    renderable.loadTask = null;
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return(loadHtml((String[])params));
  }

  @Override
  protected void onPostExecute(Object result)
  {
    display((String)result);
  }
}
