package com.pelvalia.sdk;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalia.ScreenshotProvider;
import com.pelvalia.data.FTPoi;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.ActionHandler;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.R;
import com.pelvalia.player.arview.ArFragment;
import com.pelvalia.player.arview.PoiMapFragment;
import com.pelvalia.player.arview.VisionFragment;
import com.pelvalia.player.geo.layer.PoiLayerController;
import com.pelvalia.player.geo.layer.PoiSelector;
import com.pelvalia.player.geo.ui.StatusView;
import com.pelvalia.player.geo.ui.biw.BriefInfoView;
import com.pelvalia.request.LayerDetailLoader;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.ui.BackPressListener;
import com.pelvalia.util.AppEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK screen: the AR camera view (or the map of the POIs) with the scan overlay on top of it,
 * the status line, the selected POI's brief info view and the watermark. Layers are opened from
 * links and cached by name. It is the fragments' action executor: the client is asked before an
 * action runs.
 */
public class LayarSDKFragment extends Fragment implements ActionExecutor, BackPressListener {

    /**
     * Layers loaded so far, by name.
     */
    final Map<String, Layer20> loadedLayers = new HashMap<String, Layer20>();
    /**
     * The view shown now.
     */
    Fragment activeFragment;
    /**
     * A default client from the start, so callbacks have a receiver before setClient runs.
     */
    LayarSDKClient client = new LayarSDKClient();
    /**
     * Runs the actions the client lets through; its layer controller is the session open now.
     */
    final ActionHandler actionHandler = new ActionHandler(this);
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives events for the
     * fragment's whole life.
     */
    private final SdkEventHandler eventHandler = new SdkEventHandler(this);
    /**
     * These child fragments are found by tag or created in onActivityCreated; before that they are
     * null.
     */
    private ArFragment arFragment;
    private VisionFragment visionFragment;
    private PoiMapFragment mapFragment;

    /**
     * Null maps to null, so callers may pass the current layer while none is open.
     */
    public static Layer toSdkLayer(Layer20 layer) {
        return layer == null ? null : new Layer(layer.getName(), layer.getTitle(), layer.getIcon());
    }

    public static Poi toSdkPoi(POI poi) {
        if (poi == null) {
            return null;
        }
        // A POI without a content object gives a null content type and URI.
        String contentType = poi.poiObject != null ? poi.poiObject.mimeType : null;
        String uri = poi.poiObject != null ? poi.poiObject.url : null;
        // Only tracked POIs carry a reference image key and only geo POIs a location; for other
        // POIs these stay null.
        String referenceImageKey = poi instanceof FTPoi ? ((FTPoi) poi).referenceImage : null;
        Location location = null;
        if (poi instanceof GeoPOI) {
            // The provider string only labels the Location; altitude, accuracy and time keep their
            // defaults.
            location = new Location("poi");
            location.setLatitude(((GeoPOI) poi).latitude);
            location.setLongitude(((GeoPOI) poi).longitude);
        }
        return new Poi(poi.id, contentType, uri, referenceImageKey, location);
    }

    /**
     * The key of the reference image a tracked POI hangs on, as the AR view names it; null for
     * other POIs.
     */
    public static String getPoiKey(LayarSDKFragment fragment, POI poi) {
        if (!(poi instanceof FTPoi)) {
            return null;
        }
        String key = ((FTPoi) poi).referenceImage;
        // Before the AR view exists the key is returned without the AR view's prefix.
        return fragment.arFragment != null ? fragment.arFragment.prefixKey(key) : key;
    }

    /**
     * Sets the app's client; null keeps the default one.
     */
    public void setClient(LayarSDKClient client) {
        // A non-null client replaces the current one; the back reference and the vision fragment
        // are updated either way.
        if (client != null) {
            this.client = client;
        }
        this.client.sdkFragment = this;
        // Before onActivityCreated the vision fragment is null; it gets the client there instead.
        if (visionFragment != null) {
            visionFragment.setSdkClient(this.client);
        }
    }

    /**
     * The layer open now, or null.
     */
    public Layer20 getCurrentLayer() {
        // Null while the vision fragment is not created or has no session.
        return visionFragment != null && visionFragment.getSession() != null
                ? visionFragment.getSession().getLayer() : null;
    }

    /**
     * Opens the layer a link names (layar://name or an open link ending in the name), loading it
     * first unless it was loaded before.
     */
    public void openLayer(Uri uri) {
        // For the layar scheme the name is the authority, the part after //; for any other link it
        // is the last path segment.
        String name = "layar".equals(uri.getScheme()) ? uri.getAuthority() : uri.getLastPathSegment();
        Layer20 layer = loadedLayers.get(name);
        if (layer != null) {
            openLayer(layer, uri);
        } else {
            // Loading is asynchronous; the listener keeps the link so its query parameters still
            // apply when the layer arrives.
            new LayerDetailLoader(name).loadAsync(new LayerLoadListener(this, uri));
        }
    }

