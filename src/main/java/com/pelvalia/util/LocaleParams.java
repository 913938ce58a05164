/*
 * Works out the country and language codes the backend expects and attaches them, with a session
 * id, version and optional login token, to URLs and POST bodies. initialize builds one shared
 * instance and registers it with the location tracker's resolver, so onAddressFound can refine the
 * country later. It then runs detectCountry, which ends in updateLanguage. A language change calls
 * AppEnvironment.refreshLocation, so AppEnvironment must already hold an instance. Callers either
 * take fixed defaults through appendParams or name wanted keys in a JSON array, which parseParams
 * resolves through getLocationParam.
 */
package com.pelvalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.location.AddressListener;
import com.pelvalia.util.location.LocationTracker;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Collects various device and user parameters that are of interest of backend
 * services, as well as utility methods for manipulating those parameters in
 * URLs.
 */
public class LocaleParams implements AddressListener {

    private static final String tag = ClassTags.getLogTag(LocaleParams.class);

    private static LocaleParams instance = null;

    private final SharedPreferences prefs;
    private final LocationTracker locationHelper;

    /**
     * The instance is created once, but detectCountry runs on every call, so repeated calls
     * refresh the country and language fields.
     */
    static public LocaleParams initialize(Context context, LocationTracker locationHelper) {
        if (instance == null) {
            instance = new LocaleParams(context, locationHelper);
        }

        instance.detectCountry(context);
        return instance;
    }

