package com.pelvalia.util;

import android.net.Uri;
import android.util.Base64;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Class for using OAuth to connect to URL Resources based on a consumer/provider combination.
 */
public class OAuthSigner {
    private final static String TAG = OAuthSigner.class.getSimpleName();

    private static String currentTimestamp() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    /**
     * This method uses the JCE to provide the crypto algorithm.
     * HMAC computes a Hashed Mac using the SHA1 algorithm.
     */
    private static String computeHmacSha1(String value, String tokenSecret) {
        String result = null;
        // The secret is URI encoded and followed by "&" with an empty token secret, which gives
        // the key form "consumerSecret&".
        tokenSecret = Uri.encode(tokenSecret) + "&";
        try {
            // get an hmac_sha1 key from the raw key bytes
            SecretKeySpec signingKey = new SecretKeySpec(tokenSecret.getBytes(), "HmacSHA1");

            // get an hmac_sha1 Mac instance and initialize with the signing key
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(value.getBytes());

            // base64-encode the hmac
            result = new String(Base64.encodeToString(rawHmac, Base64.NO_WRAP));

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Keys come out in map order. The TreeMap from buildOAuthParams sorts them, which the
     * signature base needs; a repeated query key gives one pair for each of its sorted values.
     * Values are used as given, so raw query values stay in their encoded form.
     */
    private static String buildParameterString(Map oauthParams) {
        StringBuilder paramString = new StringBuilder();
        for (Object key : oauthParams.keySet()) {
            for (Object value : valuesOf(oauthParams.get(key))) {
                paramString.append(key + "=" + value + "&");
            }
        }
        // Removes the trailing "&". An empty map would throw here, but the five oauth_ entries are
        // always present.
        paramString.deleteCharAt(paramString.length() - 1);
        return paramString.toString();
    }

    private static String buildSignatureBase(HttpHost targetHost, HttpUriRequest request, String paramString) {
        String baseString = request.getMethod() + "&";
        // The scheme is always http and the port is left out, so the request has to be verified
        // against this same base string. The path is decoded and then encoded once as a whole.
        baseString += Uri.encode("http://" + targetHost.getHostName() + Uri.decode(request.getURI().getPath())) + "&"
                + Uri.encode(paramString);
        return baseString;
    }

    private static Map buildOAuthParams(String oAuthConsumerKey) {
        // Sorted by key, so the parameter string is in lexicographic order as the signature
        // requires.
        Map params = new TreeMap();
        params.put("oauth_consumer_key", oAuthConsumerKey);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_version", "1.0");
        params.put("oauth_nonce", generateNonce());
        params.put("oauth_timestamp", currentTimestamp());
        return params;
    }

    public static HttpUriRequest signRequest(HttpHost targetHost, HttpUriRequest request, String oAuthConsumerKey,
            String oAuthConsumerSecret) {
        // Order matters here: query parameters are merged in before the parameter string is built,
        // so they are signed. A query key called oauth_* replaces the generated value.
        final Map oauthParams = buildOAuthParams(oAuthConsumerKey);
        parseRawQueryIntoMap(request, oauthParams);
        String paramString = buildParameterString(oauthParams);
        String baseString = buildSignatureBase(targetHost, request, paramString);
        String oAuthSignature = computeHmacSha1(baseString, oAuthConsumerSecret);
        return buildSignedRequest(request, oauthParams, oAuthSignature);
    }

    private static HttpUriRequest buildSignedRequest(HttpUriRequest request, Map oauthParams,
            String oAuthSignatureValue) {
        HttpUriRequest newRequest;
        Uri.Builder newUriBuilder = new Uri.Builder();
        // Only the path is kept. The scheme, host and original query are dropped, and the new URI
        // is relative to the HttpHost given to the client.
        newUriBuilder.path(request.getURI().getPath()); // Clears prior
                                                      // query parameters

        for (Object param : oauthParams.keySet()) {
            for (Object value : valuesOf(oauthParams.get(param))) {
                // Values are decoded here, and appendQueryParameter encodes them again.
                newUriBuilder.appendQueryParameter(Uri.decode((String) param), Uri.decode((String) value));
            }
        }
        Header[] oldHeaders = request.getAllHeaders();
        newUriBuilder.appendQueryParameter("oauth_signature", oAuthSignatureValue);

        if (request.getMethod().equals("GET")) {
            newRequest = new HttpGet(newUriBuilder.build().toString());
            if (oldHeaders != null && oldHeaders.length > 0) {
                newRequest.setHeaders(oldHeaders);
            }
        } else if (request.getMethod().equals("POST")) {
            final HttpPost postRequest = new HttpPost(newUriBuilder.build().toString());
            newRequest = postRequest;
            // Assumes that every POST is an HttpPost, so another POST type throws
            // ClassCastException.
            postRequest.setEntity(((HttpPost) request).getEntity());

            if (oldHeaders != null && oldHeaders.length > 0) {
                postRequest.setHeaders(oldHeaders);
            }
        } else {
            throw new UnsupportedOperationException("We only support GET and POST, this request is a " + request.getMethod());
        }
        return newRequest;

    }

    private static void parseRawQueryIntoMap(HttpUriRequest request, Map oAuthParams) {
        URI originalURI = request.getURI();
        if (originalURI.getRawQuery() != null) {
            String[] entries = originalURI.getRawQuery().split("&");
            for (String entry : entries) {
                // The limit of 2 keeps any later "=" inside the value. A key without "=" maps to
                // an empty value.
                String[] keyValuePair = entry.split("=", 2);
                if (keyValuePair.length == 2) {
                    addQueryValue(oAuthParams, keyValuePair[0], keyValuePair[1]);
                } else {
                    // A parameter without a value gets an empty one.
                    addQueryValue(oAuthParams, keyValuePair[0], "");

                }
            }
        }
    }

    /**
     * Query values are kept in a sorted list per key, so a key given more than once keeps all of
     * its values. A list replaces a generated oauth_ value of the same key.
     */
    private static void addQueryValue(Map oAuthParams, String key, String value) {
        List values = oAuthParams.get(key) instanceof List ? (List) oAuthParams.get(key) : new ArrayList();
        values.add(value);
        Collections.sort(values);
        oAuthParams.put(key, values);
    }

    private static List valuesOf(Object value) {
        return value instanceof List ? (List) value : Collections.singletonList(value);
    }

    private static String generateNonce() {
        // A random UUID in upper case, so each request gets a new nonce.
        return UUID.randomUUID().toString().toUpperCase();
    }
}
