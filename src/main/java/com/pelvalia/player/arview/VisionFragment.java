/*
 * Drives the scan-to-find AR screen. A scan tap sends a visual search, and handleResponse turns
 * the returned layer list into SDK results and attaches the first layer as a ReferenceImageTracker
 * session. After that, the AR fragment's tracked, matched, lost and unmatched callbacks keep
 * counts of what is on screen. Those counts decide whether the scan button, the detach overlay or
 * the nothing-found tips are visible, mostly through Runnables posted on one Handler, so a later
 * event can cancel a pending UI change with removeCallbacks. The handler exists only after
 * onCreate and the views only after onCreateView, while most paths use arFragment without a null
 * check, so setArFragment must come first.
 */
package com.pelvalia.player.arview;

import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.data.IntentHandler;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsLogger;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.R;
import com.pelvalia.player.events.OverlayResumedEvent;
import com.pelvalia.player.events.OverlaySuppressedEvent;
import com.pelvalia.player.ui.TipView;
import com.pelvalia.player.vision.tracking.ReferenceImageTracker;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.request.LayerListResponse;
import com.pelvalia.request.LoadTask;
import com.pelvalia.request.Response;
import com.pelvalia.request.ResultCallback;
import com.pelvalia.sdk.LayarSDKFragment;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.VisualSearchResult;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui.BackPressListener;
import com.pelvalia.util.AppEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides the "scan to find AR content" UI.
 */
