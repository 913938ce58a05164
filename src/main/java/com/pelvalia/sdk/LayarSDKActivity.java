/*
 * Hosts the SDK fragment under the tag "layar", hands it the client that LayarSDK stored, and lets
 * it handle back presses first.
 */
package com.pelvalia.sdk;

import android.os.Bundle;

import com.pelvalia.localytics.TrackedActivity;

/**
 * The SDK screen: holds the LayarSDKFragment, which is given the client of the app that started
 * it.
 */
public class LayarSDKActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayarSDKFragment fragment = (LayarSDKFragment) getSupportFragmentManager().findFragmentByTag("layar");
        // After a recreation the fragment manager restores the fragment by its tag, so a new one
        // is added only on first creation.
        if (fragment == null) {
            fragment = new LayarSDKFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "layar").commit();
        }
        // Runs on every creation, so a restored fragment also gets the client.
        fragment.setClient(LayarSDK.client);
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when the fragment returns false.
        if (!((LayarSDKFragment) getSupportFragmentManager().findFragmentByTag("layar")).onBackPressed()) {
            super.onBackPressed();
        }
    }

}
