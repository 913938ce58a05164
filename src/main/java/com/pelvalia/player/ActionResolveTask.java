/*
 * Resolves an ASYNC action off the UI thread by sending the action's GET or POST and returning the
 * body of a 200 or 302 response. On the UI thread it then follows any redirect Location through
 * the owning ActionHandler and shows the body as a toast. A progress dialog is opened in
 * onPreExecute and closed in onPostExecute. The redirect target is stored in a field during
 * doInBackground and read back in onPostExecute.
 */
package com.pelvalia.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvalia.data.Action;
import com.pelvalia.data.HttpMethod;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.HttpClientHelper;
import com.pelvalia.util.LocaleParams;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * This task does the REST call for an action in the background.
 *
 */
class ActionResolveTask extends AsyncTask<Void, Void, String> {
    final ActionHandler owner;
    private final Layer20 layer;
    private final Action action;
    private final Activity activity;
    /**
     * Stays null unless a 302 response carries a location header.
     */
    private String redirectUrl = null;
    private Dialog progressDialog;

    public ActionResolveTask(ActionHandler owner, final Layer20 layer, final Action action, final Activity activity) {
        this.owner = owner;
        this.layer = layer;
        this.action = action;
        this.activity = activity;
    }

    /**
     * Any dialog already open is closed first. The message is the action's own activity message,
     * or the default text when that is empty.
     */
    private Dialog showProgress() {
        dismissProgress();
        String message = null;
        if (!TextUtils.isEmpty(action.getActivityMessage())) {
            message = action.getActivityMessage();
        } else {
            message = activity.getString(R.string.progress_processing);
        }
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private static boolean isPoiDomainHost(final String poiDomainUrl, final String host) {
        if (host == null) {
            return false;
        }
        String domainHost = Uri.parse(poiDomainUrl).getHost();
        if (domainHost == null) {
            domainHost = poiDomainUrl;
        }
        return host.equalsIgnoreCase(domainHost);
    }

    @Override
    protected String doInBackground(final Void... params) {
        try {
            // When offline, this returns null, so no redirect is followed and no toast is shown.
            if (!AppEnvironment.requireInstance().isNetworkConnected()) {
                return null;
            }
            final Uri uri = Uri.parse(action.getUri());

            HttpGet get = null;
            HttpPost post = null;

            HttpUriRequest request;
            // GET puts the parameters in the query string. Any other method is sent as POST with
            // the parameters added by LocaleParams.
            if (action.getMethod() == HttpMethod.GET) {
                String url = LocaleParams.getInstance().buildUrl(action.getUri(), action.getParams());
                get = new HttpGet(url);
                request = get;
            } else {
                post = new HttpPost(action.getUri());
                request = LocaleParams.getInstance().addParams(post, action.getParams());
            }
            // The layer's cookies are sent only to the layer's own POI host.
            if (layer.getPoiDomainUrl() != null
                    && isPoiDomainHost(layer.getPoiDomainUrl(), uri.getHost())) {
                // Send the stored cookies for the layer's POI domain, if any,
                // when the action points to that domain.
                String cookie = CookieHelper.getInstance().getCookie(layer.getPoiDomainUrl());
                if (cookie != null && cookie.length() > 0) {
                    // The same cookie value goes out both in the custom header and in the standard
                    // Cookie header.
                    request.setHeader("X-Layar-Dev-Cookies", cookie);
                    request.addHeader("Cookie", cookie);
                }
            }
            // The URI's scheme and port are carried over (-1 is the scheme's default port).
            HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            final HttpResponse response = HttpClientHelper.execute(host, request);

            String resource = null;

            // Statuses 200 and 302 return a body. For any other status, the entity is consumed and
            // null is returned.
            int statusCode = response.getStatusLine().getStatusCode();
            switch (statusCode) {
                case 200:
                    try {
                        resource = HttpClientHelper.readBody(uri.toString(), response);
                    } catch (IllegalStateException e) {
                    }
                    break;

                case 302:
                    try {
                        Header location = response.getFirstHeader("location");
                        if (location != null)
                            redirectUrl = location.getValue();
                        // Only the 302 body is trimmed.
                        resource = HttpClientHelper.readBody(uri.toString(), response).trim();
                    } catch (IllegalStateException e) {
                    }
                    break;

                default:
                    // Consuming the entity lets the HttpClient connection be released even though
                    // no body is returned.
                    response.getEntity().consumeContent();
                    break;
            }
            return resource;
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is opened on the UI thread before doInBackground runs.
        progressDialog = showProgress();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (redirectUrl != null) {
            if (redirectUrl.startsWith("layar://") || redirectUrl.startsWith("layarshare")) {
                owner.handleLayarUri(Uri.parse(redirectUrl));
            } else {
                String url = LocaleParams.getInstance().buildUrl(redirectUrl, action.getParams());
                owner.launchWebAction(layer, url, action);
            }
        }

        // The dialog closes after any redirect has been launched.
        dismissProgress();
        // A non-empty body is shown as the result, so a 200 response with body "Saved" shows a
        // toast "Saved".
        if (!TextUtils.isEmpty(s)) {
           Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
        }
    }
}