public class VisionFragment extends LayerFragment implements ResultCallback,
                                                             IntentHandler,
                                                             ArListener,
                                                             BackPressListener
{
    static final String TAG = VisionFragment.class.getSimpleName();

    /**
     * Created in onCreate; the deferred and delayed UI changes are posted on it, so they can be
     * cancelled before they run.
     */
    Handler handler;
    private View rootView;
    /**
     * Assigned in onCreateView and null before it, which is why attachSession and performScanClick
     * check scanView first.
     */
    View scanView;
    View detachLayout;
    /**
     * Set through setArFragment, which also registers this fragment as its listener.
     */
    ArFragment arFragment;
    TipView nothingFoundView;
    AudioPlayerView audioView;

    /**
     * Starts as an empty list; attachLayer clears the list unless it holds the layer, which on the
     * empty list does nothing.
     */
    List<Layer20> layers = Collections.emptyList();
    /**
     * True from a scan tap until handleResponse or cancelScan; handleResponse ignores any response
     * that arrives while it is false, for example after a back press cancelled the scan.
     */
    boolean awaitingResult = false;
    /**
     * The tracked and matched counts go up in onImageTracked and onImageMatched and down, clamped
     * at zero, in the lost and unmatched callbacks. When both are zero, the scan button may come
     * back.
     */
    volatile int trackedCount = 0;
    volatile int matchingCount = 0;
    /**
     * Keys tracked right now, kept so onListenersRefresh can report keys whose content nodes
     * appear after tracking began.
     */
    private Set<String> trackedKeys = new HashSet<String>();
    /**
     * Keys already reported to sdkClient as tracked, mapped to the layer that was reported; it
     * stops a key being reported twice, and onImageLost reports a loss only for keys found here.
     */
    private Map<String, Layer> trackedLayers = new HashMap<String, Layer>();
    /**
     * Set by the OverlaySuppressedEvent handler and cleared by the OverlayResumedEvent handler;
     * while set, the show runnables do nothing.
     */
    boolean overlaySuppressed = false;
    /**
     * Read from preferences in onCreate; the first detach clears it and saves the dismissal, so
     * the tip appears only until the user detaches once.
     */
    private boolean showDetachTip = true;
    boolean overlayEnabled = true;
    boolean autoHideEnabled = true;

    /**
     * Shared by the scan button and performScanClick, so a programmatic scan takes the same path
     * as a tap.
     */
    private View.OnClickListener scanClickListener = new ScanClickListener(this);

    /**
     * The pending search request; cancelScan and onPause cancel it, and handleResponse clears it.
     */
    LoadTask loadTask;
    /**
     * Used by ScanClickListener on devices that need the surface workaround.
     */
    Camera.PreviewCallback previewCallback = new ScanPreviewCallback(this);
    
    
    /**
     * Removes a leading "<layer name>_" so keys reach sdkClient without the layer prefix. For
     * example, layer "demo" and key "demo_cover" give "cover", while key "cover" comes back
     * unchanged, as does any key when the key or the layer name is empty.
     */
    private String stripLayerPrefix(Layer layer, String key)
    {
        String prefix = layer.getName();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(prefix)) { return key; }
        
        StringBuilder sb = new StringBuilder(key);
        
        if (key.startsWith(prefix + "_") && key.length() >= prefix.length() + 1)
        {
            return sb.delete(0, prefix.length() + 1).toString();
        } else return key;
    }

    /**
     * resultsRunnable is posted two seconds after a non-empty search result and noMatchRunnable
     * 4.2 seconds after an unmatch; tracking or matching an image cancels both.
     */
    Runnable resultsRunnable = new ResultsRunnable(this);
    private Runnable clearCandidatesRunnable = new ClearCandidatesRunnable(this);
    Runnable noMatchRunnable = new NoMatchRunnable(this);
	private Runnable resetDetachRunnable = new ResetDetachRunnable(this);
    
    /**
     * The button icon follows the detachment state, with the close icon while detached. With
     * showCloseButton the layout is transparent and has no label or tip. Otherwise it gets a
     * half-transparent black background (alpha 128 of 255) and the label, and while showDetachTip
     * holds it also gets the tip, which hides itself when clicked.
     */
    final void updateDetachOverlay(boolean showCloseButton)
    {
        int detachImage = (arFragment != null && arFragment.isContentDetached()) ? R.drawable.layar_detach_close : R.drawable.layar_detach;
        ((ImageView) detachLayout.findViewById(R.id.detach_button)).setImageResource(detachImage);

        if (showCloseButton)
        {
            detachLayout.setBackgroundColor(Color.TRANSPARENT);
            detachLayout.findViewById(R.id.detach_text).setVisibility(View.GONE);
            rootView.findViewById(R.id.detach_tip).setVisibility(View.GONE);
        } else
        {
            detachLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
            detachLayout.findViewById(R.id.detach_text).setVisibility(View.VISIBLE);

            if (showDetachTip)
            {
                View tipView = rootView.findViewById(R.id.detach_tip);
                tipView.setVisibility(View.VISIBLE);
                tipView.setOnClickListener(new DismissTipClickListener(this, tipView));
            }
        }
    }
    
    
    /**
     * Closes the audio player if it is open.
     * @return true if the audio player was closed, false if it was not open.
     */
    private boolean closeAudioPlayer()
    {
        if ((audioView != null) && (audioView.getVisibility() == View.VISIBLE))
        {
            audioView.reset();
            return true;
        }
        return false;
    }

    /**
     * Dismisses any overlays created as a result of a match.
     * @return true if any views were dismissed, false otherwise.
     */
    private boolean dismissMatches()
    {
        // Only matchingCount is zeroed here; trackedCount is left unchanged.
        if (matchingCount > 0)
        {
            arFragment.setTrackingEnabled(false);
            matchingCount = 0;
            scanView.setVisibility(View.VISIBLE);
            detachLayout.setVisibility(View.GONE);
            updateWatermark(false);
            return true;
        }
        return false;
    }

    /**
     * Clears results from a previous scan.
     * @return true if results were cleared, false otherwise
     */
    private boolean clearResults()
    {
        // A non-null session means a layer is attached. Clearing it also clears the tracking
        // targets and resets both counts, so stale counts can't keep the scan button from
        // returning.
        if (getSession() != null)
        {
            onLayerLoaded(null);
            layers = Collections.emptyList();
            getTrackingController().clearTargets();
            arFragment.setTrackingEnabled(false);
            trackedCount = 0;
            matchingCount = 0;
            return true;
        }
        return false;
    }

    private boolean hideNothingFound()
    {
        if (nothingFoundView != null && nothingFoundView.isShown())
        {
            nothingFoundView.hide();
            scanView.setVisibility(View.VISIBLE);
            detachLayout.setVisibility(View.GONE);
            updateWatermark(false);
            return true;
        }
        return false;
    }

    private boolean cancelScan()
    {
        // Acts only while a search is pending. It cancels the request, switches camera and
        // tracking off, and sets the scanner active again in case onImageMatched paused it. The
        // scan button comes back only when no session is attached.
        if (awaitingResult)
        {
            if (loadTask != null) { loadTask.cancel(true); }
            arFragment.setCameraEnabled(false);
            arFragment.setTrackingEnabled(false);
            arFragment.scanner.setActive(true);
            if (getSession() == null)
            {
                scanView.setVisibility(View.VISIBLE);
                detachLayout.setVisibility(View.GONE);
                updateWatermark(false);
            }
            awaitingResult = false;
            return true;
        }
        return false;
    }

    /**
     * Uses the external cache directory and falls back to the internal one when that is null; the
     * path goes to nothingFoundView and to shouldShowNoResultsFound.
     */
    final String getColorImagePath()
    {
        File externalCacheDir = getActivity().getExternalCacheDir();
        return (externalCacheDir == null ? getActivity().getCacheDir() : externalCacheDir) + "/scan_color.jpg";
    }

    final String getScanImagePath()
    {
        File externalCacheDir = getActivity().getExternalCacheDir();
        return (externalCacheDir == null ? getActivity().getCacheDir() : externalCacheDir) + "/scan.jpg";
    }
    
    @Override
    public void onListenersRefresh()
    {
        // report tracked keys whose content has become available:
        for (String key : trackedKeys)
        {
            // A key tracked before its content nodes existed is reported once the nodes appear;
            // the trackedLayers check stops a second report.
            if (!trackedLayers.containsKey(key) && arFragment.hasNodesFor(key))
            {
                Layer layer = LayarSDKFragment.toSdkLayer(sdkClient.getSdkFragment().getCurrentLayer());
                sdkClient.onReferenceImageTracked(layer, stripLayerPrefix(layer, key));
                trackedLayers.put(key, layer);
            }
        }
        // Any active target brings up the compact overlay and tells sdkClient that content is
        // visible.
        if (arFragment.hasActiveTargets())
        {
            handler.post(showOverlayRunnable);
            sdkClient.onContentVisible(true);
        }

        // show the scan button again if nothing is tracked:
        if (trackedCount == 0 && matchingCount == 0 && !arFragment.isContentDetached())
        {
            handler.postDelayed(showScanRunnable, 1000l);
        }
    }

    /**
     * The top and bottom padding views take the watermark's top and bottom values, and the overlay
     * layout is padded by the same amounts. For example, top 48 and bottom 0 show a 48-pixel top
     * padding, leave the bottom padding as inflated, and pad the overlay by (0, 48, 0, 0). Before
     * onCreateView, rootView is null, so only the superclass stores the bounds, and onCreateView
     * applies them again.
     */
    @Override
    public void setWatermarkBounds(Rect watermarkBounds)
    {
        super.setWatermarkBounds(watermarkBounds);
        if (rootView != null)
        {
            if (this.watermarkBounds.top > 0)
            {
                View top = rootView.findViewById(R.id.top_padding);
                ViewGroup.LayoutParams params = top.getLayoutParams();
                params.height = this.watermarkBounds.top;
                top.setLayoutParams(params);
                top.setVisibility(View.VISIBLE);
            }
            
            if (this.watermarkBounds.bottom > 0)
            {
                View bottom = rootView.findViewById(R.id.bottom_padding);
                ViewGroup.LayoutParams params = bottom.getLayoutParams();
                params.height = this.watermarkBounds.bottom;
                bottom.setLayoutParams(params);
                bottom.setVisibility(View.VISIBLE);
            }
            
            rootView.findViewById(R.id.overlay_layout).setPadding(0, this.watermarkBounds.top, 0, this.watermarkBounds.bottom);
        }
    }

    /**
     * The cast expects a LayerListResponse; any other Response type throws ClassCastException
     * here.
     */
    @Override
    public void onResult(Response result)
    {
        handleResponse((LayerListResponse) result);
    }

    public void handleResponse(LayerListResponse result)
    {
        Log.d(TAG, "handleResponse()");
        // Responses that arrive after a cancel, or a second time, are dropped because
        // awaitingResult is then false.
        if (awaitingResult)
        {
            loadTask = null;
            awaitingResult = false;

            // Every returned layer, not just the first, becomes a VisualSearchResult carrying all
            // its reference image keys; sdkClient gets these before success is checked.
            VisualSearchResult[] visualResults = new VisualSearchResult[result.layers.size()];
            for (int i = 0; i < visualResults.length; i++)
            {
                Layer20 layer = (Layer20) result.layers.get(i);
                Layer layarLayer = new Layer(layer.getName(), layer.getTitle(), layer.getIcon());
                String[] referenceImageKeys = new String[layer.referenceImages.length];
                for (int j = 0; j < referenceImageKeys.length; j++)
                {
                    referenceImageKeys[j] =  layer.referenceImages[j].key;
                }
                visualResults[i] = new VisualSearchResult(layarLayer, referenceImageKeys);
            }
            sdkClient.onVisualSearchResult(result.getResponseCode(), result.getErrorString(), visualResults);

            if (!result.isSuccess())   // some error occurred
            {
                // A response code of -1 is not logged as a scan response.
                if (result.getResponseCode() != -1) { LocalyticsLogger.logScanResponse(result.getResponseCode(), false, 0); }
                
                String message = null;
                switch (result.getResponseCode())
                {
                // Codes -1 and -2 both show the no-connection message; any other failure shows the
                // error string, or a generic message when that is null.
                case -2:
                case -1:
                    message = getString(R.string.no_connection_message);
                    break;

                default:
                    message = result.getErrorString();
                    if (message == null) { message = getString(R.string.status_something_went_wrong); }
                    break;
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                scanView.setVisibility(View.VISIBLE);
                detachLayout.setVisibility(View.GONE);
                updateWatermark(false);
            } else   // request succeeded
            {
                // After this assignment, layers holds the result, so the attachLayer call below
                // finds the layer in the list and doesn't clear it.
                this.layers = result.layers;
                boolean nothingFound = result.layers.isEmpty();
                LocalyticsLogger.logScanResponse(result.getResponseCode(), !nothingFound, result.layers.size());
                if (nothingFound)
                {
                    // An empty result changes the screen only when nothing is matched or tracked;
                    // otherwise the content already on screen stays as it is.
                    if (matchingCount == 0 && trackedCount == 0)
                    {
                        // show the tips view, or return to the scan button:
                        if (sdkClient.shouldShowNoResultsFound(new File(getColorImagePath())))
                        {
                            arFragment.setTrackingEnabled(false);
                            nothingFoundView.showNextTip();
                        } else
                        {
                            scanView.setVisibility(View.VISIBLE);
                            detachLayout.setVisibility(View.GONE);
                            updateWatermark(false);
                        }
                    }
                } else
                {
                    // attach the first layer found:
                    if (matchingCount == 0 && trackedCount == 0)
                    {
                        // resultsRunnable waits 2 seconds and is queued only when nothing is
                        // matched or tracked, but the first layer is attached either way.
                        handler.postDelayed(resultsRunnable, 2000l);
                     }
                    Layer20 layer = layers.get(0);
                    attachLayer(layer, null);
                }
            }

            // The camera is turned off after every handled response, whether it succeeded or
            // failed, and the frames a match held back reach the tracker again.
            arFragment.setCameraEnabled(false);
            arFragment.scanner.setActive(true);
        }
    }
    

    /**
     * Pending overlay shows are cancelled so they can't appear over the new session. The scan
     * button shows only when the session is cleared (null), the watermark follows whether a
     * session exists, and the camera is switched off afterwards.
     */
    @Override
    protected void attachSession(AbstractPoiManager newSession, Uri sourceUri, boolean openImmediately)
    {
        super.attachSession(newSession, sourceUri, openImmediately);
        
        if (handler != null)
        {
            handler.removeCallbacks(showOverlayRunnable);
            handler.removeCallbacks(showDetachRunnable);
        }

        if (scanView != null)
        {
            scanView.setVisibility((newSession == null) ? View.VISIBLE : View.GONE);
            updateDetachOverlay(true);
            detachLayout.setVisibility(View.GONE);
            updateWatermark(newSession != null);
        }
        arFragment.setCameraEnabled(false);
    }
    
    
    /**
     * Stale results are dropped unless they contain this layer. A layer attached from elsewhere
     * therefore empties layers, while the call from handleResponse keeps the result list.
     */
    public void attachLayer(Layer20 layer, Uri sourceUri)
    {
        // clear off the list of layers:
        if (!layers.contains(layer)) { layers.clear(); }

        // create a tracker for this layer:
        ReferenceImageTracker trackingSession = new ReferenceImageTracker(layer,
                                                               getTrackingController(),
                                                               AppEnvironment.requireInstance().getLocationHelper());
        attachSession(trackingSession, sourceUri);
        getSession().setActionHandler(actionExecutor);
        LocalyticsLogger.logSearchResponseUsed(layer, "ar_view", null);
    }

    /**
     * There is no null check, so a null argument throws on addListener; registering makes this
     * fragment receive the image and refresh callbacks.
     */
    public void setArFragment(ArFragment newArFragment)
    {
        this.arFragment = newArFragment;
        arFragment.addListener(this);
    }

    /**
     * The first tracked image switches tracking off, and the pending results, scan, no-match and
     * detach runnables are cancelled so they can't cover the content that just appeared. The count
     * and key are recorded even before handler exists, but the UI work needs it.
     */
    @Override
    public void onImageTracked(String id)
    {
        trackedCount++;
        arFragment.setTrackingEnabled(false);
        trackedKeys.add(id);

        if (handler != null)
        {
            handler.removeCallbacks(resultsRunnable);
            handler.removeCallbacks(showScanRunnable);
            handler.removeCallbacks(noMatchRunnable);
            handler.removeCallbacks(showDetachRunnable);
            handler.post(resetDetachRunnable);
            handler.post(clearCandidatesRunnable);

            // The image is reported to sdkClient only when content nodes already exist for the
            // key; otherwise onListenersRefresh reports it once the nodes appear.
            if (arFragment.hasNodesFor(id))
            {
                handler.post(showOverlayRunnable);

                // report the tracked reference image:
                Layer layer = LayarSDKFragment.toSdkLayer(sdkClient.getSdkFragment().getCurrentLayer());
                sdkClient.onReferenceImageTracked(layer, stripLayerPrefix(layer, id));
                trackedLayers.put(id, layer);

                sdkClient.onContentVisible(true);
            }
        }
    }

    @Override
    public void onImageMatched(String id, String qrCode)
    {
        matchingCount++;
        handler.removeCallbacks(resultsRunnable);
        handler.removeCallbacks(showScanRunnable);
        handler.removeCallbacks(noMatchRunnable);
        handler.post(resetDetachRunnable);
        handler.post(clearCandidatesRunnable);

        // While a search is pending, the scanner is paused; handleResponse and cancelScan set it
        // active again.
        if (awaitingResult)
        {
            arFragment.scanner.setActive(false);
        }
    }

    @Override
    protected AudioPlayerView getAudioPlayerView()
    {
        return audioView;
    }

    @Override
    public void onImageLost(String id)
    {
        trackedCount--;
        trackedKeys.remove(id);
        
        if (trackedLayers.containsKey(id))
        {
            // report the lost reference image:
            Layer layer = trackedLayers.remove(id);
            sdkClient.onReferenceImageLost(layer, stripLayerPrefix(layer, id));
        }

        // Clamped so an extra lost callback can't drive the count negative, for example 0 to -1
        // and back to 0.
        if (trackedCount < 0) { trackedCount = 0; }
        
        // Acts only when nothing is tracked or matched, nothing is detached and the scan button is
        // hidden. When the lost key had content, the detach overlay appears after 0.5 seconds and
        // the scan button after 4 seconds, and ShowScanRunnable then hides the overlay, so it is
        // available for 3.5 seconds. Without content, the scan button returns after 1 second.
        if (trackedCount == 0 && matchingCount == 0 && !arFragment.isContentDetached() && scanView.getVisibility() != View.VISIBLE)
        {
            // only show the detach if there's something available to detach:
            if (arFragment.hasNodesFor(id))
            {
                handler.postDelayed(showDetachRunnable, 500l);
                handler.postDelayed(showScanRunnable, 4000l);
            } else
            {
                handler.postDelayed(showScanRunnable, 1000l);
            }

            sdkClient.onContentVisible(false);
        }
    }

    @Override
    public void onImageUnmatched(String id, String qrCode)
    {
        // Clamped at zero like trackedCount; each call restarts the 4.2 s no-match timer.
        matchingCount--;
        if (matchingCount < 0) { matchingCount = 0; }
        handler.removeCallbacks(noMatchRunnable);
        // wait 4.2 seconds:
        handler.postDelayed(noMatchRunnable, 4200l);
        
        if (trackedCount == 0 && matchingCount == 0) { handler.postDelayed(showScanRunnable, 1000l); }
    }

    /**
     * Disabling hides the detach layout at once. Enabling runs the compact-overlay runnable
     * directly on the calling thread, not through handler, and only while targets are active.
     */
    public void setOverlayEnabled(boolean enabled)
    {
        this.overlayEnabled = enabled;
        
        if (!enabled)
        {
            if (detachLayout != null) { detachLayout.setVisibility(View.GONE); }
        } else if (arFragment != null && arFragment.hasActiveTargets())
        {
            showOverlayRunnable.run();
        }
    }

    /**
     * Disabling also resets the detach state at once; while auto-hide is off, ShowScanRunnable no
     * longer brings the scan button back.
     */
    public void setAutoHideEnabled(boolean enabled)
    {
        this.autoHideEnabled = enabled;
        if (!enabled) { resetDetachRunnable.run(); }
    }

    /**
     * Detaches the content for the specified key, if it is available.  Content that is
     * already detached is reattached first.
     */
    public boolean detachKey(String key)
    {
        if (arFragment.isContentDetached()) { reattach(); }

        // fromMode is read before trackKey, so the log records whether keys were tracked before
        // this request.
        String fromMode = arFragment.hasTrackedKeys() ? "track" : "scan";
        // The key gets the AR fragment's prefix first; the result of trackKey is returned, and
        // only a success is logged.
        if (arFragment.trackKey(arFragment.prefixKey(key)))
        {
            LocalyticsLogger.logTrackRequest("detach", fromMode, "ar_view");
            return true;
        }

        return false;
    }

    /**
     * Runs every reset step, unlike onBackPressed, which stops at the first step that applies.
     */
    @Override
    public void onStateReset()
    {
        super.onStateReset();
        closeAudioPlayer();
        clearResults();
        dismissMatches();
        hideNothingFound();
    }
    
    public void detach()
    {
        if (arFragment == null) { return; }
        
        LocalyticsLogger.logTrackRequest("detach", arFragment.hasTrackedKeys() ? "track" : "scan", "ar_view");

        arFragment.attachTrackedNodes();

        ImageView detachButton = ((ImageView) detachLayout.findViewById(R.id.detach_button));
        detachButton.setImageResource(R.drawable.layar_detach_close);

        // The first detach hides the tip and saves its dismissal; commit() writes the preference
        // synchronously.
        if (showDetachTip)
        {
            rootView.findViewById(R.id.detach_tip).setVisibility(View.GONE);
            showDetachTip = false;
            // save this to the preferences:
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("detach_tip_dismissed", true).commit();
        }
        
        // grab the first tracked key to provide as param:
        String key = null;
        // The first reference image whose prefixed key has content nodes is reported; key stays
        // null when none has any.
        for (ReferenceImage ref : (List<ReferenceImage>) arFragment.getReferenceImages())
        {
            if (arFragment.hasNodesFor(arFragment.prefixKey(ref.key)))
            {
                key = ref.key;
                break;
            }
        }
        sdkClient.onPopOutTriggered(LayarSDKFragment.toSdkLayer(sdkClient.getSdkFragment().getCurrentLayer()), key);

        sdkClient.onContentVisible(true);
        updateDetachOverlay(true);
    }

    public boolean reattach()
    {
        // Returns false unless content is detached, which lets onBackPressed fall through to its
        // next step.
        if (arFragment != null && arFragment.isContentDetached())
        {
            sdkClient.onContentVisible(false);
            // The scan button is queued for 500 milliseconds later, and ShowScanRunnable applies
            // its own checks when it runs.
            handler.postDelayed(showScanRunnable, 500l);
            
            // grab the first tracked key to provide as param:
            String key = null;
            for (ReferenceImage ref : (List<ReferenceImage>) arFragment.getReferenceImages())
            {
                if (arFragment.hasNodesFor(arFragment.prefixKey(ref.key)))
                {
                    key = ref.key;
                    break;
                }
            }
            
            LocalyticsLogger.logReattach("ar_view", "detached");
            arFragment.clearDetachment();
            ((ImageView) detachLayout.findViewById(R.id.detach_button)).setImageResource(R.drawable.layar_detach);
            sdkClient.onPopOutClosed(LayarSDKFragment.toSdkLayer(sdkClient.getSdkFragment().getCurrentLayer()), key);
            return true;
        }
        return false;
    }
    
    /**
     * Performs a scan click, if the button is currently showing.
     * @return always false.
     */
    public boolean performScanClick()
    {
        if (scanView != null && scanView.getVisibility() == View.VISIBLE)
        {
            scanClickListener.onClick(scanView);
        }
        return false;
    }

    public CameraRenderManager getCameraRenderManager()
    {
        // No null check on arFragment; ScanClickListener skips the scan when this returns null.
        return arFragment.getCameraRenderManager();
    }

    /**
     * Returns the tracking controller of the AR fragment.
     */
    public TrackingController getTrackingController()
    {
        return arFragment.getTrackingController();
    }

    @Override
    public boolean onBackPressed()
    {
        // The short-circuit || means one back press undoes only the first step that applies, in
        // this order: nothing-found tips, pending scan, audio player, detachment, attached
        // results, matches. It returns false when none applies.
        return hideNothingFound() || cancelScan() || closeAudioPlayer() || reattach() ||
               clearResults() || dismissMatches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // new Handler() binds to the Looper of the thread running onCreate, so posted runnables
        // run on that thread; the event bus registration is undone in onDestroy.
        handler = new Handler();
        EventBusProvider.getEventBus().register(this);
        
        // restore detach tooltip:
        showDetachTip = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("detach_tip_dismissed", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.layar_fragment_vision, container, false);

        // Reapplies bounds that were stored before the view existed, now that rootView is set.
        setWatermarkBounds(watermarkBounds);
        
        scanView = rootView.findViewById(R.id.scanView);
        scanView.setOnClickListener(scanClickListener);
        detachLayout = rootView.findViewById(R.id.detach_button_layout);
        
        nothingFoundView = (TipView) rootView.findViewById(R.id.nothing_found_widget);
        nothingFoundView.setOnClickListener(new NothingFoundClickListener(this));
        nothingFoundView.setCameraImagePath(getColorImagePath());
        // Camera rotation is set only if the AR fragment and its render manager already exist at
        // this point.
        if (arFragment != null && arFragment.getCameraRenderManager() != null)
        {
            nothingFoundView.setCameraRotation(arFragment.getCameraRenderManager().isPortrait());
        }

        audioView = (AudioPlayerView) rootView.findViewById(R.id.audio_view);
        audioView.setStateListener(new PlaybackControlsListener(this));

        // One listener is shared by the detach button and its label.
        DetachClickListener detachListener = new DetachClickListener(this);
        rootView.findViewById(R.id.detach_button).setOnClickListener(detachListener);
        rootView.findViewById(R.id.detach_text).setOnClickListener(detachListener);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        EventBusProvider.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears suppression and then restores whatever fits the current state: the compact overlay
     * when content is detached or anything is matched or tracked, otherwise the scan screen.
     * Nothing is restored while the fragment has no view.
     */
    public void onEvent(OverlayResumedEvent event)
    {
        overlaySuppressed = false;

        boolean isDetached = arFragment != null && arFragment.isContentDetached();
        
        // if we're not tracking anything, show the scan button:
        if (getView() != null)
        {
            if (isDetached || matchingCount != 0 || trackedCount != 0)
            {
                handler.post(showOverlayRunnable);
            } else
            {
                handler.post(showScanRunnable);
            }
        }
    }
    
    public void onEvent(OverlaySuppressedEvent event)
    {
        // The flag is set before anything is posted, and each show runnable checks it when it
        // runs, so shows already queued do nothing; the reset and hide then follow.
        overlaySuppressed = true;
        handler.post(resetDetachRunnable);
        handler.post(hideDetachRunnable);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // awaitingResult is left set, so a later back press still reaches cancelScan.
        if (loadTask != null) { loadTask.cancel(true); }
    }

    /**
     * These two are package-visible because DetachClickListener cancels them and
     * PlaybackControlsListener posts showScanRunnable; the two below are only used here.
     */
    Runnable showScanRunnable = new ShowScanRunnable(this);
    Runnable showDetachRunnable = new ShowDetachRunnable(this);
	private Runnable hideDetachRunnable = new HideDetachRunnable(this);

    private Runnable showOverlayRunnable = new ShowOverlayRunnable(this);

}
