package com.pelvalia.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelvalia.util.AppEnvironment;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the runtime Layar Player config information.
 */
public final class PlayerConfig {

	private static final String TAG = PlayerConfig.class.getSimpleName();

	public static PlayerConfig getInstance() {
		return INSTANCE;
	}

	/**
	 * One process-wide config, filled in by LayarPlayerApplication.onCreate.
	 */
	private static final PlayerConfig INSTANCE = new PlayerConfig();

	// Keys and secrets
	private String oauthKey;
	private String oauthSecret;

	private boolean initialized;

	/**
	 * Overridden by the application, whose default is RELEASE.
	 */
	private ServerEnvironment environment = ServerEnvironment.PRODUCTION;
    private boolean sdkEnabled = false;

    public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	private String extraInfo;
	private String playerTag;

	private String appName;
	private String versionName;
	private String packageName;

	private String userAgent;
	private Map headers;

	// The icon that should be displayed in the 'layer browser'
	private int iconResource = R.drawable.layar_ab_icon;

	/**
	 * Guards values that only exist after init succeeds.
	 */
	private void checkInitialized() {
		if (!initialized) {
			throw new IllegalStateException("PlayerConfig not initialized");
		}
	}

	/**
	 * Constructs an application name that is safe to use in a user agent.
	 */
	private String getSafeAppName() {
        // NFD splits accented letters so the ASCII filter drops only the accents, for example
        // "Café App" becomes "Cafe_App".
        return Normalizer.normalize(appName, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "")
                .replace(" ", "_");
	}

	/**
	 * Builds the user agent from the app version and the Android build information.
	 */
	private String buildUserAgent() {
		final StringBuilder sb = new StringBuilder();

		// Mode depends on packageName, so this must run after init sets it.
		switch (getPlayerMode()) {
		case LAYAR:
			sb.append("Layar/" + versionName);
			break;
		case SDK:
			sb.append(getSafeAppName() + "/" + versionName);
			sb.append(" LayarPlayer/");
			sb.append("8.2.1");
			break;
		}

		sb.append(" Android/" + Build.VERSION.RELEASE);
		sb.append(" (" + Build.BRAND + " " + Build.MODEL + ")");

		Log.d(TAG, "userAgent = " + sb.toString());

		return sb.toString();
	}

	/**
	 * Builds the additional HTTP headers that should be send with each request to the Layar services.
	 */
	private Map buildHeaders() {
		Map<String,String> headers = new HashMap<String, String>();

		headers.put("User-Agent", userAgent);
		headers.put("X-Layar-OS", "Android");
		headers.put("X-Layar-OS-Version", Build.VERSION.RELEASE);
		switch (getPlayerMode()) {
		case LAYAR:
			headers.put("X-Layar-Version", versionName);
			break;
		case SDK:
			headers.put("X-Layar-Player-Version", "8.2.1");
			headers.put("X-Layar-Player-AppID", packageName);
			break;
		}

		return headers;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	/**
	 * Initializes the config from the application's package information.
	 */
	public final void init(Context context) {
        // Key and secret must be set first; otherwise this throws before anything is stored.
        final boolean isKeySet = oauthKey != null && oauthSecret != null;
		if (!isKeySet) {
			throw new IllegalStateException("Cannot initialize Layar Player without setting the OAuth key and secret first");
		}

		final PackageManager pm = context.getPackageManager();

        packageName = context.getPackageName();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

			CharSequence label = packageInfo.applicationInfo.nonLocalizedLabel;
			// Falls back to the resolved label when the manifest holds none.
			if (label == null){
				// if not present in manifest, find the label
				label = pm.getApplicationLabel(packageInfo.applicationInfo);
			}
			appName = label.toString();
			versionName = packageInfo.versionName;

			userAgent = buildUserAgent();
			headers = buildHeaders();

			AppEnvironment.initialize(context);

			// Everything is initialized now, so mark it as initialized
			initialized = true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Could not find package information", e);
		}
	}

	public void setEnvironment(ServerEnvironment environment) {
		this.environment = environment;
	}

	public void setOAuthKey(String key) {
		this.oauthKey = key;
	}

    public void setSdkEnabled(boolean enabled) {
        // Stays false in Layar mode whatever is passed in.
        sdkEnabled = enabled && getPlayerMode() == PlayerMode.SDK;
    }

	/**
	 * Returns the OAuth consumer key used to retrieve a token.
	 */
	public String getOAuthKey() {
		return oauthKey;
	}

	public void setOAuthSecret(String secret) {
		this.oauthSecret = secret;
	}

	/**
	 * Returns the OAuth consumer secret used to retrieve a password token.
	 */
	public String getOAuthSecret() {
		return oauthSecret;
	}

	/**
	 * Returns the Android application name.
	 */
	public final String getAppName() {
		checkInitialized();

		return appName;
	}

	public void setPlayerTag(String tag) {
		playerTag = tag;
	}

	/**
		* Returns the application's version name.
		*/
	public final String getVersionName() {
		checkInitialized();

		return versionName;
	}

	/**
	 * Returns the package name of this Android app.
	 * @return the app ID.
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * Returns the user-agent string used to identify the Layar Player with the server.
	 */
	public final String getUserAgent() {
		checkInitialized();

		return userAgent;
	}

	/**
	 * Returns the headers to identify the Layar Player for the server.
	 */
	public final Map getHeaders() {
		checkInitialized();

		return headers;
	}

	/**
	 * Returns the server domain to connect to.
	 */
	public String getServerHost() {
		return environment.host;
	}

	public String getAnalyticsHost() {
		return environment.analyticsHost;
	}

	/**
	 * Returns whether this instance is initialized.
	 */
	public final boolean isInitialized() {
		return initialized;
	}

	public PlayerMode getPlayerMode() {
		// Only the two Layar package names count as Layar mode; every other app is SDK.
		boolean isLayarPlayer = "com.pelvalia".equals(packageName) || "com.pelvalia.glass".equals(packageName);
		PlayerMode mode;
		if (isLayarPlayer) {
			mode = PlayerMode.LAYAR;
		} else {
			mode = PlayerMode.SDK;
		}
		return mode;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getPlayerTag() {
		return playerTag;
	}

	public boolean isSdkEnabled() {
		return sdkEnabled;
	}

	public int getIconResource() {
		return iconResource;
	}
}
