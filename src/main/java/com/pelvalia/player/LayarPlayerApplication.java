package com.pelvalia.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Subclasses supply the OAuth credentials; onCreate copies them into the shared PlayerConfig.
 */
public abstract class LayarPlayerApplication extends Application {

    protected abstract String getOAuthKey();
    protected abstract String getOAuthSecret();

    /**
     * Override this method to specify the server environment to use.
     */
    protected ServerEnvironment getEnvironment() {
        return ServerEnvironment.RELEASE;
    }

    /**
     * Override this method to supply an icon to show in the layer browser.
     * By default it shows the application icon.
     */
    protected int getIconResource() {
        return getApplicationInfo().icon;
    }

    /**
     * Extra info handed to the player config.
     * @return the extra info
     */
    protected String getExtraInfo() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final PlayerConfig config = PlayerConfig.getInstance();
        config.setOAuthKey(getOAuthKey());
        config.setOAuthSecret(getOAuthSecret());
        config.setEnvironment(getEnvironment());
        config.setIconResource(getIconResource());
        // init must run after the key and secret are set, because it throws when either is null.
        config.init(getBaseContext());
        config.setExtraInfo(getExtraInfo());
    }

    /**
     * Returns true only when the "com.pelvalia" package resolves on this device.
     */
    public static boolean isLayarInstalled(Context context) {
        boolean installed = false;
        try {
            context.getPackageManager().getPackageInfo("com.pelvalia", 0);
            installed = true;
        } catch (final PackageManager.NameNotFoundException e) {
            // not installed
        }
        return installed;
    }
}
