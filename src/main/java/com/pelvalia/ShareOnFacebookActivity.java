package com.pelvalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.pelvalia.player.PlayerConfig;

/**
 * Shares the "link" extra with its "title" (and its "description" when "show_description" is set)
 * on Facebook, for the Facebook app whose id is the player config's extra info: it signs in, posts
 * the feed dialog, then ends, whatever the outcome.
 */
public class ShareOnFacebookActivity extends Activity implements Facebook.DialogListener {

    private Facebook facebook;
    private boolean signedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebook = new Facebook(PlayerConfig.getInstance().getExtraInfo());
        facebook.authorize(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * The first completion is the sign-in, which opens the feed dialog; the second is the post.
     */
    @Override
    public void onComplete(Bundle values) {
        if (signedIn) {
            finish();
            return;
        }
        signedIn = true;
        final Intent intent = getIntent();
        Bundle params = new Bundle();
        params.putString("link", intent.getStringExtra("link"));
        params.putString("name", intent.getStringExtra("title"));
        if (intent.getBooleanExtra("show_description", false)) {
            params.putString("description", intent.getStringExtra("description"));
        }
        facebook.dialog(this, "feed", params, this);
    }

    @Override
    public void onFacebookError(FacebookError e) {
        finish();
    }

    @Override
    public void onError(DialogError e) {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }
}
