/*
 * Each onEvent overload handles one player event type and reads shared state from the fragment:
 * its client, current layer, active fragment and action handler. Internal layers and POIs are
 * converted with the fragment's static toSdkLayer and toSdkPoi helpers. Where an event is both
 * logged and reported, the Localytics call runs before the client is notified.
 */
package com.pelvalia.sdk;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.arview.ArFragment;
import com.pelvalia.player.events.AugmentClickEvent;
import com.pelvalia.player.events.AugmentFocusEvent;
import com.pelvalia.player.events.AugmentShowEvent;
import com.pelvalia.player.events.HtmlInteractionEvent;
import com.pelvalia.player.event.LayerSessionEvent;
import com.pelvalia.player.events.PoiIdClickEvent;
import com.pelvalia.player.events.QRCodeRecognizedEvent;
import com.pelvalia.player.events.VideoPlayEvent;
import com.pelvalia.player.events.VideoStateEvent;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.sdk.data.Poi;

/**
 * Receives player events and forwards them to the fragment's client as SDK layer and POI
 * objects, logging some of them to Localytics. Public, so that the event bus can call it.
 */
public class SdkEventHandler {
    final LayarSDKFragment fragment;

    SdkEventHandler(LayarSDKFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns "DET" only when the active fragment is an ArFragment with detached content; any
     * other fragment, including null, yields "AR".
     */
    private String getViewMode() {
        return fragment.activeFragment instanceof ArFragment && ((ArFragment) fragment.activeFragment).isContentDetached() ? "DET" : "AR";
    }

    public void onEvent(AugmentClickEvent event) {
        fragment.client.onAugmentClicked(LayarSDKFragment.toSdkLayer(event.getLayer()), LayarSDKFragment.toSdkPoi(event.getPoi()));
    }

    public void onEvent(AugmentFocusEvent event) {
        fragment.client.onAugmentFocused(LayarSDKFragment.toSdkLayer(event.getLayer()), LayarSDKFragment.toSdkPoi(event.getPoi()));
    }

    public void onEvent(AugmentShowEvent event) {
        fragment.client.onAugmentShown(LayarSDKFragment.toSdkLayer(event.getLayer()), LayarSDKFragment.toSdkPoi(event.getPoi()));
    }

    public void onEvent(HtmlInteractionEvent event) {
        // HTML interaction events carry no layer, so the fragment's current layer is used for both
        // the log entry and the click callback.
        LocalyticsHelper.logHtmlInteraction(fragment.getCurrentLayer(), event.poi, LayarSDKFragment.getPoiKey(fragment, event.poi), getViewMode());

        fragment.client.onAugmentClicked(LayarSDKFragment.toSdkLayer(fragment.getCurrentLayer()),
                LayarSDKFragment.toSdkPoi(event.poi));
    }

    public void onEvent(LayerSessionEvent event) {
        // Runs for a null session too, so the action handler also receives null; only a non-null
        // session is reported as launched.
        fragment.actionHandler.setLayerController(event.getSession());
        if (event.getSession() != null) {
            Layer20 layer = event.getSession().getLayer();
            // The launch reports the key of the first reference image, or null when the layer has
            // none.
            String firstRefImageKey = null;
            if (layer.referenceImages.length > 0) {
                firstRefImageKey = layer.referenceImages[0].key;
            }
            fragment.client.onLayerLaunched(LayarSDKFragment.toSdkLayer(layer), firstRefImageKey);
        }
    }

    public void onEvent(PoiIdClickEvent event) {
        // Only the id is known for this event, so the other POI fields are null and the client
        // receives a null layer.
        Poi poi = new Poi(event.getPoiId(), null, null, null, null);
        fragment.client.onAugmentClicked(null, poi);
    }

    public void onEvent(QRCodeRecognizedEvent event) {
        fragment.client.onQRCodeRecognized(event.getContent());
    }

    public void onEvent(VideoStateEvent event) {
        // Video mode switches without a POI are not logged.
        if (event.poi != null) {
            LocalyticsHelper.logVideoModeSwitch(fragment.getCurrentLayer(), event.poi, LayarSDKFragment.getPoiKey(fragment, event.poi), event.mode, getViewMode());
        }
    }

    public void onEvent(VideoPlayEvent event) {
        Layer20 layer = fragment.getCurrentLayer();
        // A null POI is treated as QR-code playback and logged as a QR interaction, with an id
        // that QRCodeController derives from the URL.
        if (event.poi != null) {
            LocalyticsHelper.logVideoPlay(layer, event.poi, LayarSDKFragment.getPoiKey(fragment, event.poi), event.mode, getViewMode());
        } else {
            LocalyticsHelper.logQrInteraction(QRCodeController.generateQRCodeId(event.url), event.url);
        }

        Poi poi = LayarSDKFragment.toSdkPoi(event.poi);
        // If conversion yields null, a POI with id "qr", content type video/mp4 and the video URL
        // is built, so the client never receives a null POI.
        if (poi == null) {
            poi = new Poi("qr", "video/mp4", event.url, null, null);
        }

        fragment.client.onVideoPlaybackStarted(LayarSDKFragment.toSdkLayer(layer), poi);
    }
}
