package com.pelvalia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvalia.player.PlayerConfig;

/**
 * Entry of the SDK: the app initializes it once with its OAuth key and secret, then starts the
 * SDK screen.
 */
public class LayarSDK {

    /**
     * The client of the screen started last; the screen takes it up when it is created.
     */
    static LayarSDKClient client;

    /**
     * No instances; all state is static.
     */
    private LayarSDK() {
    }

    /**
     * Sets the OAuth key and secret that sign the requests, then initializes the player config.
     */
    public static void initialize(Context context, String oauthKey, String oauthSecret) {
        // The key and secret are set before init runs.
        final PlayerConfig config = PlayerConfig.getInstance();
        config.setOAuthKey(oauthKey);
        config.setOAuthSecret(oauthSecret);
        // The application context is passed, so no activity is held through the config.
        config.init(context.getApplicationContext());
    }

    public static void startLayarActivity(Activity activity) {
        startLayarActivity(activity, new LayarSDKClient());
    }

    public static void startLayarActivity(Activity activity, LayarSDKClient client) {
        // Stored before the activity starts, since the screen reads it in onCreate; a later start
        // replaces it.
        LayarSDK.client = client;
        activity.startActivity(new Intent(activity, LayarSDKActivity.class));
    }
}
