/*
 * Binds cached images to ImageViews: it shows a placeholder at once, asks the CacheManager to load
 * the URI, and later posts the resulting bitmap to the main thread through MainThreadHandler,
 * hiding an optional progress bar. Public entry points differ in how the URI is built and which
 * ScaleMode is used. POI images use NONE, while channel images and resized loads use RESIZE, with
 * a density-dependent file name for channel images. Sizes and decode options are static and
 * overwritten by each constructor, and setDensityScale changes the suffix for all later channel
 * image paths.
 */
package com.pelvalia.data.cache;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.BitmapDecoder;
import com.pelvalia.util.ClassTags;

import java.io.FileInputStream;

public class ImageLoader {

    private static final String TAG = ClassTags.getLogTag(ImageLoader.class);
    private static String densitySuffix = "_medium";
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static int imageWidth;
    private static int imageHeight;
    private static int imageRounds;

    private com.pelvalia.util.AppEnvironment context;
    private Handler handler;

    @SuppressLint("HandlerLeak")
    public ImageLoader(com.pelvalia.util.AppEnvironment context) {
        this.context = context;
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.poi_image_width);
        imageHeight = context.getResources().getDimensionPixelSize(R.dimen.poi_image_height);
        imageRounds = context.getResources().getDimensionPixelSize(R.dimen.poi_image_rounds);

        // These options apply only to the RESIZE branch of decode.
        decodeOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        decodeOptions.inPurgeable = true;
        // Bound to the main looper, so apply runs on the UI thread whichever thread the load
        // callback arrives on.
        handler = new MainThreadHandler(this, Looper.getMainLooper());
    }


    /**
     * A missing bitmap becomes the placeholder; RESIZE fits it to the POI image size.
     */
    private Bitmap transform(Bitmap bitmap, ScaleMode mode) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_no_poi_image);
        }
        return mode == ScaleMode.RESIZE ? Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true) : bitmap;
    }

    /**
     * The relative path is appended under /images/ on the configured server host over plain HTTP.
     */
    public static String buildImageUrl(String path) {
        return "http://" + PlayerConfig.getInstance().getServerHost() + "/images/" + path;
    }

    /**
     * Example: channel c1, image i9, not resized, medium density gives c1/i9_medium.png; resized
     * drops the suffix.
     */
    private static String buildImagePath(String channelId, String imageId, boolean resized) {
        return channelId + "/" + imageId + (resized ? "" : densitySuffix) + ".png";
    }

    /**
     * Example: scale 1.0 gives _low, 1.5 gives _medium, and 2.0 and above give _high; each
     * boundary falls in the upper bucket.
     */
    public static void setDensityScale(float scale) {
        if (scale < 1.5f) {
            densitySuffix = "_low";
        } else if (scale < 2f) {
            densitySuffix = "_medium";
        } else {
            densitySuffix = "_high";
        }
    }

    /**
     * A message for the same view that is still queued is dropped first, since equals compares
     * only the view, so the latest image wins. A missing bitmap shows the placeholder.
     */
    void postImage(ImageView view, Bitmap bitmap, ProgressBar progressBar) {
        PendingImageUpdate update = new PendingImageUpdate(view, bitmap != null ? bitmap : transform(null, ScaleMode.NONE), progressBar);
        Message message = handler.obtainMessage(1, update);
        handler.removeMessages(1, update);
        handler.sendMessage(message);
    }

    private void loadInternal(ScaleMode mode, String imageURI, ImageView view, ProgressBar progressBar) {

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The placeholder is shown, scaled for the mode, before the asynchronous load starts.
        final Bitmap bitmap = transform(null, mode);
        view.setImageBitmap(bitmap);

        // The callback posts the result back to this view and progress bar, or the placeholder on
        // error.
        context.getCacheManager().load(imageURI, new TargetImageCallback(this, imageURI, view, progressBar), mode);
    }

    /**
     * Loads an image from the given URL when the network is connected.
     */
    private void loadFromUrl(String imageURL, ScaleMode mode, ImageView view) {
        final AppEnvironment env = AppEnvironment.requireInstance();
        if (env.isNetworkConnected() && imageURL != null) {
            // The view is passed both as parent and child, and an error leaves it unchanged.
            final WeakImageCallback callback = new WeakImageCallback(this, view, view);
            context.getCacheManager().load(imageURL, callback, mode);
        }
    }

    /**
     * Example: RESIZE decodes with the shared options; RESIZE_100 hands stream and path to
     * BitmapDecoder with 100; null and NONE decode plainly. Being synchronized, one decode runs at
     * a time per loader.
     */
    public synchronized Bitmap decode(FileInputStream fileInputStream, ScaleMode mode, String path) {
        if (mode == null) {
            mode = ScaleMode.NONE;
        }

        Bitmap bitmap = null;
        switch (mode) {
            case RESIZE:
                bitmap = BitmapFactory.decodeStream(fileInputStream, null, decodeOptions);
                break;
            case RESIZE_100:
                bitmap = BitmapDecoder.decodeSampledBitmap(fileInputStream, path, 100);
                break;
            default:
            case NONE:
                bitmap = BitmapFactory.decodeStream(fileInputStream);
                break;
        }
        return bitmap;
    }

    /**
     * Sets the bitmap directly, so it must be called on the main thread.
     */
    public void showBitmap(Bitmap bitmap, ImageView view, ProgressBar progressBar) {
        view.setImageBitmap(bitmap);
        view.setVisibility(View.VISIBLE);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a large picture URL from the id and loads it unscaled, only when the network is
     * connected.
     */
    public void loadFacebookPicture(String uri, ImageView imageView) {
        final String url = "http://graph.facebook.com/" + uri + "/picture?type=large";
        loadFromUrl(url, ScaleMode.NONE, imageView);
    }

    public void loadPoiImage(String uri, ImageView view, ProgressBar progressBar) {
        // An empty URI shows the placeholder at once and starts no load.
        if (TextUtils.isEmpty(uri)) {
            final Resources resources = context.getResources();
            final Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.layar_no_poi_image);
            final Bitmap bitmapResized = transform(bitmap, ScaleMode.NONE);
            showBitmap(bitmapResized, view, progressBar);
        } else {
            loadInternal(ScaleMode.NONE, uri, view, progressBar);
        }
    }

    public void loadCachedImage(String channelId, String imageId, ImageView view, ProgressBar progressBar) {
        // If either id is empty, nothing happens and the view is left as it was.
        if (!(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(imageId))) {
            final String imagePath = buildImagePath(channelId, imageId, false);
            final String imageURI = buildImageUrl(imagePath);
            loadInternal(ScaleMode.RESIZE, imageURI, view, progressBar);
        }
    }

    /**
     * An empty URI is ignored.
     */
    public void loadResized(String uri, ImageView view, ProgressBar progressBar) {
        if (!TextUtils.isEmpty(uri)) {
            loadInternal(ScaleMode.RESIZE, uri, view, progressBar);
        }
    }
}
