package com.pelvalia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a web page from the SDK: a link action, a layer's sign-in page or the about page.
 * Extras: "UrlToOpen", "Title", "Referer", "Post" with the "PostData" bundle, and
 * "SendTitleUpdate" to show the page's own title. A page that leads to a layar:// link ends the
 * screen: RESULT_OK with that link as data when the link opens the current layer (the sign-in
 * finished), result 11 with the link to run as an action otherwise.
 */
public class WebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent.getStringExtra("Title") != null) {
            setTitle(intent.getStringExtra("Title"));
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                String layerName = intent.getStringExtra("LayerName");
                boolean sameLayer = "layar".equals(uri.getScheme())
                        && (layerName == null || layerName.equals(uri.getAuthority()));
                setResult(sameLayer ? RESULT_OK : 11, new Intent().setData(uri));
                finish();
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (intent.getBooleanExtra("SendTitleUpdate", false)) {
                    setTitle(title);
                }
            }
        });
        setContentView(webView);

        String url = intent.getStringExtra("UrlToOpen");
        if (intent.getBooleanExtra("Post", false)) {
            Bundle postData = intent.getBundleExtra("PostData");
            Uri.Builder body = new Uri.Builder();
            if (postData != null) {
                for (String key : postData.keySet()) {
                    body.appendQueryParameter(key, postData.getString(key));
                }
            }
            String query = body.build().getEncodedQuery();
            webView.postUrl(url, query != null ? query.getBytes() : new byte[0]);
        } else {
            Map<String, String> headers = new HashMap<String, String>();
            if (intent.getStringExtra("Referer") != null) {
                headers.put("Referer", intent.getStringExtra("Referer"));
            }
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
