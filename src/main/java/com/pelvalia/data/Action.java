package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host application action class, such as browse to web, play audio, launch another 
 * activity in the host application.
 *
 */
public class Action implements Parcelable {

	private static final String TAG = Action.class.getSimpleName();
	
	/*
	 * Various properties of this action, ranging from a URI to
	 * a content type, label string, transport method, etc.
	 */
	String uri;		// Required.
	String label;
	String contentType = "application/vnd.layar.internal";		// Default value.
	HttpMethod method = HttpMethod.GET;		// Default value.
	String params; 
	int activityType = 0; 
	boolean showActivity = true;
	String activityMessage;
	boolean closeBiw = false;
	int autoTriggerRange; 
	boolean autoTrigger; 
	boolean autoTriggerOnly; 
	
	Action() {
		
	}
	
	/**
	 * Builds an action from JSON. Returns null, not an exception, when "uri" is missing or a typed
	 * getter fails, so callers must check for null.
	 */
	public static Action fromJson(JSONObject actionJson) {
		Action action = new Action();
		
		try {
			// The uri attribute is mandatory.
			action.uri = actionJson.getString("uri");
			action.label = actionJson.optString("label", action.label);
			
			// Optional attributes.
			action.contentType = actionJson.optString("contentType", action.contentType);
			// An unknown "method" value such as "PUT" makes valueOf throw; the field then keeps
			// GET.
			try { action.method = HttpMethod.valueOf(
						actionJson.optString("method", HttpMethod.GET.name())
						);
			} catch (IllegalArgumentException ex) { /* Do nothing, it will default to "GET" */ }
			action.params = actionJson.optString("params", action.params);
			action.activityType = actionJson.optInt("activityType", action.activityType);
			action.showActivity = actionJson.optBoolean("showActivity", action.showActivity);
			action.activityMessage = actionJson.optString("activityMessage", action.activityMessage);
			action.closeBiw = actionJson.optBoolean("closeBiw", action.closeBiw);

			// Any present "autoTriggerRange" turns auto-trigger on. An explicit "autoTrigger" read
			// on the next line still overrides it, so this must stay before that read.
			if(actionJson.has("autoTriggerRange")) {
				action.autoTriggerRange = actionJson.optInt("autoTriggerRange", action.autoTriggerRange);
				action.autoTrigger = true;
			}
			action.autoTrigger = actionJson.optBoolean("autoTrigger", action.autoTrigger);
			action.autoTriggerOnly = actionJson.optBoolean("autoTriggerOnly", action.autoTriggerOnly);
			
			// Normalization runs only after contentType and uri are set, because it rewrites both.
			ActionHelper.normalize(action);
		} catch (JSONException ex) {
			Log.e(TAG, "Failed to parse Action JSON: ", ex);
			
			return null;
		}

		return action;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @return the method
	 */
	public HttpMethod getMethod() {
		return method;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match ActionCreator.createFromParcel exactly. Booleans are written
	 * as ints, 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(uri);
		parcel.writeString(label);
		parcel.writeString(contentType);
		// The method is written by enum name so that ActionCreator can restore it with valueOf.
		parcel.writeString(method.toString());
		parcel.writeString(params);
		parcel.writeInt(activityType);
		parcel.writeInt(showActivity ? 1 : 0);
		parcel.writeString(activityMessage);
		parcel.writeInt(closeBiw ? 1 : 0);
		parcel.writeInt(autoTriggerRange);
		parcel.writeInt(autoTrigger ? 1 : 0);
		parcel.writeInt(autoTriggerOnly ? 1 : 0);
	}
	
	/**
	 * Creator class, needed by Android runtime for deserialization.
	 *
	 */
	public static final Parcelable.Creator CREATOR = new ActionCreator();
	public String getParams() {
		return params;
	}
	public int getActivityType() {
		return activityType;
	}
	public String getActivityMessage() {
		return activityMessage;
	}
	public boolean isCloseBiw() {
		return closeBiw;
	}
	public boolean isAutoTrigger() {
		return this.autoTrigger;
	}
	public boolean isAutoTriggerOnly() {
		return this.autoTriggerOnly;
	}
	public int getAutoTriggerRange() {
		return this.autoTriggerRange;
	}
}
