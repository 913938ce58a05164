/*
 * Carries out POI actions for a layer fragment. executeAction drops auto-trigger-only actions that
 * are out of range, classifies the rest with ActionHelper and routes each type to a launcher that
 * builds an Intent against the fragment's activity or starts a background task. ActionResolveTask
 * and VCardDownloadTask call back into handleLayarUri, launchWebAction and handleVcardAction,
 * which is why those are package-private. State shared across calls is the optional layer
 * controller, the optional intent dispatcher and the one in-flight resolve task.
 */
package com.pelvalia.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvalia.AudioActivity;
import com.pelvalia.VideoActivity;
import com.pelvalia.WebActivity;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionHelper;
import com.pelvalia.data.ActionType;
import com.pelvalia.data.HttpMethod;
import com.pelvalia.data.IntentHandler;
import com.pelvalia.data.POI;
import com.pelvalia.data.cache.DataUri;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.sdk.LayarSDKFragment;
import com.pelvalia.share.ShareIntents;
import com.pelvalia.util.IntentUtils;
import com.pelvalia.util.LocaleParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ActionHandler implements ActionExecutor {

    private static final String TAG = ActionHandler.class.getSimpleName();

    /**
     * Package-private because VCardDownloadTask reads it to find the activity's external files
     * directory.
     */
    Fragment fragment;
    /**
     * Null by default, in which case launchAudio starts the audio activity itself.
     */
    private IntentHandler intentDispatcher;
    /**
     * Holds at most one resolve task, since launchAsyncAction cancels the previous one before it
     * replaces it.
     */
    private ActionResolveTask currentTask;
    /**
     * Null until setLayerController is called, and while null every layar or layarshare link goes
     * to openLayerOrInstall.
     */
    private AbstractPoiManager layerController;

    public ActionHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns null when the activity has no base context, so callers must accept a null title.
     */
    private CharSequence getResourceText(int resId) {
        Context context = fragment.getActivity().getBaseContext();
        return context != null ? context.getText(resId) : null;
    }

    /**
     * Asks the user to download the Layar application.
     */
    private void showDownloadDialog() {
        // The positive button's listener gets this handler and the activity, and the negative
        // button only closes the dialog.
        Activity activity = fragment.getActivity();
        DownloadLayarClickListener listener = new DownloadLayarClickListener(this, activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.download_layar_title)
                .setMessage(R.string.download_layar_description)
                .setPositiveButton(R.string.download_layar_button, listener)
                .setNegativeButton(R.string.cancel, null).setCancelable(true)
                .show();
    }

    /**
     * When the link uri has the "layar:" scheme it should only trigger if the
     * app is installed.
     *
     * @param uri Uri to open
     */
    void handleLayarUri(final Uri uri) {
        // A null uri is ignored without any message.
        if (uri != null) {
            final String layerName = uri.getAuthority();
            if (TextUtils.isEmpty(layerName)) {
                showMessage("layer name not found.");
            } else {
                // The parsed query options are used only when the link refreshes the layer that is
                // already showing.
                final Map<String, String> options = IntentUtils.parseQueryParams(uri);

                if (layerController == null) // No layerController exists yet
                {
                    openLayerOrInstall(uri);
                } else {
                    final String scheme = uri.getScheme();
                    // With a controller present, a layarshare link does nothing here.
                    boolean shareIntent = scheme.equals("layarshare");

                    if (shareIntent) {
                        // pass
                    } else if (scheme.equals("layar")) {
                        // A link to the layer already showing refreshes it in place with the
                        // link's query options, and a link to any other layer opens that layer or
                        // offers the install.
                        if (layerName.equals(layerController.getLayer().getName())) {
                            layerController.refreshWith(options);
                        } else {
                            openLayerOrInstall(uri);
                        }
                    } else {
                        // pass
                    }
                }
            }
        }
    }

    /**
     * Handles three schemes, file, data and http, and ignores any other. The data and http
     * branches end by calling this method again with a file: action.
     */
    void handleVcardAction(final Action action) {
        if (fragment == null) return;
        final Uri vcardUri = Uri.parse(action.getUri());

        if ("file".equals(vcardUri.getScheme())) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(vcardUri, action.getContentType());
                fragment.getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app can show the vcard, the failure is only logged.
                Log.e(TAG, "Could not launch vcard action");
            }
        } else if ("data".equals(vcardUri.getScheme())) {
            // Store this vcard in a temporary file.
            final byte[] vcard = DataUri.decodeDataUri(action.getUri());
            // A data URI that does not decode gives null, and the action is then dropped.
            if (vcard != null) {
                try {
                    // The temp file goes in the app's external files directory, with "action" as
                    // prefix and "vcard" as suffix.
                    File tempFile = File.createTempFile("action", "vcard",
                            fragment.getActivity().getExternalFilesDir(null));
                    FileOutputStream dest = new FileOutputStream(tempFile);
                    // The finally block closes the stream even when the write fails.
                    try {
                        dest.write(vcard);
                    } finally {
                        dest.close();
                    }
                    // Send the new URI to ourselves so that the intent will be handled
                    Action newAction = ActionHelper.create(
                            action.getContentType(),
                            "file://" + tempFile.getAbsolutePath());
                    // This recursion stops after one step, because the new action's scheme is
                    // file.
                    handleVcardAction(newAction);
                } catch (IOException ex) {
                    Log.e(TAG, "Could not write vcard to temp file", ex);
                }
            }
        }

        // This check stands apart from the chain above, but it only matches http, so a file or
        // data action never reaches it.
        if ("http".equals(vcardUri.getScheme())) {
            final VCardDownloadTask downloadTask = new VCardDownloadTask(this);
            // The download runs off the UI thread, and the task calls handleVcardAction again with
            // the local file.
            downloadTask.execute(action);
        }
    }

    void launchCustomAction(Action action, Uri uri) {
        final Activity activity = fragment.getActivity();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the internal content type sends the URI without a type.
        if ("application/vnd.layar.internal".equals(action.getContentType())) {
            // Internal Layar actions are sent without a content type.
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, action.getContentType());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A chooser is always shown, and it is started with the new-task flag.
        activity.startActivity(Intent.createChooser(intent, getResourceText(R.string.action_chooser_title)));
    }

    private void handleShareUri(Layer20 layer, Uri uri) {
        final FragmentActivity activity = fragment.getActivity();
        final String type = uri.getQueryParameter("type");
        // The type query parameter is compared case-insensitively. Screenshot mode opens only when
        // the fragment is a LayarSDKFragment, and any other type does nothing.
        if ("message".equalsIgnoreCase(type)) {
            ShareIntents.share(activity, uri);
        } else if ("screenshot".equalsIgnoreCase(type)) {
            if (fragment instanceof LayarSDKFragment) {
                ((LayarSDKFragment) fragment).openScreenshotMode();
            }
        }
    }

    private void launchAsyncAction(Layer20 layer, POI poi, Action action) {
        final Activity activity = fragment.getActivity();
        // With no activity there is nothing to show a dialog on, so no task is started.
        if (activity == null) {
            showMessage("no activity");
            return;
        }

        // Cancelling the earlier task means that only the latest request shows its result.
        if (currentTask != null) currentTask.cancel(true);
        currentTask = new ActionResolveTask(this, layer, action, activity);
        currentTask.execute();
    }

    /**
     * For POST, the parameters go into a Bundle as post data and urlToOpen is kept as passed. For
     * any other method, urlToOpen is replaced by the action's own URI with its parameters added.
     */
    void launchWebAction(final Layer20 layer, String urlToOpen, Action action) {
        final Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("Title", layer.getTitle());

        // The Referer is built from the layer name.
        intent.putExtra("Referer", "http://m.player.example/open/" + layer.getName());
        if (action.getMethod() == HttpMethod.POST) {
            final Map<String, String> params = LocaleParams.getInstance().parseParams(action.getParams());
            Bundle webActionParams = new Bundle(params.size());
            for (Map.Entry<String, String> param : params.entrySet()) {
                webActionParams.putString(param.getKey(), param.getValue());
            }
            intent.putExtra("Post", true);
            intent.putExtra("PostData", webActionParams);
        } else {
            urlToOpen = LocaleParams.getInstance()
                    .buildUrl(action.getUri(), action.getParams());
        }
        intent.putExtra("UrlToOpen", urlToOpen);
        intent.putExtra("SendTitleUpdate", true);
        intent.putExtra("LayerName", layer.getName());
        // This extra carries the action's URI string.
        intent.putExtra("ActionAsJson", action.getUri());
        // The request code 2340 lets the result be matched when WebActivity returns; started from
        // the fragment, a link the page hands back (result 11) reaches the layer fragment.
        fragment.startActivityForResult(intent, 2340);
    }

    /**
     * When the fragment is detached, the message goes to the log instead of a toast.
     */
    private void showMessage(final String s) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
        } else {
            Log.w(TAG, s);
        }
    }

    /**
     * In LAYAR mode inside a LayarSDKFragment the layer opens in place. Otherwise the URI is
     * handed to the system only if the "com.pelvalia" package is installed, and if it is not, a
     * download is offered. A null activity makes this a no-op.
     */
    private void openLayerOrInstall(final Uri uri) {
        if (PlayerConfig.getInstance().getPlayerMode() == PlayerMode.LAYAR && fragment instanceof LayarSDKFragment) {
            ((LayarSDKFragment) fragment).openLayer(uri);
        } else {
            final Activity activity = fragment.getActivity();
            if (activity != null) {
                boolean installed = LayarPlayerApplication.isLayarInstalled(activity);
                if (installed) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } else {
                    showDownloadDialog();
                }
            }
        }
    }

    private void launchAudio(Layer20 layer, POI poi, Action action) {
        Activity activity = fragment.getActivity();
        Uri uri = Uri.parse(action.getUri());
        final Intent intent = new Intent(activity, AudioActivity.class);
        intent.setData(uri);

        // A dispatcher set through setIntentDispatcher receives the intent instead of it being
        // started here.
        if (intentDispatcher == null) {
            activity.startActivity(intent);
        } else {
            intentDispatcher.handle(intent);
        }
    }

    /**
     * Unlike audio, video is always started directly and never goes through the intent dispatcher.
     */
    private void launchVideo(final Layer20 layer, POI poi, Action action) {
        final Activity activity = fragment.getActivity();
        Uri uri = Uri.parse(action.getUri());
        final Intent intent = new Intent(activity, VideoActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Set a controller to get information about the layer. This also enables
     * refreshWith functionality for the current Layer.
     *
     * @param controller The layer controller to use.
     */
    public void setLayerController(final AbstractPoiManager controller) {
        this.layerController = controller;
    }

    /**
     * By default, actions are handled by this ActionHandler. Sometimes it may
     * be useful to let the client have access to the Intents, so it can
     * re-dispatch these instead.
     *
     * @param dispatcher dispatcher to use
     */
    public void setIntentDispatcher(final IntentHandler dispatcher) {
        intentDispatcher = dispatcher;
    }

    /**
     * Dispatches the action to the handler for its type.
     */
    @Override
    public void executeAction(final Layer20 layer, POI poi, final Action action) {
        // Auto-trigger-only actions run only within their trigger range.
        if (action.isAutoTriggerOnly() && poi.distance > action.getAutoTriggerRange()) {
            // For example, with a trigger range of 50, a POI at distance 80 is skipped and one at
            // 30 runs. Actions that are not auto-trigger-only ignore distance.
            return;
        }

        final ActionType actionType = ActionHelper.classify(action);
        // A type with no case below does nothing.
        switch (actionType) {
            case AUDIO:
                launchAudio(layer, poi, action);
                break;
            case VIDEO:
                launchVideo(layer, poi, action);
                break;
            case LINK:
                launchWebAction(layer, action.getUri(), action);
                break;
            case LAYAR:
                handleLayarUri(Uri.parse(action.getUri()));
                break;
            case SHARE:
                handleShareUri(layer, Uri.parse(action.getUri()));
                break;
            case ASYNC:
                launchAsyncAction(layer, poi, action);
                break;
            case VCARD:
                handleVcardAction(action);
                break;
            case CUSTOM:
                launchCustomAction(action, Uri.parse(action.getUri()));
                break;
        }
    }
}
