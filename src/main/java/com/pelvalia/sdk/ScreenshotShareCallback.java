package com.pelvalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.pelvalia.player.R;
import com.pelvalia.player.rendering.ScreenshotCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the captured AR view as screenshot.jpg in the cache and opens the chooser to send it.
 */
class ScreenshotShareCallback implements ScreenshotCallback {
    final LayarSDKFragment fragment;

    ScreenshotShareCallback(LayarSDKFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCaptured(Bitmap screenshot) {
        final Activity activity = fragment.getActivity();
        // The fragment may be detached by the time the capture arrives; then nothing is saved or
        // shared.
        if (activity == null) {
            return;
        }
        // The same file name each time, so a new screenshot overwrites the previous one.
        final File file = new File(activity.getExternalCacheDir(), "screenshot.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG quality 90; the stream is closed even if compression throws.
                screenshot.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("ScreenshotShareCallback", "Could not save the screenshot", e);
            // Without a saved file there is nothing to share, so no chooser opens.
            return;
        }
        // The capture comes on the GL thread; the chooser is started on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via)));
            }
        });
    }
}
