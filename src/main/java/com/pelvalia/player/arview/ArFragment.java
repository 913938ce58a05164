/*
 * Drives the AR scene for the current layer session: it keeps a LayerNode holding POI nodes,
 * reference-image nodes, a radar and a fallback node in the renderer's scene graph, plus a QR code
 * group while QR tracking is on. Layer changes arrive as LayerSessionEvent on the event bus, which
 * is registered sticky in onResume. onEvent tears down the previous session's nodes and listeners
 * before building new ones, and relies on onCreateView having set sceneGraph and
 * renderableManager. POI updates add, rebuild or remove nodes. onTracking records in
 * trackedImageTimes when each target key was last seen, then positions, fades or drops the
 * matching nodes. Picks and tracking notices go to listenerHandler as numbered messages, and while
 * detachment is non-null touches also pan the detached content.
 */
package com.pelvalia.player.arview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalia.ScreenshotProvider;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.scenegraph.DetachmentResult;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.core.scenegraph.SceneGraphUtils;
import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;
import com.pelvalia.data.FTPoi;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.cache.CacheManager;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsAnalytics;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.localytics.TrackingAnalytics;
import com.pelvalia.localytics.VisionTracker;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.event.LayerSessionEvent;
import com.pelvalia.player.events.AugmentClickEvent;
import com.pelvalia.player.events.AugmentFocusEvent;
import com.pelvalia.player.events.QRCodeRecognizedEvent;
import com.pelvalia.player.geo.layer.PoiLayerController;
import com.pelvalia.player.rendering.PickListener;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.rendering.ScreenshotCallback;
import com.pelvalia.player.rendering.TrackingListener;
import com.pelvalia.player.scenegraph.GeoPOINode;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.LayerNode;
import com.pelvalia.player.scenegraph.NoContentNode;
import com.pelvalia.player.scenegraph.POINode;
import com.pelvalia.player.scenegraph.QRCodeGroupNode;
import com.pelvalia.player.scenegraph.QRCodeNode;
import com.pelvalia.player.scenegraph.RadarNode;
import com.pelvalia.player.scenegraph.RefImageNode;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.player.vision.tracking.ReferenceImageTracker;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.poi.LayerListener;
import com.pelvalia.poi.PoiListener;
import com.pelvalia.tracking.TrackingController;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.OrientationSensor;
import com.pelvalia.util.location.LocationCallback;
import com.pelvalia.util.location.LocationTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArFragment extends BaseArFragment implements PoiListener,
		LayerListener, PickListener, TrackingListener, ScreenshotProvider,
		LocationCallback {
	private static final String TAG = ArFragment.class.getSimpleName();

	/**
	 * Passed as the delay argument to SceneGraphUtils.detach in attachDetachment.
	 */
	static final long IMAGE_REMOVE_DELAY = 500000;
	/**
	 * Compared with millisecond differences from System.currentTimeMillis in onTracking. A target
	 * unseen for more than 400 fades out, and one unseen for more than 800 is dropped.
	 */
	static final float IMAGE_MATCH_DELAY = 400.0f;

	private OrientationSensor orientationSensor;
	private LocalyticsAnalytics analytics;
	/**
	 * Receivers of the notify methods; being a set, adding the same listener twice keeps one
	 * entry.
	 */
	private Set<ArListener> listeners = new HashSet<ArListener>();
	/**
	 * Ref name of the QR node currently dimmed by setSelectedKey, or null.
	 */
	private String selectedKey;
	/**
	 * Id of the POI node currently dimmed by setHighlightedKey, or null.
	 */
	private String highlightedKey;
	/**
	 * The active layer session, null when no layer is open; replaced only in onEvent.
	 */
	private AbstractPoiManager session;
	/**
	 * Created per session in onEvent and null without one. It maps POI ids to POI and geo nodes
	 * and keys to reference-image nodes.
	 */
	private LayerNode poiNodeManager;
	/**
	 * Exists only while QR tracking is enabled through setTrackingEnabled.
	 */
	private QRCodeGroupNode qrCodeGroupNode;
	/**
	 * Drawn at a tracked target that has no usable ref image node. It starts with the throbber
	 * renderable and switches to the no-content renderable after the first POI update.
	 */
	private NoContentNode fallbackNode;
	private SceneGraph sceneGraph;
	private RadarNode radarNode;
	private RenderableManager renderableManager;
	private TrackingAnalytics trackingAnalytics;
	private VisionTracker sessionAnalytics;
	/**
	 * Last POI passed to onPoiChanged; its node is the one currently focused.
	 */
	private POI highlightedPoi;
	/**
	 * Only its top edge is read, when onEvent places a new radar; set copies the coordinates into
	 * this instance.
	 */
	private Rect overlayBounds = new Rect(0, 0, 0, 0);
	private BroadcastReceiver redrawReceiver;
	/**
	 * Kept so that a radar created later in onEvent starts with the current setting.
	 */
	private boolean overlayEnabled = true;
	/**
	 * Deleted POIs whose delete animation had not finished; the end of onTracking removes each one
	 * once it finishes.
	 */
	private Set<POI> pendingPois = new HashSet<POI>();
	/**
	 * POI nodes currently parented under detached nodes, which clearDetachment must move back
	 * under their ref image nodes.
	 */
	private Set<POINode> attachedPoiNodes = new HashSet<POINode>();

	/**
	 * Tracked key to the time it was last reported, in milliseconds. A key that is absent means
	 * the next sighting is treated as a new match.
	 */
	private Map<String,Long> trackedImageTimes = new HashMap<String,Long>();

	/**
	 * Last non-empty key array from onTracking. It is used to detach or list images when nothing
	 * is currently tracked.
	 */
	private String[] lastTrackedKeys = null;
	private ScaleGestureDetector scaleDetector;
	private ActionExecutor qrActionExecutor;
	/**
	 * Hands work to the UI thread as messages 0 to 5, built with obtainMessage in this class.
	 */
	private final ArListenerHandler listenerHandler = new ArListenerHandler(this);

	private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(
			this);

	/**
	 * Only created on devices flagged as before Honeycomb.
	 */
	View debugView;

	/**
	 * Non-null exactly while content is detached; set by attachDetachment and cleared by
	 * clearDetachment.
	 */
	DetachmentResult detachment;

	/**
	 * Builds node keys as layer id, underscore, key. For example, layer "L1" and key "cover" give
	 * "L1_cover". Without a layer node the key is returned unchanged.
	 */
	public String prefixKey(String poiKey) {
		if (poiNodeManager != null) {
			return poiNodeManager.getLayerId() + "_" + poiKey;
		} else {
			return poiKey;
		}
	}

	/**
	 * Sizes the tracker's image from the tracking controller's target dimensions, reading the
	 * first two values as width and height; a missing image is returned as null.
	 */
	private ReferenceImage prepareReferenceImage(ReferenceImageTracker refTracker,
			String key) {
		float[] dim = getTrackingController().getTargetDimensions(key);
		ReferenceImage refImage = refTracker.getImage(key);
		if (refImage != null) {
			refImage.setSize(dim[0], dim[1]);
		}
		return refImage;
	}

	private void addPoiNode(POI poi) {
		// Only kinds 4 and 3 build nodes; a POI of any other kind is ignored here.
		switch (poi.kind) {
		case 4: {
			// Kind 4 is read as an FTPoi whose referenceImage, once prefixed, names its ref image
			// node.
			FTPoi ftPoi = (FTPoi) poi;
			String key = prefixKey(ftPoi.referenceImage);
			JNINode parent = null;
			boolean isDetached = false;

			RefImageNode refImageNode = (RefImageNode) poiNodeManager
					.getNode(key);
			parent = refImageNode;

			// Creates the ref image node on demand, so a POI can arrive before its target was ever
			// tracked.
			if (parent == null) {
				// make sure we have a ref image node

				refImageNode = new RefImageNode(key,
						((ReferenceImageTracker) session).getImageUrl(key));
				poiNodeManager.addNode(key, refImageNode);
				sceneGraph.addNode(poiNodeManager, refImageNode);
				parent = refImageNode;
			}
			// A ready node is swapped for fallbackNode in onTracking; clearing it makes the ref
			// image node itself be drawn now that it has a POI.
			refImageNode.setReady(false);
			// check if the POI is currently detached
			if (detachment != null) {
				JNINode detachedNode = detachment.getNode(key);
				if (detachedNode != null) {
					isDetached = true;
					parent = detachedNode;
				}
			}

			POINode poiNode = new POINode(poi, renderableManager);
			poiNodeManager.addPoiNode(poi.id, poiNode);

			sceneGraph.addNode(parent, poiNode);

			if (isDetached) {
				attachedPoiNodes.add(poiNode);
			}
			// The node is registered now only if its target is visible, either detached or present
			// in trackedImageTimes.
			if (isDetached || trackedImageTimes.containsKey(key)) {
				poiNode.register();
			}

			break;
		}
		case 3: {
			// Geo nodes hang under the orientation node. Without a current fix they stay unplaced
			// until onLocationUpdated.
			Location currentLoc = LocationTracker.getCurrentLocation();
			GeoPOI gPoi = (GeoPOI) poi;
			GeoPOINode geoNode = new GeoPOINode(gPoi);
			if (currentLoc != null) {
				geoNode.update(currentLoc.getLatitude(),
						currentLoc.getLongitude(),
						(float) currentLoc.getAltitude());
			}
			poiNodeManager.putGeoNode(gPoi.id, geoNode);
			sceneGraph.addNode(poiNodeManager.getOrientationNode(), geoNode);

			POINode poiNode = new POINode(poi, renderableManager);
			poiNodeManager.addPoiNode(gPoi.id, poiNode);
			sceneGraph.addNode(geoNode, poiNode);
			// Geo POIs are registered right away, unlike kind 4 POIs, which wait for their target.
			poiNode.register();

			if (radarNode != null) {
				Location loc = new Location("poi");
				loc.setLatitude(gPoi.latitude);
				loc.setLongitude(gPoi.longitude);
				radarNode.getRadar().setPointLocation(poi.id, loc);
			}
			break;
		}
		}
	}

	/**
	 * Undoes addPoiNode: the node leaves the manager, the attached set and the scene graph and is
	 * destroyed. For kind 3, the geo node and radar point go as well. A POI without a node is
	 * tolerated.
	 */
	private void removePoiNode(POI poi) {
		POINode poiNode = poiNodeManager.removePoiNode(poi.id);
		if (poiNode != null) {
			attachedPoiNodes.remove(poiNode);
			sceneGraph.removeNode(poiNode);
			poiNode.destroy();
		}

		if (poi.kind == 3) {
			GeoPOINode geoNode = poiNodeManager.removeGeoNode(poi.id);
			if (geoNode != null) {
				sceneGraph.removeNode(geoNode);
				geoNode.destroy();
			}

			if (radarNode != null) {
				radarNode.getRadar().removeRadarPoint(poi.id);
			}
		}
	}

	/**
	 * Affects only a radar created afterwards in onEvent; an existing radar keeps its position.
	 */
	public void setOverlayBounds(Rect rect) {
		overlayBounds.set(rect);
	}

	// callback for locationTracker
	@Override
	public void onLocationUpdated(Location curLoc) {
		// Moves every geo node to the new device position; curLoc is dereferenced, so it must be
		// non-null.
		if (poiNodeManager != null) {
			for (GeoPOINode geoNode : poiNodeManager.getGeoNodes()) {
				geoNode.update(curLoc.getLatitude(), curLoc.getLongitude(),
						(float) curLoc.getAltitude());
			}
		}

		if (radarNode != null) {
			radarNode.getRadar().setDeviceLocation(curLoc);
		}
	}

	public ArFragment() {
		super();
	}

	@Override
	public void onPicked(PickResult pickResult) {
		// Picked on the GL thread: the selection is made on the UI thread.
		listenerHandler.obtainMessage(4, pickResult).sendToTarget();
	}

	/**
	 * Runs from message 4 of listenerHandler on the UI thread.
	 */
	void selectPicked(PickResult pickResult) {
		// A pick that misses or hits a node other than a POI clears the selection; a pick that
		// arrives after the layer closed is dropped.
		if (session == null) {
			return;
		} else if (pickResult != null && pickResult.node instanceof POINode) {
			POINode node = (POINode) pickResult.node;

			session.getPoiSource().notifyPoi(node.getPoi(), false);
		} else {
			session.getPoiSource().notifyPoi(null, false);
		}
	}

	@Override
	public void onPoiChanged(POI poi, boolean zoom) {
		// Compared by reference, so passing the same POI again does nothing and posts no event.
		if (poi != highlightedPoi) {
			if (highlightedPoi != null) {
				POINode prevHighlightedNode = poiNodeManager
						.getPoiNode(highlightedPoi.id);
				if (prevHighlightedNode != null) {
					prevHighlightedNode.unfocus();
				}
			}
			if (poi != null) {
				POINode node = poiNodeManager.getPoiNode(poi.id);
				if (node != null) {
					node.focus();
				}
			}
			// The radar shows a focused point only for geo POIs (kind 3); any other POI or null
			// hides it.
			if (radarNode != null) {
				if (poi != null && poi.kind == 3) {
					radarNode.getRadar().setFocusedPoint(poi.id);
					radarNode.getRadar().setShowFocusedPoint(true);
				} else {
					radarNode.getRadar().setShowFocusedPoint(false);
				}
			}
			highlightedPoi = poi;

			// session.getLayer() is dereferenced, so this needs an open session.
			EventBusProvider.getEventBus().post(
					new AugmentFocusEvent(session.getLayer(), highlightedPoi));
		}
	}

	@Override
	public void onLayerRadius(Layer20 layer, int meters) {
	}

	@Override
	public void onPoisUpdated(Layer20 layer, List<POI> added, List<POI> changed,
			List<POI> deleted) {
		// Order matters: additions first, then changes, then deletions, then the fallback
		// renderable swap and listener refresh.
		for (POI poi : added) {
			addPoiNode(poi);
		}

		for (POI poi : changed) {
			POINode poiNode = poiNodeManager.getPoiNode(poi.id);

			// Update/Add the new node
			if (poiNode == null) {
				addPoiNode(poi);
			} else {
				// When updatePoi returns false, the whole node, including a geo node, is torn down
				// and rebuilt by addPoiNode. Otherwise only the geo node gets the new data.
				if (!poiNode.updatePoi(poi, false)) {
					poiNodeManager.removePoiNode(poi.id);
					attachedPoiNodes.remove(poiNode);
					sceneGraph.removeNode(poiNode);
					poiNode.destroy();

					if (poi.kind == 3) {
						GeoPOINode geoNode = poiNodeManager.removeGeoNode(poi.id);
						if (geoNode != null) {
							sceneGraph.removeNode(geoNode);
							geoNode.destroy();
						}
					}
					addPoiNode(poi);
				} else if (poi.kind == 3) {
					GeoPOINode geoNode = poiNodeManager.getGeoNode(poi.id);
					if (geoNode != null) {
						geoNode.updatePoi((GeoPOI) poi);
					}
				}
			}

			// Every changed geo POI gets its radar point refreshed, even after a rebuild that
			// already set it.
			if (poi.kind == 3 && radarNode != null) {
				GeoPOI gPOI = (GeoPOI) poi;
				Location loc = new Location("poi");
				loc.setLatitude(gPOI.latitude);
				loc.setLongitude(gPOI.longitude);
				radarNode.getRadar().setPointLocation(poi.id, loc);
			}
		}

		for (POI poi : deleted) {
			// A deleted POI is removed now only if its delete animation has already finished;
			// otherwise it waits in pendingPois.
			poi.animations.activate(2);
			if (poi.animations.isDeleteFinished()) {
				removePoiNode(poi);
			} else {
				pendingPois.add(poi);
			}
		}

		// fallbackNode is dereferenced, so updates must come while a session built it.
		fallbackNode.setRenderable(renderableManager.getNoContentRenderable());

		// Re-announces every currently tracked key so the layer can react to targets already in
		// view.
		if (this.session != null && this.session instanceof ReferenceImageTracker) {
			final ReferenceImageTracker refImageSource = (ReferenceImageTracker) this.session;
			// notify the layer about all tracked ref images
			for (String refImageKey : trackedImageTimes.keySet()) {
				refImageSource.notifyPoiForKey(refImageKey);
			}
		}

		notifyListenersRefresh();
	}

	public void addListener(final ArListener listener) {
		listeners.add(listener);
	}

	public void setQrActionExecutor(final ActionExecutor executor) {
		this.qrActionExecutor = executor;
	}

	@Override
	public void onTracking(TrackingController trackingController,
			String[] keys) {

		// Each call has three phases: record the keys reported now, update or drop every known
		// key, then flush finished deletions.
		long curTime = System.currentTimeMillis();

		// An empty frame keeps the previous keys, so detaching after a loss still knows the last
		// target.
		if (keys.length > 0) {
			lastTrackedKeys = keys;
		}
		
		// Hidden every frame and re-enabled below only if some key selects it.
		if (fallbackNode != null) {
			fallbackNode.setEnabled(false);
		}
		
		
		for (String key : keys) {
			// First sighting of a key: message 0 for a QR target or 2 for an image target. For
			// images, this also marks POI nodes visible, notifies the layer and ensures a ref
			// image node exists.
			if (!trackedImageTimes.containsKey(key)) {
				trackedImageTimes.put(key, curTime);
				
				if (trackingController.isQrTarget(key)){
					final String qrCode = trackingController.getQrData(key);

					listenerHandler.obtainMessage(0, new String[] { key, qrCode }).sendToTarget();
				} else {
					listenerHandler.obtainMessage(2, new String[] { key, null }).sendToTarget();

					// Check for new POINodes.
					if (poiNodeManager != null) {
						Set<POINode> poiNodes = poiNodeManager.getPoiSetByKey(key);
						if (poiNodes != null) {
							for (POINode node : poiNodes) {
								node.visibilityChanged(true);
							}
						}
					}
					
					
					
					// Let layer know we are now visible for this target.
					if (session != null && session instanceof ReferenceImageTracker) {
						((ReferenceImageTracker)session).notifyPoiForKey(key);
					}
					
	
					// Add a ref image node for this key if there is none yet
					if (poiNodeManager != null) {
						RefImageNode refImageNode = (RefImageNode) poiNodeManager.getNode(key);
						
						if (refImageNode == null) {
							refImageNode = new RefImageNode(key,
									((ReferenceImageTracker) session).getImageUrl(key));
							
							// The session is cast to ReferenceImageTracker without the instanceof
							// check used above.
							boolean active = ((ReferenceImageTracker) session).isActive(key);
							
							// don't use throbber if we have a poi node or the layer is active
							Set<POINode> candidates = poiNodeManager.getPoiSetByKey(key);
							// Example: no POI nodes for the key and an inactive layer give true,
							// so the node is ready and the throbber fallback is drawn in its
							// place.
							boolean useThrobber = (candidates == null || candidates.size() == 0) && !active;

							refImageNode.setReady(useThrobber);

							sceneGraph.addNode(poiNodeManager, refImageNode);
							
							poiNodeManager.addNode(key, refImageNode);
						}
					}
	
				}
			}
			// Refreshes the last-seen time for every key in this frame, new or not.
			trackedImageTimes.put(key, curTime);
		}

		// Walks every known key, including ones missing from this frame, so those fade and
		// eventually leave; removal goes through the iterator to avoid
		// ConcurrentModificationException.
		for (Iterator<String> keysIterator = trackedImageTimes.keySet().iterator(); keysIterator.hasNext();) {
			String key = keysIterator.next();
			RefImageNode refImageNode = null;
			
			// QR targets get a QRCodeNode the first time their data is readable. The match is
			// logged and message 5 carries a QRCodeRecognizedEvent.
			if (qrCodeGroupNode != null && trackingController.isQrTarget(key)) {
				QRCodeNode codeNode = qrCodeGroupNode.getCode(key);
				refImageNode = codeNode;
				if (codeNode == null) {
					String qrData = trackingController.getQrData(key);
					if (qrData != null) {
						codeNode = new QRCodeNode(key, trackingController.getQrData(key));
						refImageNode = codeNode;
						renderableManager.applyQrRenderable(codeNode);
						sceneGraph.addNode(qrCodeGroupNode, refImageNode);
						qrCodeGroupNode.addCode(codeNode);
						LocalyticsHelper.logQrMatch(key, qrData);
						listenerHandler.obtainMessage(5,
								new QRCodeRecognizedEvent(qrData)).sendToTarget();
					} 
				}
				trackingAnalytics.setNode(key, (QRCodeNode) refImageNode);
			} else if (poiNodeManager != null) {
				// Select the ref image node (fallback if we don't have poi nodes)
				refImageNode = (RefImageNode) poiNodeManager.getNode(key);
				// Uses fallbackNode when the key has no node, or when its node is still marked
				// ready.
				if (refImageNode == null || refImageNode.isReady()) {
					refImageNode = fallbackNode;
				} 
				sessionAnalytics.processScene(key, poiNodeManager.getPoiSetByKey(key));

			}

			
			float[] modelView = trackingController.getModelView(key);
			
			// Stop tracking if there is no model view for this target.
			if (modelView == null) {
				keysIterator.remove();
				if (refImageNode != null) {
					refImageNode.setEnabled(false);
				}
				if (trackingController.isQrTarget(key)){
					final String qrCode = trackingController.getQrData(key);
					listenerHandler.obtainMessage(1, new String[] { key, qrCode }).sendToTarget();
					trackingAnalytics.remove(key);
				} else {
					listenerHandler.obtainMessage(3, new String[] { key, null }).sendToTarget();
					sessionAnalytics.retireEntry(key);
				}
				continue;
			}
			
			// Example: last seen at 1000 and now 1600 gives an elapsed time of 600.
			long elapsed = curTime - trackedImageTimes.get(key);

			// More than 800 without a sighting drops the key, the same way as a missing model
			// view.
			if (elapsed > 2 * IMAGE_MATCH_DELAY) {
				keysIterator.remove();
				Log.d(TAG, "refImageNode = " + refImageNode);
				Log.d(TAG, "elapsed = " + elapsed);
				if (refImageNode != null) {
					refImageNode.setEnabled(false);
				}
				if (trackingController.isQrTarget(key)){
					final String qrCode = trackingController.getQrData(key);
					listenerHandler.obtainMessage(1, new String[] { key, qrCode }).sendToTarget();
					trackingAnalytics.remove(key);
				} else {
					listenerHandler.obtainMessage(3, new String[] { key, null }).sendToTarget();
					sessionAnalytics.retireEntry(key);
				}
				continue;
			}
			float alpha = 1.0f;
			// Linear fade between 400 and 800. Example: 600 gives 1 - 200/400 = 0.5, and anything
			// up to 400 keeps full opacity.
			if (elapsed > IMAGE_MATCH_DELAY) {
				alpha = 1.0f - (elapsed - IMAGE_MATCH_DELAY) / IMAGE_MATCH_DELAY;
			}
			
			if (refImageNode != null) {
				refImageNode.setEnabled(true);
				refImageNode.setAnchorPosition(trackingController.getTargetDimensions(key));
				refImageNode.setTransform(modelView);
				refImageNode.setOpacity(alpha);
			}
		}

		// Deleted POIs whose animations have now finished are removed here, once per tracking
		// call.
		for (Iterator<POI> iter = pendingPois.iterator(); iter.hasNext();) {
			POI poi = iter.next();
			if (poi.animations.isDeleteFinished()) {
				removePoiNode(poi);
				iter.remove();
			}
		}
	}


	public void notifyImageMatched(String imageKey, String qrCode) {
		// Forwards to every registered listener, including the analytics listener added in
		// onCreate.
		for (ArListener listener : listeners) {
			listener.onImageMatched(imageKey, qrCode);
		}
	}

	public void setCameraEnabled(boolean enabled) {
		// Does nothing before the base fragment has a renderer.
		if (renderer != null) {
			renderer.setProcessingCamera(enabled);
		}
	}

	/**
	 * Pointer state used only for panning while content is detached.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private int activePointerId;
	private boolean dragging = false;

	boolean tapHandled = false;

	@Override
	protected boolean onTouch(MotionEvent ev, PickResult pickResult) {
		if (pickResult == null) {
			setHighlightedKey(null);
			setSelectedKey(null);
		} else if (pickResult.node instanceof JNINode) {
			JNINode node = (JNINode) pickResult.node;
			TouchHandler touchable = node.getRenderable();
			if (touchable != null && touchable.isTouchSupported()
					&& touchable.handleTouch(ev, pickResult)) {
				return true;
			}
		}

		boolean validTouch = false;
		if (isContentDetached()) {
			validTouch = scaleDetector.onTouchEvent(ev);
			int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {
				dragging = false;
				tapHandled = false;

				lastTouchX = ev.getX(0);
				lastTouchY = ev.getY(0);
				activePointerId = ev.getPointerId(0);

				// Example: a POI with no actions and a renderable without touch support gives dim
				// true, as does a miss. A POI with an action keeps the images undimmed.
				boolean dim = true;
				if (pickResult != null && pickResult.node instanceof POINode) {
					POINode poiNode = (POINode) pickResult.node;
					dim = (poiNode.getPoi().actions == null || poiNode.getPoi().actions.length <= 0)
							&& !poiNode.getRenderable().isTouchSupported();
				}
				detachment.setImagesDimmed(dim);
				break;
			}
			case MotionEvent.ACTION_UP:
				detachment.setImagesDimmed(false);
				break;

			case MotionEvent.ACTION_MOVE:
				final int pointerIndex;
				// If the tracked pointer changed, the baseline moves to pointer 0 so the pan does
				// not jump.
				if (activePointerId == ev.getPointerId(0)) {
					pointerIndex = 0;
				} else {
					lastTouchX = ev.getX(0);
					lastTouchY = ev.getY(0);
					activePointerId = ev.getPointerId(0);
					pointerIndex = 0;
				}
				// A move of 5 pixels or more on either axis starts a drag, which lasts until the
				// next ACTION_DOWN.
				if (dragging
						|| Math.abs(ev.getX() - lastTouchX) >= 5.0f
						|| Math.abs(ev.getY() - lastTouchY) >= 5.0f) {
					dragging = true;
					if (detachment != null) {
						AABBFitDriver fitDriver = detachment.getFitDriver();
						float[] panning = fitDriver.getPanningValues();
						float zoom = fitDriver.getZoomValue();
						// The offset is in fractions of the view scaled by zoom. Example: 100
						// pixels right on a 1000-pixel-wide view at zoom 2 adds 0.2; y is
						// subtracted because screen y grows downward.
						float px = panning[0] + (ev.getX(pointerIndex) - lastTouchX)
								/ renderer.getWidth() * zoom;
						float py = panning[1] - zoom * ((ev.getY(pointerIndex) - lastTouchY)
								/ renderer.getHeight());
						fitDriver.setPanningOffset(px, py);
					}
					lastTouchX = ev.getX(pointerIndex);
					lastTouchY = ev.getY(pointerIndex);
				}
				break;
			}
		}
		// Taps count only when no drag started. ACTION_UP clicks or scans, and other actions only
		// dim the node as feedback.
		if (!dragging && !tapHandled) {
			if (pickResult != null) {
				if (pickResult.node instanceof POINode) {
					POINode poiNode = (POINode) pickResult.node;
					if (ev.getAction() == MotionEvent.ACTION_UP) {
						poiNode.click();

						EventBusProvider.getEventBus().post(
								new AugmentClickEvent(session.getLayer(), poiNode.getPoi()));
						session.selectPoi(poiNode.getPoi());
						setHighlightedKey(null);
					} else {
						setHighlightedKey(poiNode.getPoi().id);
					}
					return true;
				} else if (pickResult.node instanceof QRCodeNode) {
					QRCodeNode qrNode = (QRCodeNode) pickResult.node;
					if (ev.getAction() == MotionEvent.ACTION_UP) {

						if (QRCodeController.handleScanResult(getActivity(),
								qrActionExecutor, qrNode.getCode())) {
							LocalyticsHelper.logQrInteraction(
									qrNode.getRefName(), qrNode.getCode());

							EventBusProvider.getEventBus().post(
									new QRCodeRecognizedEvent(qrNode.getCode()));
						}
						setSelectedKey(null);
					} else {
						setSelectedKey(qrNode.getRefName());
					}
					return true;
				}
			}
		}
		// Every touch not consumed above ends with highlight and selection cleared.
		setHighlightedKey(null);
		setSelectedKey(null);
		return validTouch;
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The renderer comes from the base fragment, so it must exist after super.onCreateView.
		// sceneGraph and renderableManager are first set here.
		final ViewGroup view = (ViewGroup) super.onCreateView(inflater,
				container, savedInstanceState);
		if (DeviceQuirks.isBeforeHoneycomb) {
			debugView = new View(getActivity());
			debugView.setBackgroundResource(android.R.color.transparent);
			debugView.setVisibility(View.GONE);
			view.addView(debugView);
		}
		sceneGraph = renderer.getSceneGraph();

		final CacheManager cacheManager = AppEnvironment.requireInstance()
				.getCacheManager();
		renderableManager = new RenderableManager(getActivity(), cacheManager,
				renderer.getShaderManager());

		renderer.setTrackingListener(this);
		renderer.setPickListener(this);
		// Default clip range for image tracking; onEvent widens it for PoiLayerController
		// sessions.
		renderer.setNearAndFarPlaneRange(0.04f, 20.0f);
		return view;
	}

	public void clearDetachment() {
		// Only kind 4 POIs enter attachedPoiNodes, so the FTPoi cast holds. A node whose ref image
		// node is gone is left unparented and logged.
		for (POINode attachedPoiNode : attachedPoiNodes) {
			attachedPoiNode.removeFromParent();
			FTPoi poi = (FTPoi) attachedPoiNode.getPoi();
			String refImageKey = prefixKey(poi.referenceImage);
			RefImageNode refImageNode = (RefImageNode) poiNodeManager
					.getNode(refImageKey);
			if (refImageNode != null) {
				sceneGraph.addNode(refImageNode, attachedPoiNode);
			} else {
				Log.e(TAG, "Reference image node = null for key: " + refImageKey);
			}
		}

		SceneGraphUtils.clearDetachNode(renderer);
		attachedPoiNodes.clear();
		detachment = null;
		sessionAnalytics.setOrigin("AR");
		// Clearing the times makes every target take the first-sighting path again once tracking
		// resumes.
		trackedImageTimes.clear();
		getTrackingController().setTracking(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		orientationSensor = OrientationSensor.getInstance(getActivity()
				.getBaseContext());
		analytics = new LocalyticsAnalytics();
		// The analytics object also receives every ArListener notification.
		addListener(analytics);
		trackingAnalytics = new TrackingAnalytics();
		sessionAnalytics = new VisionTracker();

		if (DeviceQuirks.isBeforeHoneycomb) {
			// Broadcast receiver used only before Honeycomb; registered in onStart and
			// unregistered in onStop.
			redrawReceiver = new RedrawReceiver(this);
		}

		scaleDetector = new ScaleGestureDetector(getActivity(), scaleListener);
	}

	public void onEvent(final LayerSessionEvent event) {
		// The sticky event is redelivered on each resume; the same session is ignored, so nodes
		// are not rebuilt.
		if (session == event.getSession() ) {
			return;
		}
		getTrackingController().clearTargets();
		if (isContentDetached()) {
			clearDetachment();
		}

		// The old session's nodes, caches and listener registrations go before the new session is
		// installed.
		if (this.session != null) {
			sceneGraph.removeNode(poiNodeManager);
			poiNodeManager.destroy();
			poiNodeManager = null;
			highlightedKey = null;
			if (radarNode != null) {
				sceneGraph.removeNode(radarNode);
				radarNode.destroy();
				radarNode = null;
			}
			if (fallbackNode != null) {
				fallbackNode.destroy();
				fallbackNode = null;
			}

			renderableManager.clearCache();
			renderableManager.setLayer(null);

			this.session.removeListener(this);
			this.session.getPoiSource().removePoiListener(this);
			this.session.getLocationProvider().removeListener(this);
		}
		this.session = event.getSession();
		if (this.session != null) {
			renderableManager.setLayer(this.session.getLayer());
			analytics.setLayer(this.session.getLayer());
			poiNodeManager = new LayerNode(this.session.getLayer().getName(),
					orientationSensor);

			sceneGraph.addNode(renderer.getWorldNode(), poiNodeManager);

			// add the radar
			final JNINode orientNode = poiNodeManager
					.getOrientationNode();
			// The radar is built only when the layer node has an orientation node.
			if (orientNode != null) {
				sceneGraph.addNode(poiNodeManager, orientNode);
				
				// Sizes are in dp scaled by density. Example: density 2 and a 1080-pixel width
				// give 956, overlayBounds.top + 112, then 112, 112 and 12.
				float density = getResources().getDisplayMetrics().density;
				final int screenWidth = getResources().getDisplayMetrics().widthPixels;
				radarNode = new RadarNode(getActivity(),
						orientationSensor,
						renderer.getShaderManager(),
						screenWidth - 62 * density,
						overlayBounds.top + 56 * density,
						56 * density, 56 * density, 6 * density
				);
				radarNode.onLocationUpdated(LocationTracker
						.getCurrentLocation());
				radarNode.setEnabled(overlayEnabled);
				sceneGraph.addNode(renderer.getUINode(),
						radarNode);
			}


			
			fallbackNode = new NoContentNode();
			fallbackNode.setRenderable(renderableManager.getThrobberRenderable());

			sceneGraph.addNode(poiNodeManager, fallbackNode);

			this.session.addListener(this);
			this.session.getPoiSource().addPoiListener(this);
			this.session.getLocationProvider().addListener(this);
			sessionAnalytics.setLayer(this.session.getLayer());
			// Geo layers draw far objects, so the clip range becomes 1 to 20000. Other layers keep
			// 0.04 to 20.
			if (this.session instanceof PoiLayerController) {
				renderer.setNearAndFarPlaneRange(1.0f, 20000.0f);
			} else {
				renderer.setNearAndFarPlaneRange(0.04f, 20.0f);
			}
		} else {
			analytics.setLayer(null);
			renderer.setNearAndFarPlaneRange(0.04f, 20.0f);
		}
	}

	@Override
	public void onPause() {
		// Unregisters first so no session event arrives while the fragment pauses and renderables
		// are released.
		EventBusProvider.getEventBus().unregister(this);
		super.onPause();
		orientationSensor.stop();
		releaseRenderables();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering sticky delivers the latest LayerSessionEvent right away, which is how the
		// first session is installed.
		EventBusProvider.getEventBus().registerSticky(this);
		orientationSensor.start();

	}

	@Override
	public void onDestroy() {
		// Drops this fragment from the session's listener lists, the counterpart of onEvent's
		// registrations.
		if (this.session != null) {
			this.session.removeListener(this);
			this.session.getPoiSource().removePoiListener(this);
			this.session.getLocationProvider().removeListener(this);
		}
		if (radarNode != null) {
			orientationSensor.removeRotationListener(radarNode);
		}
		super.onDestroy();
	}

	public void notifyImageUnmatched(String imageKey, String qrCode) {
		for (ArListener listener : listeners) {
			listener.onImageUnmatched(imageKey, qrCode);
		}
		
	}

	public void setHighlightedKey(String key) {
		// Keys are compared by reference. Only POIs with at least one action are dimmed to 0.5,
		// but any previous key is restored to 1.0.
		if (highlightedKey != key) {
			if (highlightedKey != null) {
				POINode node = poiNodeManager.getPoiNode(highlightedKey);
				if (node != null) {
					node.setBrightness(1.0f);
				}
			}
			if (key != null) {
				POINode node = poiNodeManager.getPoiNode(key);
				
				if (null != node) {
					if ((node.getPoi().actions != null) && (node.getPoi().actions.length > 0)) 
						node.setBrightness(0.5f);
				}
			}
			highlightedKey = key;
		}
	}

	public void setTrackingEnabled(boolean qrEnabled) {
		// The group node exists before QR tracking starts, so onTracking can add codes to it.
		if (qrEnabled && qrCodeGroupNode == null) {
			qrCodeGroupNode = new QRCodeGroupNode();
			sceneGraph.addNode(renderer.getWorldNode(), qrCodeGroupNode);
		}
		TrackingController controller = getTrackingController();
		if (controller != null) {
			controller.enableQRTracking(qrEnabled);
		}
		// Clears selectedKey because its node is destroyed with the group.
		if (!qrEnabled && qrCodeGroupNode != null) {
			sceneGraph.removeNode(qrCodeGroupNode);
			qrCodeGroupNode.destroy();
			qrCodeGroupNode = null;
			selectedKey = null;
		}
	}


	public void setSelectedKey(String key) {
		// qrCodeGroupNode is dereferenced for non-null keys, so QR tracking must be enabled.
		if (selectedKey != key) {
			if (selectedKey != null) {
				QRCodeNode node = qrCodeGroupNode.getCode(selectedKey);
				if (node != null) {
					node.setBrightness(1.0f);
				}
			}
			if (key != null) {
				QRCodeNode node = qrCodeGroupNode.getCode(key);
				if (node != null) {
					node.setBrightness(0.5f);
				}
			}
			selectedKey = key;
		}
	}

	public void setOverlayButtonHidden(boolean hidden) {
		// Unlike setOverlayEnabled, this leaves overlayEnabled alone, so a radar built later
		// ignores it.
		if (radarNode != null) {
			radarNode.setEnabled(!hidden);
		}
	}

	@Override
	public void createScreenshot(ScreenshotCallback callback) {

		// Forward the screenshot callback to the renderer implementation.
		renderer.setScreenshotCallback(callback);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (redrawReceiver != null) {
			getActivity().registerReceiver(redrawReceiver,
					new IntentFilter("com.pelvalia.redraw_ui"));
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (redrawReceiver != null) {
			getActivity().unregisterReceiver(redrawReceiver);
		}
	}

	/**
	 * Release allocated renderables
	 */
	public void releaseRenderables() {
		// Resets the shared renderables and those held by each POI and QR node.
		renderableManager.resetRenderables();
		if (poiNodeManager != null) {
			for (POINode poiNode : poiNodeManager.getPoiNodes()) {
				poiNode.resetRenderables();
			}
		}
		if (qrCodeGroupNode != null) {
			for (QRCodeNode qrNode : qrCodeGroupNode.getCodes()) {
				qrNode.resetRenderables();
			}
		}
	}

	public void notifyImageTracked(String imageKey) {
		for (ArListener listener : listeners) {
			listener.onImageTracked(imageKey);
		}
	}

	public void setOverlayEnabled(boolean overlayEnabled) {
		this.overlayEnabled = overlayEnabled;
		if (radarNode != null) {
			radarNode.setEnabled(overlayEnabled);
		}
	}

	public void notifyImageLost(String imageKey) {
		for (ArListener listener : listeners) {
			listener.onImageLost(imageKey);
		}
	}

	@Override
	public boolean wantsPick() {
		// Picking is wanted only with an open session whose POI source is not active.
		return session != null && !session.getPoiSource().isActive();
	}

	public void notifyListenersRefresh() {
		for (ArListener listener : listeners) {
			listener.onListenersRefresh();
		}
		
	}
	
	/**
	 * True when the layer node holds at least one POI node for the key.
	 */
	public boolean hasNodesFor(String key) {
		boolean ret=false;
		if(poiNodeManager!=null){
			Set<POINode> nodeSet= poiNodeManager.getPoiSetByKey(key);
			ret=(nodeSet!=null && nodeSet.size()>0);
		}
		return ret;
	}

	public POI getHighlightedPoi() {
		return highlightedPoi;
	}

	/**
	 * Detaches the single named target and makes it the last tracked key; false if it has no ref
	 * image node or nothing was detached.
	 */
	public boolean trackKey(String lastKey) {
		boolean ret=false;
		if (poiNodeManager != null ) {
			RefImageNode refImageNode=(RefImageNode)poiNodeManager.getNode(lastKey);
			if(refImageNode!=null && attachDetachment(Collections.singletonList(refImageNode))){
				lastTrackedKeys=new String[] {lastKey};
				ret=true;
			}
		}
		return ret;
	}
	
	public boolean hasActiveTargets() {
		// Detached content always counts as active. Otherwise at least one tracked key must have
		// POI nodes.
		if(detachment!=null){
			return true;
		}else{
			for (Iterator<String> keysIterator = trackedImageTimes.keySet().iterator(); keysIterator.hasNext();) {
				String key=keysIterator.next();
				if(hasNodesFor(key)){
					return true;
				}
			}
		}
		return false;
	}

	public boolean isContentDetached() {
		return detachment!=null;
	}

	public boolean hasTrackedKeys() {
		return trackedImageTimes.size()>0;
	}

	public boolean attachTrackedNodes() {
		// Prefers currently tracked keys and falls back to lastTrackedKeys; with neither, the list
		// is empty and nothing is detached.
		List<RefImageNode> refImageNodes=new ArrayList<RefImageNode>();
		if(trackedImageTimes.size()>0){
			for (Iterator<String> keysIterator = trackedImageTimes.keySet().iterator(); keysIterator.hasNext();) {
				String trackedKey=keysIterator.next();
				RefImageNode refImageNode=(RefImageNode)poiNodeManager.getNode(trackedKey);
				if(refImageNode!=null){
					refImageNodes.add(refImageNode);
				}
			}
		}else if (lastTrackedKeys != null && lastTrackedKeys.length > 0) {
			for (String trackedKey : lastTrackedKeys) {
				RefImageNode refImageNode = (RefImageNode) poiNodeManager.getNode(trackedKey);
				if(refImageNode!=null) {
					refImageNodes.add(refImageNode);
				}
			}
		}
		return attachDetachment(refImageNodes);
	}

	public List getReferenceImages(){
		List<ReferenceImage> ret=new ArrayList<ReferenceImage>();
		if (this.session instanceof ReferenceImageTracker) {
			ReferenceImageTracker tracker=((ReferenceImageTracker) this.session);
			// While detached, trackedImageTimes may no longer be filled, so the detached targets
			// come from lastTrackedKeys.
			if(this.detachment!=null){
				for(String key:lastTrackedKeys){
					ReferenceImage image=prepareReferenceImage(tracker, key);
					if(image!=null){
						ret.add(image);
					}
				}
			}else {
				for (Iterator<String> keysIterator = trackedImageTimes.keySet().iterator(); keysIterator.hasNext();) {
					String key=keysIterator.next();
					ReferenceImage image=prepareReferenceImage(tracker, key);
					if(image!=null){
						ret.add(image);
					}
				}
			}
		}
		return ret;
	}

	public boolean attachDetachment(List<RefImageNode> nodes) {
		boolean ret=false;
		for (RefImageNode node:nodes){
			// POI nodes of every detached key are recorded so clearDetachment can re-parent them.
			Set<POINode> perKeyPoiNodes= poiNodeManager.getPoiSetByKey(node.getRefName());
			if(perKeyPoiNodes!=null){
				attachedPoiNodes.addAll(perKeyPoiNodes);
			}
		}

		if(nodes.size() > 0) {
			detachment = SceneGraphUtils.detach(renderer, IMAGE_REMOVE_DELAY,
					nodes.toArray(new RefImageNode[nodes.size()]));
			sessionAnalytics.setOrigin("DET");
			// Image nodes are paired with the input list by index, assuming detach returns them in
			// the same order.
			JNINode[] detachedImageNodes = detachment.listImageNodes();
			for (int i = 0; i < detachedImageNodes.length; i++) {
				String key=nodes.get(i).getRefName();
				String url=((ReferenceImageTracker)session).getImageUrl(key);
				if(url!=null){
					float[] physSize = getTrackingController().getTargetDimensions(key);
					renderableManager.setImageRenderable(detachedImageNodes[i], url, physSize[0], physSize[1]);
				}
			}
			// Tracking stays off until clearDetachment turns it back on.
			getTrackingController().setTracking(false);
			ret=true;
		}
		return ret;
	}
}
