/*
 * Static analytics facade. Each log method builds a raw HashMap of short string attributes and
 * passes it to sendTagEvent, which forwards it to the shared LocalyticsSession or only logs an
 * error while no session is open. startSession must run before events are recorded, and endSession
 * closes the session and clears it, so a later startSession builds a new one. scheduleSessionClose
 * arms a delayed broadcast alarm that startSession cancels, so a quick pause and resume keeps one
 * session. Some log calls also append device location, address and network details through
 * addLocationInfo.
 */
package com.pelvalia.localytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.location.AddressResolver;
import com.pelvalia.util.location.LocationTracker;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsHelper {
	
    /**
     * Fetched from the first Context passed to scheduleSessionClose or startSession, then reused.
     */
    private static AlarmManager alarmManager;
	/**
	 * Shared session. It is null before the first startSession and after endSession, and while it
	 * is null sendTagEvent drops events.
	 */
	private static LocalyticsSession session; 
	/**
	 * Taken from the first session whose id is non-empty and not cleared by endSession, so
	 * getSessionId can return an id from an earlier session.
	 */
	private static String sessionId;
	/**
	 * Monitor held by endSession while it closes and clears session.
	 */
	private static Object lock = new Object();
	/**
	 * Set by logLayerLaunch and cleared by the next logLayerLoad, which reports it as fr.
	 */
	private static boolean launchPending;
	/**
	 * Broadcast action of the close alarm. scheduleSessionClose and startSession both build their
	 * intent from it, so the cancel targets the alarm that was set.
	 */
	private static String closeSessionAction = "com.pelvalia.close_session";

	/**
	 * Returns an empty string rather than null while no session is open.
	 */
	public static String getSessionKey() {
		return session != null ? session.getKey() : "";
	}
	

    /**
     * rc and rv are always sent. nir is sent only for a non-negative count, so -1 omits it.
     * Location and connection details are added after these.
     */
    public static void logScanResult(int code, boolean visible, int resultCount) {
    	HashMap attributes = new HashMap();
    	attributes.put("rc", ""+code);
    	attributes.put("rv", visible ? "1" : "0");
		if (resultCount >=0) attributes.put("nir", ""+resultCount);
    	addLocationInfo(attributes);
		sendTagEvent("- et: ai\n", "scan_lay", attributes);
		
	}

    /**
     * Called on pause. It arms a broadcast that startSession cancels if an activity resumes first.
     */
    public static void scheduleSessionClose(Context ctx) {
    	
		// The same action, package and request code as in startSession make the PendingIntents
		// match, so set replaces an earlier pending close instead of adding a second one, and
		// cancel can find it.
		Intent  i             = new Intent(closeSessionAction).setPackage(ctx.getPackageName());
	    PendingIntent pi = PendingIntent.getBroadcast(ctx, 101010 , i , PendingIntent.FLAG_IMMUTABLE);
	    
	    if(alarmManager==null){
	    	alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
	    }
	    
	    
	    // 1000 * 60 * 2 = 120000 ms, so the close broadcast fires two minutes after the pause
	    // unless it is cancelled.
	    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ 1000 * 60 * 2, pi);
    
    }
    
	/**
	 * Reuses an existing session instead of creating a second one, reopens it with fromLayarFlag,
	 * and cancels any close alarm scheduled by an earlier pause.
	 */
	public static void startSession(Context context, String sourceFlag, String fromLayarFlag) {
		if(alarmManager==null){
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    }
		
		if(closeSessionAction==null){
			closeSessionAction = "com.pelvalia.close_session";
		}

    	
		if (session == null)
			session = new LocalyticsSession(context, sourceFlag);
		session.open(fromLayarFlag);
		// Only the first non-empty id is kept, and later sessions do not overwrite it.
		if (TextUtils.isEmpty(sessionId)) {
			sessionId = session.getId();
		}
		
	    // Must equal the intent built in scheduleSessionClose, because cancel only removes an
	    // alarm whose PendingIntent matches.
	    Intent  i             = new Intent(closeSessionAction).setPackage(context.getPackageName());
	    PendingIntent pi = PendingIntent.getBroadcast(context, 101010 , i , PendingIntent.FLAG_IMMUTABLE);
	    
	    // cancel any pending session close
	    alarmManager.cancel(pi);
	}
	
	/**
	 * gtp is 1 exactly when resultCode is 0. r appears only for a positive radius. fr is 1 only on
	 * the first load after logLayerLaunch.
	 */
	public static void logLayerLoad(Layer20 layer, int resultCode, int searchRadius) {
    	HashMap attributes = new HashMap();
		attributes.put("ln", layer.getName());
		attributes.put("ls", "" + layer.getStatus());
		 addLocationInfo(attributes);
		attributes.put("rc", "" + resultCode);
		if (searchRadius>0) attributes.put("r", "" + searchRadius);
		attributes.put("gtp", resultCode == 0 ? "1" : "0");
		attributes.put("fr", launchPending ? "1" : "0");
		// Because the flag is cleared here, a second load after the same launch reports fr as 0.
		if (launchPending) launchPending = false;
		// Sent with a null group, unlike the ui events.
		sendTagEvent("- et: gp\n", null, attributes);
		
	}


	public static void logAugmentShown(Layer20 layer, POI poi, String entryGroup, String trigger) {
	    	HashMap attributes = new HashMap();
	   		
		// Turns an id such as layerName_x into x before it is reported as es.
		entryGroup = stripLayerPrefix(entryGroup, layer.getName());
	    
	    attributes.put("ev", layer.getName());
	    attributes.put("es", entryGroup);
	    attributes.put("er", poi.id);
	    attributes.put("or", trigger);
	    // Falls back to a generic image MIME type when the POI has no object or the object's
	    // mimeType is empty.
	    attributes.put("erv", "" + (poi.poiObject!=null && !TextUtils.isEmpty(poi.poiObject.mimeType) ? 
	    		poi.poiObject.mimeType : "image/vnd.layar.generic"));
	    sendTagEvent("- et: ui\n", "show_augment", attributes);
		
	}

	public static void logVideoPlay(Layer20 layer, POI poi, String entryId, boolean inline, String trigger) {
		HashMap attributes = new HashMap();
	
		attributes.put("ev", layer.getName());
		
		entryId = stripLayerPrefix(entryId, layer.getName());
		// stripLayerPrefix returns null for a null id, so es is left out instead of being stored
		// as null.
		if (entryId != null) {
			attributes.put("es", entryId);
		}
		
		attributes.put("er", poi.id);
		attributes.put("erv", inline ? "1" : "0");
		attributes.put("or", trigger);
	    sendTagEvent("- et: ui\n", "video_play", attributes);
		
	}

	public static void logTrackingStart(Layer20 layer, String markerId) {
		HashMap attributes = new HashMap();
		markerId = stripLayerPrefix(markerId, layer.getName());
		attributes.put("ev", layer.getName());
		attributes.put("er", markerId);
		attributes.put("erv", "" + layer.getStatus());
		sendTagEvent("- et: ui\n", "start_tracking", attributes);
		
	}

	public static void logScanClick() {
		HashMap attributes = new HashMap();
    	attributes.put("es", "vision_ar");
		sendTagEvent("- et: ui\n", "scan_click", attributes);
		
	}

	public static void logLayerLaunch(Layer20 layer, String configId, String nearbyIndex) {
		HashMap attributes = new HashMap();
		// Empty or null configId and nearbyIndex are left out instead of being sent as empty
		// values.
		if (!TextUtils.isEmpty(configId)) attributes.put("es", configId);
		if (!TextUtils.isEmpty(nearbyIndex)) attributes.put("erv", nearbyIndex);
		attributes.put("ev", layer.getName());
		sendTagEvent("- et: ui\n", "launch_layer", attributes);
		
		// Set after sending, so the next logLayerLoad marks its event with fr = 1.
		launchPending = true;
		
	}

	public static void logAugmentClick(Layer20 layer, String markerId, String contentType, String entryId, String trigger) {
		HashMap attributes = new HashMap();
		
		entryId = stripLayerPrefix(entryId, layer.getName());
	    
	    attributes.put("ev", layer.getName());
	    attributes.put("es", entryId);
	    attributes.put("er", markerId);
		attributes.put("erv", contentType);
	    attributes.put("or", trigger);
		sendTagEvent("- et: ui\n", "click_augment", attributes);
		
	}

	public static void logQrTrack(String markerId) {
		HashMap attributes = new HashMap();
		attributes.put("er", markerId);
		sendTagEvent("- et: ui\n", "qr_track", attributes);
	}
	
	public static void logMenuClick(String layerName, String menuItem) {
		HashMap attributes = new HashMap();
				
	    attributes.put("ev", layerName);
	    attributes.put("es", menuItem);
		sendTagEvent("- et: ui\n", "menu_click", attributes);
	}

	/**
	 * Uses the same menu_click group as logMenuClick, but puts the menu item under er and the
	 * content type under es.
	 */
	public static void logMenuItemClick(String layerName, String menuItem, String contentType) {
		HashMap attributes = new HashMap();
				
	    attributes.put("ev", layerName);
	    attributes.put("er", menuItem);
	    attributes.put("es", contentType);
		sendTagEvent("- et: ui\n", "menu_click", attributes);
	}

	public static void logScreenshotShared(String layerName, String locationTag, String recipient, String contentType) {
		HashMap attributes = new HashMap();
		locationTag = stripLayerPrefix(locationTag, layerName);
				
	    attributes.put("ev", layerName);
	    if (locationTag!=null) {
	    	attributes.put("es", locationTag);
	    }
	    attributes.put("er", recipient);
	    if (contentType!=null)attributes.put("erv", contentType);
		sendTagEvent("- et: ui\n", "screenshot_shared", attributes);
	}

	public static void logScreenshotCancelled(String layerName) {
		HashMap attributes = new HashMap();
				
	    attributes.put("ev", layerName);
		sendTagEvent("- et: ui\n", "screenshot_cancelled", attributes);
	}

	/**
	 * erv holds the MIME type that QRCodeType derives from content. The raw content is added as ev
	 * only when that type is text/plain.
	 */
	public static void logQrMatch(String markerId, String content) {
    	HashMap attributes = new HashMap();
    	attributes.put("er", markerId);
    	com.pelvalia.player.vision.qrcode.QRCodeType qr = com.pelvalia.player.vision.qrcode.QRCodeType.fromContent(content);
		attributes.put("erv", qr.mimeType);
		if ("text/plain".equals(qr.mimeType)) 
			attributes.put("ev", content);
		
		sendTagEvent("- et: ui\n", "qr_match", attributes);
		
		
	}

	public static void logQrInteraction(String id, String content) {
    	HashMap attributes = new HashMap();
    	attributes.put("er", id);
    	com.pelvalia.player.vision.qrcode.QRCodeType qr = com.pelvalia.player.vision.qrcode.QRCodeType.fromContent(content);
		attributes.put("erv", qr.mimeType);
		
		sendTagEvent("- et: ui\n", "qr_interaction", attributes);
		
	}

	public static void logVisionMatch(Layer20 layer, String entryId, String trigger) {
    	HashMap attributes = new HashMap();
    	String cleanId = stripLayerPrefix(entryId, layer.getName());
		attributes.put("ev", layer.getName());
	    attributes.put("er", cleanId);
	    attributes.put("erv", "" + layer.getStatus());
		attributes.put("or", trigger);
		sendTagEvent("- et: ui\n", "vision_match", attributes);
		
	}

	public static void logVisionRender(Layer20 layer, String entryId) {
    	HashMap attributes = new HashMap();
    	String cleanId = stripLayerPrefix(entryId, layer.getName());
		attributes.put("ev", layer.getName());
	    attributes.put("es", cleanId);
		sendTagEvent("- et: ui\n", "vision_render", attributes);
		
	}

	public static void logVideoModeSwitch(Layer20 layer, POI poi, String entryId, boolean onTop, String trigger) {
		HashMap attributes = new HashMap();
	
		attributes.put("ev", layer.getName());
		
		entryId = stripLayerPrefix(entryId, layer.getName());
		if (entryId != null) {
			attributes.put("es", entryId);
		}
		
		// Unlike logVideoPlay, poi may be null here, and then er is omitted.
		if (poi!=null) attributes.put("er", poi.id);
		
		attributes.put("erv", onTop ? "1" : "0");
		attributes.put("or", trigger);
	    sendTagEvent("- et: ui\n", "video_mode_switch", attributes);
		
	}

	public static void logHtmlInteraction(Layer20 layer, POI poi, String entryId, String trigger) {
		HashMap attributes = new HashMap();
	
		attributes.put("ev", layer.getName());
		
		entryId = stripLayerPrefix(entryId, layer.getName());
		if (entryId != null) {
			attributes.put("es", entryId);
		}
		
		attributes.put("er", poi.id);
		
		attributes.put("or", trigger);
	    sendTagEvent("- et: ui\n", "html_interaction", attributes);
		
	}

	/**
	 * Drops the event with an error log when no session is open, for example before the first
	 * startSession or after endSession. group may be null.
	 */
	public static void sendTagEvent(String event, String group, Map attributes) {
		if(session!=null){
			session.tagEvent(event, group, attributes, true);
		}else{

			Log.e("LocalyticsHelper", "sesion is null can't send tag event!!!!");
		}
	}

	/**
	 * Removes a leading layerName plus underscore. For example, layer demo with entryId demo_42
	 * gives 42, and demo_ gives an empty string. Null or empty inputs, and ids without the prefix,
	 * come back unchanged.
	 */
	private static String stripLayerPrefix(String entryId, String layerName) {
		if (TextUtils.isEmpty(entryId) || TextUtils.isEmpty(layerName))
			return entryId;

		String prefix = layerName + "_";
		if (!entryId.startsWith(prefix))
			return entryId;

		if (entryId.length() < layerName.length() + 1)
			return entryId;

		return new StringBuilder(entryId).delete(0, layerName.length() + 1).toString();
	}

	/**
	 * Closes the session with closeType and uploads only when exitApp is true. It then drops the
	 * reference so the next startSession creates a new session. A second call with no start in
	 * between only logs an error.
	 */
	public static void endSession(String closeType, boolean exitApp, 
								  Context ctx) {
		
		synchronized (lock) {
			if(session!=null){
				session.close(closeType);
				if(exitApp){
					session.upload();
				}
				session = null;
			}else{
				Log.e("LocalyticsHelper", "sesion is null(close called twice)!!!!");
			}
		}

	}
	
	/**
	 * Adds lat and lon, alt and ac when the fix has them, and lso from the provider. lci and lco
	 * come from the last resolved address and country. cty is always added.
	 */
	private static void addLocationInfo(HashMap attributes) {
		Location loc = LocationTracker.getCurrentLocation();
    	if (loc!=null) {
    		attributes.put("lat", "" + loc.getLatitude());
    		attributes.put("lon", "" + loc.getLongitude());
    		if (loc.hasAltitude()) {
    			// Altitude and accuracy are truncated to whole numbers, so 12.7 becomes 12.
    			attributes.put("alt", "" + (int) loc.getAltitude());
    		}
    		if (loc.hasAccuracy()) {
    			attributes.put("ac", "" + (int) loc.getAccuracy());
    		}
    		// location source: 1 gps, 2 network, 0 other
    		attributes.put("lso", "" + 
    				(LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? 1 :
    					LocationManager.NETWORK_PROVIDER.equals(loc.getProvider()) ? 2 : 0));
    	}
    	Address address = AddressResolver.getLastAddress();
    	if (address != null) {
    		attributes.put("lci", address.getLocality());
    	}
    	
    	if ( ! TextUtils.isEmpty(AddressResolver.getCountry(false))){
    	    attributes.put("lco", AddressResolver.getCountry(false));
    	}
		
		// connection type: 0 none, 1 wifi, 2 mobile
		NetworkInfo netInfo = AppEnvironment.requireInstance().getConnectivityManager().getActiveNetworkInfo();
		// Stays 0 when there is no active network and for types other than mobile and wifi.
		int cType = 0;
		if (netInfo != null) switch (netInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				cType = 2;
				break;
			case ConnectivityManager.TYPE_WIFI:
				cType = 1;
				break;
		}
		attributes.put("cty", "" + cType);
		
	}


	/**
	 * Can return null before any session has produced an id.
	 */
	public static String getSessionId() {
		return sessionId;
	}
	
}
