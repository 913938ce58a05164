package com.pelvalia.data;

import android.content.Intent;
import android.net.Uri;

import com.pelvalia.player.R;
import com.pelvalia.util.AppEnvironment;

/**
 * Helper class to handle various actions, such as generating 
 * content-based actions from URI and creating hypothetical
 * actions from POIs.
 */
public class ActionHelper {
	
	/**
	 * Creates an action from the given intent.
	 * @param intent Intent to build an action from
	 * @return  New action, representing the given intent
	 */
	public static Action fromIntent(Intent intent) {
		Action action = new Action();
		
		// NOTE: we're only setting the data part of the action.
		action.uri = intent.getData().toString();
		
		return action;		
	}

	/**
	 * Creates a dummy action from the given POI.
	 * @param poi POI to build an action from.
	 * @return Action representing the default behavior for the given POI.
	 */
	public static Action fromPoi(GeoPOI poi) {
		Action action = new Action();
		// Uses the translated coordinates, not the raw ones.
		action.uri = "geo:0,0?q=" + poi.getScaledLatitude() + "," + poi.getScaledLongitude();
		action.label = AppEnvironment.requireInstance().getResources().getString(R.string.poi_action_directions);
		return action;
	}
	
	/**
	 * Creates a new action from the given content type and URI. The content
	 * type and URI are normalized afterwards.
	 * @param contentType Content mime-type (for example "audio/mp3")
	 * @param uri Content URI (can be an HTTP url or a local URI)
	 * @return Newly created action
	 */
	public static Action create(String contentType, String uri) {
		Action action = new Action();
		action.contentType = contentType;
		action.uri = uri;

		normalize(action);
		return action;
	}

	/**
	 * Deduces the type of the given action, based on the associated URI and content 
	 * type.
	 * @param action Action whose type needs to be computed
	 * @return Action type, as computed from the given action
	 */
	public static ActionType classify(Action action) {
		// Content-type checks come first, so an "audio/…" type wins over any scheme.
		Uri uri = Uri.parse(action.getUri());
		String scheme = uri.getScheme();
		String contentType = action.getContentType();
		
		if(contentType.startsWith("audio")) {
			return ActionType.AUDIO;
		} else if(contentType.startsWith("video")) {
			return ActionType.VIDEO;
		} else if("layar".equalsIgnoreCase(scheme)) {
			return ActionType.LAYAR;			
		} else if("layarshare".equalsIgnoreCase(scheme)) {
			return ActionType.SHARE;
		} else if(contentType.equals("application/vnd.layar.async")) {
			return ActionType.ASYNC;
		} else if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			// Throws if the http URI has no host or no path.
			if (uri.getHost().equals("m.player.example") && uri.getPath().startsWith("/open/") ) {
				return ActionType.LAYAR;
			} else if(contentType.equalsIgnoreCase("text/html")){
				return ActionType.LINK;
			}	
		}
		// Reached for http links without text/html and for all other schemes.
		if (contentType.equals("text/vcard")) {
			return ActionType.VCARD;
		} else {
			return ActionType.CUSTOM;
		}
	}
	
	/**
	 * Normalizes the given action. Most notably, the action contents will
	 * automatically be converted to its final content type.
	 * @param action Action to normalize.
	 */
	public static void normalize(Action action) {
		// Normalize well-known internal protocol types.
		if("application/vnd.layar.internal".equals(action.contentType)) {		
			Uri uri = Uri.parse(action.getUri());
			String scheme = uri.getScheme();
			
			if("audio".equalsIgnoreCase(scheme)) {
				action.contentType = "audio/mp3";
				action.uri = action.uri.replaceFirst(scheme, "http");
			} else if("video".equalsIgnoreCase(scheme)) {
				action.contentType = "video/mp4"; 
				action.uri = action.uri.replaceFirst(scheme, "http");
			} else if(action.uri.startsWith("http://m.player.example/open/")) {
				// Action referring to another layer. Stay within the app.
				action.uri = action.uri.replace("http://m.player.example/open/", "layar://");
			} else if("http".equalsIgnoreCase(scheme)) {
				
				// Without a content type, default to text/html
				action.contentType = "text/html";
				
			}
		} 
	}
	

}