    /**
     * Registering with the resolver lets later address lookups overwrite localCountryCode,
     * countryName and possibly countryCode.
     */
    private LocaleParams(Context context, LocationTracker locationHelper) {
        this.locationHelper = locationHelper;
        this.locationHelper.getResolver().addListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static LocaleParams getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please call " + LocaleParams.class
                    + ".initialize(context,sensorHelper) before using getInstance()");
        }
        return instance;
    }

    /**
     * Every branch of detectCountry overwrites this default.
     */
    public String countryCode = "intl";
    public boolean hasSimCountry = false;
    public String countryName = null;
    public String localCountryCode = null;
    public String languageCode = null;

    /**
     * Takes the params for the url query and appends them to the passed url.
     * This also ensures that no duplicate "?" and "&" characters are added in
     * situations where the url already has params.
     */
    private String appendQuery(String oldurl, Uri.Builder query) {
        String newurl = oldurl;
        String q = query.build().toString();
        if (!"".equals(q)) {
            if (newurl.contains("?")) {
                char lastChar = newurl.charAt(newurl.length() - 1);
                if (!(lastChar == '?' || lastChar == '&')) {
                    newurl += "&" + q.substring(1);
                } else {
                    newurl += q.substring(1);
                }
            } else {
                newurl += q;
            }
        }
        return newurl;
    }

    private void detectCountry(Context context) {
        TelephonyManager telmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telmgr != null) {
            // CDMA phones get "US" and count as having a SIM country, so onAddressFound will not
            // replace countryCode.
            if (telmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                this.countryCode = "US";
                this.hasSimCountry = true;
            } else {
                // An empty SIM country falls back to the default locale's country and leaves
                // hasSimCountry false, so geocoded addresses can override it.
                final String simCountry = telmgr.getSimCountryIso().toUpperCase();
                this.hasSimCountry = !TextUtils.isEmpty(simCountry);
                if (this.hasSimCountry) {
                    this.countryCode = simCountry;
                } else {
                    this.countryCode = Locale.getDefault().getCountry().toUpperCase();
                }
                // The network country becomes localCountryCode, with an empty value stored as null
                // so buildParams omits it.
                final String networkCountry = telmgr.getNetworkCountryIso().toUpperCase();
                this.localCountryCode = TextUtils.isEmpty(networkCountry) ? null : networkCountry;
            }
        } else {
            this.countryCode = Locale.getDefault().getCountry().toUpperCase();
            this.hasSimCountry = false;
            this.localCountryCode = null;
        }
        // Runs last so the language code is refreshed each time the country is detected.
        updateLanguage();
    }

    /**
     * Unknown keys, and lat, lon or alt without a current fix, give null, which parseParams drops.
     */
    private String getLocationParam(String key) {
        String result = null;
        if (key != null) {
            if ("lat".equals(key)) {
                if (locationHelper.getCurrentLocation() != null)
                    result = Double.toString(locationHelper.getCurrentLocation().getLatitude());
            } else if ("lon".equals(key)) {
                if (locationHelper.getCurrentLocation() != null)
                    result = Double.toString(locationHelper.getCurrentLocation().getLongitude());
            } else if ("alt".equals(key)) {
                if (locationHelper.getCurrentLocation() != null)
                    result = Double.toString(locationHelper.getCurrentLocation().getAltitude());
            } else if ("lang".equals(key)) {
                result = this.languageCode;
            } else if ("countryCode".equals(key)) {
                result = this.countryCode;
            } else if ("localCountryCode".equals(key)) {
                result = this.localCountryCode;
            } else if ("version".equals(key)) {
                // The same constant buildParams sends as "version".
                result = "8.1";
            }
        }
        return result;
    }

    /**
     * Order is phoneId, version, countryCode, lang, then localCountryCode and token only when
     * present. Calling updateLanguage here can trigger a location refresh if the locale changed.
     */
    private ArrayList buildParams(boolean honorUserHints) {
        ArrayList pairs = new ArrayList();

        pairs.add(new BasicNameValuePair("phoneId", getPhoneId()));
        pairs.add(new BasicNameValuePair("version", "8.1"));
        pairs.add(new BasicNameValuePair("countryCode", getCountryCode(honorUserHints)));
        pairs.add(new BasicNameValuePair("lang", updateLanguage()));
        if (localCountryCode != null) {
            pairs.add(new BasicNameValuePair("localCountryCode", localCountryCode));
        }
        String loginToken = AppEnvironment.requireInstance().getPreferences()
                .getString("settings.user.logintoken", null);
        if (loginToken != null) {
            pairs.add(new BasicNameValuePair("token", loginToken));
        }

        return pairs;
    }

    /*
     * Get the language of the device. If the language is Chinese , include the
     * country code, because for Chinese we show different content for
     * Simplified Chinese vs Traditional Chinese, while en, de, it do not
     * include an extra country code.
     */
    private synchronized String updateLanguage() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toUpperCase();
        // zh_CN gives "ZH-CN". Any other Chinese locale, including zh_TW or plain zh, gives
        // "ZH-TW". en_US gives just "EN".
        if ("ZH".equals(lang)) {
            if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
                lang += "-CN";
            } else {
                lang += "-TW";
            }
        }

        // The location is re-sent only when the code actually changes, so address lookups follow
        // the new language without repeating on every call.
        if (this.languageCode == null || !lang.equals(this.languageCode)) {
            this.languageCode = lang;
            AppEnvironment.requireInstance().refreshLocation(lang);
        }

        return this.languageCode;
    }

    public String buildUrl(String url, String paramsStr) {
        Map params = parseParams(paramsStr);

        Uri.Builder builder = new Uri.Builder();
        Set<Map.Entry> entries = params.entrySet();
        for (Map.Entry entry : entries) {
            builder.appendQueryParameter((String)entry.getKey(), (String)entry.getValue());
        }
        return appendQuery(url, builder);
    }

    public String getCountryCode(boolean honorUserHints) {
        // When honorUserHints is set, a saved "prefs.location.countrycode" wins over the detected
        // code.
        if (honorUserHints) {
            String code = prefs.getString("prefs.location.countrycode", null);
            return code != null ? code : countryCode;
        }
        return countryCode;
    }

    /**
     * A null or empty string gives an empty map. On a JSONException the entries resolved before
     * the failure are returned. A repeated key keeps one entry.
     */
    public Map parseParams(String paramsStr) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            if (paramsStr != null && !"".equals(paramsStr)) {
                JSONArray paramArray = new JSONArray(paramsStr);
                final int queryLen = paramArray.length();
                if (queryLen != 0) {
                    for (int p = 0; p < queryLen; ++p) {
                        String key = paramArray.getString(p);
                        if (key != null) {
                            String val = getLocationParam(key);
                            if (val != null) {
                                params.put(key, val);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return params;
        }
        return params;
    }

    /**
     * A form-encoded body is set only when at least one key resolves. Otherwise, or on
     * UnsupportedEncodingException, the request is returned without a new entity.
     */
    public HttpPost addParams(HttpPost target, String params) {
        try {
            Map paramsMap = parseParams(params);
            if (paramsMap.size() > 0) {
                ArrayList formParams = new ArrayList();
                Set<Map.Entry> entries = paramsMap.entrySet();
                for (Map.Entry entry : entries) {
                    formParams.add(new BasicNameValuePair((String)entry.getKey(),
                            (String)entry.getValue()));
                }
                target.setEntity(new UrlEncodedFormEntity(formParams));
            }
        } catch (UnsupportedEncodingException e) {
        }
        return target;
    }

    @Override
    public void onAddressFound(Address address) {
        String code = address.getCountryCode();
        // Only a changed code updates the fields. Without a SIM country it also becomes
        // countryCode: an address with "DE" then sets countryCode to "DE".
        if (localCountryCode == null || !localCountryCode.equals(code)) {
            localCountryCode = code;
            if (!hasSimCountry) {
                countryCode = code;
            }
            countryName = address.getCountryName();
        }
        // Fills the name from the current address when an earlier matching code left it unset.
        if (countryName == null) {
            countryName = address.getCountryName();
        }
    }

    /*
     * Build the query for our URLs based on parameters we want to pass to server
     * @param builder the query to build on
     */
    public void appendDefaultParams(Uri.Builder builder) {
        // Passes false, so the detected country is sent and any saved user preference is ignored.
        appendParams(builder, false);
    }

    /*
     * Build the query for our URLs based on parameters we want to pass to server
     * @param builder the query to build on
     * @param honorUserHints whether to honor the user's preference over the current location as determined by GPS
     *
     */
    public void appendParams(Uri.Builder builder, boolean honorUserHints) {
        final ArrayList params = buildParams(honorUserHints);
        final Iterator i = params.iterator();
        while( i.hasNext() ) {
            final NameValuePair param = (NameValuePair) i.next();
            builder.appendQueryParameter(param.getName(), param.getValue());
        }
    }

    /*
     * Build the url for displaying "about" page.
     */
    public Uri getAboutUrl() {
        // Host comes from PlayerConfig; the default parameters are appended as its query.
        final Uri.Builder builder = new Uri.Builder()
            .scheme("https")
            .authority(PlayerConfig.getInstance().getServerHost())
            .path("/resources/documents/aboutlayar");

        appendDefaultParams( builder );

        return builder.build();
    }

    public String getPhoneId() {
        // The phoneId sent to the backend is the session id from LocalyticsHelper.
        return LocalyticsHelper.getSessionId();
    }

}
