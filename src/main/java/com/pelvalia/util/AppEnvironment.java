/*
 * Keeps one process-wide set of Android services and helpers: preferences, connectivity, location
 * tracker, orientation sensor, package manager, image loader, cache manager, resources and screen
 * density. initialize(context) builds the set, and other code then reads it through
 * requireInstance(). init wires the parts in a fixed order, because LocaleParams calls back into
 * this class while it is being set up.
 */
package com.pelvalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.pelvalia.data.cache.CacheManager;
import com.pelvalia.data.cache.ImageLoader;
import com.pelvalia.util.location.LocationTracker;

@Deprecated
public class AppEnvironment {

    private static final String tag = AppEnvironment.class.getSimpleName();

    private static AppEnvironment instance;
    /**
     * Set to true only on the last line of init, so a partly completed setup is rebuilt by the
     * next initialize call.
     */
    private boolean initialized = false;
    private SharedPreferences prefs;
    private ConnectivityManager connectivityManager;
    private LocationTracker locationHelper;
    private OrientationSensor sensorTracker;
    private PackageManager packageManager;
    private ImageLoader imageLoader;
    private CacheManager cacheManager;
    private Resources resources;
    public float density;

    /**
     * Builds a new instance when there is none or the previous init did not finish; otherwise the
     * context is ignored and the existing instance is returned.
     */
    static public AppEnvironment initialize(Context context) {
        if (instance == null || !instance.initialized) {
            // The instance is assigned before init runs. LocaleParams.initialize reaches
            // updateLanguage, which calls requireInstance().refreshLocation, so the other order
            // would throw IllegalStateException on the first call.
            instance = new AppEnvironment();
            instance.init(context);
        }
        return instance;
    }

    /**
     * Checks only for null, not the initialized flag, so during init it returns the half-built
     * instance.
     */
    static public AppEnvironment requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please call " + AppEnvironment.class
                    + ".initialize(context) before using getInstance()");
        }
        return instance;
    }

    private void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        cacheManager = new CacheManager(context);
        this.packageManager = context.getPackageManager();
        CookieHelper.initCookies(context);
        sensorTracker = OrientationSensor.getInstance(context);
        locationHelper = new LocationTracker(context);
        // Must come after locationHelper is assigned: LocaleParams registers with its resolver,
        // and refreshLocation, reached from here, dereferences it.
        LocaleParams.initialize(context, locationHelper);
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
        imageLoader = new ImageLoader(this);
        ImageLoader.setDensityScale(density);
        initialized = true;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * A null code means the language is unchanged. Any non-null code pushes the current location
     * to the resolver again.
     */
    public void refreshLocation(String languageCode) {
        if (languageCode != null) {
            // Language has changed, so pass the current location to the
            // resolver again.
            locationHelper.getResolver()
                    .updateLocation(LocationTracker.getCurrentLocation());
        }
    }

    public synchronized ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    /**
     * Returns false when there is no connectivity manager or no active network.
     */
    public boolean isNetworkConnected() {
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                connected = info.isConnected();
            }
        }
        return connected;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    public LocationTracker getLocationHelper() {
        return locationHelper;
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }
}
