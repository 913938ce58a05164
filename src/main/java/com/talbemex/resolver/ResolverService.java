package com.talbemex.resolver;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.garrelor.android.momplus.R;
import com.talbemex.reader.Payload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that resolves watermark payloads to their payoffs. Bind to it, get it from the
 * {@link ResolverBinder}, call {@link #init}, set an {@link OnResolvedListener} and call
 * {@link #resolve(Payload)}; each payload ends in one callback on the main thread.
 * <p>
 * It asks the resolver server named by the string resource talbemex_resolver_url with a GET of
 * {@code resolve?name=&type=&data=&signature=}, where the signature is the Base64 HMAC-SHA256 of
 * the query before it under the account key. The server answers with a JSON object whose
 * "PayoffType" is Standard (with "StandardPayoff": Content, Description, ActionToken,
 * ActionType), Rich (with "RichPayoff": ID, Version, Type, Primary, Location of the template zip,
 * Description, Controls, Actions) or Unknown. A taken action is reported with a signed GET of
 * {@code report?name=&token=&signature=}.
 */
public class ResolverService extends Service {

    private static final String TAG = "ResolverService";

    /**
     * Callbacks of a resolve, called on the main thread
     */
    public interface OnResolvedListener {
        /** The payload has a standard payoff */
        public void onResolvedWithPayoff(ResolveResult result);
        /** The payload has a rich payoff whose template is ready */
        public void onResolvedWithRichPayoff(ResolveResult result);
        /** The payload has no active payoff */
        public void onResolvedUnknown(ResolveResult result);
        /** The rich payoff's template could not be fetched */
        public void onTemplateError(ResolveResult result);
        /** Percent of the template downloaded, or -1 if its size is unknown */
        public void onUpdateResolveProgress(float progress);
        /** The payload could not be resolved */
        public void onError(Payload payload);
    }

    /**
     * Binder handed to the clients in their process
     */
    public class ResolverBinder extends Binder {
        public ResolverService getService() {
            return ResolverService.this;
        }
    }

    /**
     * A local binder: getService hands out the service object itself, so it only works for clients
     * in this process.
     */
    private final IBinder mBinder = new ResolverBinder();
    private ResolverServiceHandler mHandler;
    private OnResolvedListener mListener = null;
    private String msName = null;
    private String msKey = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler uses the main looper, so every listener callback runs on the main thread
        // whichever worker sends the message.
        mHandler = new ResolverServiceHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sets the account the requests are made for
     * @param sName account name
     * @param sKey account key, which signs the requests
     * @param bDebug logs the template timings when {@code true}
     */
    public void init(String sName, String sKey, boolean bDebug) {
        // Read later by the worker threads; before init the name is null, URLEncoder.encode
        // throws, and a resolve ends in onError.
        msName = sName;
        msKey = sKey;
        Logger.getInstance().setEnabled(bDebug);
    }

    public void setOnResolvedListener(OnResolvedListener listener) {
        mListener = listener;
    }

    public void removeOnResolvedListener(OnResolvedListener listener) {
        // Clears only when the given listener is the current one, so an older client cannot remove
        // a newer client's listener.
        if (mListener == listener)
            mListener = null;
    }

    OnResolvedListener getOnResolvedListener() {
        return mListener;
    }

    /**
     * Resolves a payload on a worker thread; the result reaches the listener
     * @param payload the payload read from a watermark
     */
    public void resolve(final Payload payload) {
        // Built on the calling thread before the worker starts; the order goes into the signed
        // query, so it stays type then data.
        final List<TalbemexPair<String, String>> params = new ArrayList<TalbemexPair<String, String>>();
        params.add(new TalbemexPair<String, String>("type", Integer.toString(payload.getPayloadType())));
        params.add(new TalbemexPair<String, String>("data", payload.getPayloadDataAsString()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Measured from the worker's start, so thread start-up is not counted.
                long nStart = System.currentTimeMillis();
                ResolveResult result;
                try {
                    String sAnswer = request("resolve", params);
                    result = parseResult(payload, System.currentTimeMillis() - nStart, sAnswer);
                } catch (Exception e) {
                    // A failed request, an error status or an answer that is no resolve result
                    Log.w(TAG, "Could not resolve " + payload + ": " + e);
                    // Every failure, a JSON, enum-name or network error alike, becomes exactly one
                    // onError carrying the payload.
                    mHandler.sendMessage(mHandler.obtainMessage(MessageID.resolverthreadhandler_error_message, payload));
                    return;
                }
                // A rich result gets no callback here; the listener hears of it only through the
                // template messages for its container.
                if (result.getPayoffType() == ResolveResult.PayoffType.Rich)
                    TemplateTools.getTemplate(ResolverService.this, mHandler, new PayoffContainer(result));
                else
                    mHandler.sendMessage(mHandler.obtainMessage(result.getPayoffType() == ResolveResult.PayoffType.Standard
                            ? MessageID.resolverthreadhandler_payoff_message : MessageID.resolverthreadhandler_unknown_message, result));
            }
        }).start();
    }

    /**
     * Reports that the action of a standard payoff was taken, on a worker thread
     * @param sActionToken the payoff's action token
     */
    public void reportAction(String sActionToken) {
        final List<TalbemexPair<String, String>> params = new ArrayList<TalbemexPair<String, String>>();
        // The token is taken on the caller's thread; the answer to the report is never read.
        params.add(new TalbemexPair<String, String>("token", sActionToken));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request("report", params);
                } catch (IOException e) {
                    // A failed report is only logged; the caller is never told.
                    Log.w(TAG, "Could not report an action: " + e);
                }
            }
        }).start();
    }

    /**
     * Sends a request for the account, signed with its key, and returns the answer
     */
    private String request(String sPath, List<TalbemexPair<String, String>> params) throws IOException {
        URL url = new URL(getString(R.string.talbemex_resolver_url) + sPath + "?" + signedQuery(msName, msKey, params));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both waits are capped at 8 s, so a silent server ends in an IOException instead of
        // holding the worker.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        try {
            // Any status but 200 throws, so error bodies are never read or parsed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("The resolver answered " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads to the end of the stream in 4 KB chunks; the body is decoded as UTF-8 whatever
            // charset the server names.
            for (int n = in.read(buf); n != -1; n = in.read(buf))
                answer.write(buf, 0, n);
            return answer.toString("UTF-8");
        } finally {
            // Also runs when the status check throws.
            connection.disconnect();
        }
    }

    /**
     * Returns the query of a request: the account name and the parameters, then the signature of
     * that text
     */
    static String signedQuery(String sName, String sKey, List<TalbemexPair<String, String>> params) throws UnsupportedEncodingException {
        // The name always comes first, then the parameters in list order; the signature covers
        // exactly this text.
        StringBuilder query = new StringBuilder("name=").append(URLEncoder.encode(sName, "UTF-8"));
        for (TalbemexPair<String, String> param : params)
            query.append('&').append(param.first).append('=').append(URLEncoder.encode(param.second, "UTF-8"));
        // Signed over the encoded text, so a change of order or encoding changes the signature.
        String sSignature = TalbemexEncoder.encodeString(query.toString(), sKey, TalbemexEncoder.ALGORITHM_TYPE.SHA256);
        // Encoded again because Base64's '+', '/' and '=' would change meaning in a query; the
        // signature is always the last parameter.
        return query + "&signature=" + URLEncoder.encode(sSignature, "UTF-8");
    }

    /**
     * Reads the server's answer into a resolve result
     * @throws JSONException if the answer is no JSON object or misses a field that its payoff type needs
     * @throws IllegalArgumentException if the payoff or template type is none that is known
     */
    static ResolveResult parseResult(Payload payload, long nResolveTime, String sAnswer) throws JSONException {
        JSONObject joAnswer = new JSONObject(sAnswer);
        // valueOf is case-sensitive and throws IllegalArgumentException for any other name, so
        // "standard" fails the resolve.
        ResolveResult.PayoffType eType = ResolveResult.PayoffType.valueOf(joAnswer.getString("PayoffType"));
        StandardPayoff standardPayoff = null;
        RichPayoff richPayoff = null;
        // An Unknown answer needs no further field.
        if (eType == ResolveResult.PayoffType.Standard) {
            JSONObject jo = joAnswer.getJSONObject("StandardPayoff");
            // Missing fields become null rather than failing the resolve.
            standardPayoff = new StandardPayoff(jo.optString("Content", null), jo.optString("Description", null),
                    jo.optString("ActionToken", null), jo.optString("ActionType", null));
        } else if (eType == ResolveResult.PayoffType.Rich) {
            JSONObject jo = joAnswer.getJSONObject("RichPayoff");
            // ID, Version, Type and Location must be present or getString throws; Primary defaults
            // to true. Missing Controls or Actions become the text "null", as String.valueOf(null)
            // gives "null".
            richPayoff = new RichPayoff(new Payoff(), jo.getString("ID"), jo.getString("Version"),
                    RichPayoff.TemplateType.valueOf(jo.getString("Type")), jo.optBoolean("Primary", true),
                    jo.getString("Location"), jo.optString("Description", null),
                    String.valueOf(jo.opt("Controls")), String.valueOf(jo.opt("Actions")), null);
        }
        return new ResolveResult(payload, nResolveTime, eType, standardPayoff, richPayoff);
    }
}