    /**
     * Applies the link's query parameters to the layer's filters and opens it: a vision layer
     * tracks its reference images, a geo layer loads the POIs around the device.
     */
    public void openLayer(Layer20 layer, Uri uri) {
        // Filters from the link are set before attaching, so the session sees them from the start.
        layer.edit().applyQueryParameters(uri);
        LocalyticsHelper.logLayerLaunch(layer, null, null);
        // Feature tracking picks the session kind; both branches leave a session on the vision
        // fragment, which the status view and brief info view then read.
        if (layer.isFeatureTrackingEnabled()) {
            visionFragment.attachLayer(layer, uri);
        } else {
            PoiLayerController session = new PoiLayerController(layer,
                    AppEnvironment.requireInstance().getLocationHelper());
            session.setPoiSource(new PoiSelector(layer));
            visionFragment.attachSession(session, uri);
        }
        ((StatusView) getView().findViewById(R.id.status_view)).setSource(visionFragment.getSession().getStatusMessages());
        ((BriefInfoView) getView().findViewById(R.id.biw)).setLayerController(layer.isFeatureTrackingEnabled()
                ? null : (PoiLayerController) visionFragment.getSession());
    }

    /**
     * Shows the map of the layer's POIs in place of the AR view, or the AR view again.
     */
    public void showMap(boolean map) {
        // The active fragment follows the visible view, so a screenshot shows what is on screen.
        getView().findViewById(R.id.map_container).setVisibility(map ? View.VISIBLE : View.GONE);
        activeFragment = map ? mapFragment : arFragment;
    }

    /**
     * The back key undoes the scan overlay's topmost state first.
     */
    @Override
    public boolean onBackPressed() {
        // The overlay's answer is passed on as is; false lets the activity handle the key.
        return visionFragment.onBackPressed();
    }

    @Override
    public void executeAction(Layer20 layer, POI poi, com.pelvalia.data.Action action) {
        // The client sees SDK value copies; only when it returns true does the handler run the
        // action on the internal objects.
        if (client.shouldTriggerAction(toSdkLayer(layer), toSdkPoi(poi), new com.pelvalia.sdk.data.Action(action.getUri()))) {
            actionHandler.executeAction(layer, poi, action);
        }
    }

    /**
     * Takes a screenshot of the AR view and offers to share it.
     */
    public void openScreenshotMode() {
        // Only a view that provides screenshots is captured; otherwise nothing happens.
        if (activeFragment instanceof ScreenshotProvider) {
            ((ScreenshotProvider) activeFragment).createScreenshot(new ScreenshotShareCallback(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusProvider.getEventBus().register(eventHandler);
    }

    @Override
    public void onDestroy() {
        EventBusProvider.getEventBus().unregister(eventHandler);
        super.onDestroy();
    }

    /**
     * The layer fragments start the filter and sign-in screens from this fragment; their results
     * go back to the scan overlay, which holds the session.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes on to the vision fragment, whatever its request code.
        visionFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.layar_fragment_sdk, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();
        // After recreation the child fragments come back by tag; new ones are made only when the
        // AR fragment is missing, all three together.
        arFragment = (ArFragment) fragmentManager.findFragmentByTag("ar");
        visionFragment = (VisionFragment) fragmentManager.findFragmentByTag("vision");
        mapFragment = (PoiMapFragment) fragmentManager.findFragmentByTag("map");
        if (arFragment == null) {
            arFragment = new ArFragment();
            visionFragment = new VisionFragment();
            mapFragment = new PoiMapFragment();
            // All three go in one commit, so they are added together.
            fragmentManager.beginTransaction()
                    .add(R.id.ar_view_container, arFragment, "ar")
                    .add(R.id.map_container, mapFragment, "map")
                    .add(R.id.overlay_container, visionFragment, "vision")
                    .commit();
        }
        ((BriefInfoView) getView().findViewById(R.id.biw)).setFragmentManager(fragmentManager);
        // Runs for new and restored fragments alike, so the links exist after recreation too.
        visionFragment.setArFragment(arFragment);
        visionFragment.setSdkClient(client);
        visionFragment.setActionExecutor(this);
        // QR code actions also pass through this fragment, so the client is asked first.
        arFragment.setQrActionExecutor(this);
        // Intents started by actions are dispatched through the vision fragment.
        actionHandler.setIntentDispatcher(visionFragment);
        // The AR view is active at first; showMap switches it.
        activeFragment = arFragment;
    }
}
