package com.pelvalia.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the Layar application, from the dialog that offers to download it.
 */
class DownloadLayarClickListener implements DialogInterface.OnClickListener {
    final ActionHandler owner;
    private final Activity activity;

    DownloadLayarClickListener(ActionHandler owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // startActivity throws ActivityNotFoundException when no app handles the market: URI.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelvalia"));
        activity.startActivity(intent);
    }
}
