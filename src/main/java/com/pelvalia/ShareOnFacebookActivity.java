package com.pelvalia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shares the "link" extra on Facebook through its web sharer, then ends.
 */
public class ShareOnFacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String link = getIntent().getStringExtra("link");
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://m.facebook.com/sharer.php?u=" + Uri.encode(link))));
        finish();
    }
}
