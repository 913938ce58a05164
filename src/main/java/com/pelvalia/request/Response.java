/*
 * Base result of every loader: a code, error text, a notification count and an optional server
 * message. It is built either from a bare code or from a JSON body, where any JSON error sets the
 * code to -3. Only code 0 counts as success here.
 */
package com.pelvalia.request;

import com.pelvalia.data.message.Message;
import com.pelvalia.data.message.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	protected int responseCode;
	protected String errorString;
	public int notificationsAvailable;
	protected  Message message;

	public Response(int responseCode) {
		
		this.responseCode = responseCode;
	}
	
	public Response (JSONObject jObject) {
		try {
			this.parseFrom(jObject);
			
		} catch (JSONException e) {
			responseCode= -3;
		}
		
	}

	
	public static String toErrorJson(int responseCode) {
		String result= null;
		JSONObject jObject= null;
		try {
			// Builds the text of an object holding just the code, so -2 gives {"responseCode":-2};
			// null is returned only if building fails.
			jObject = new JSONObject("{}");
			jObject.put("responseCode", responseCode);	
			result= jObject.toString();
		} catch (JSONException e) {
		
		}
		return result;
		
	}
	
	public void parseFrom(JSONObject jObject) throws JSONException {
		// A null object gives -1. "errorCode" wins over "responseCode", which must then be
		// present, and "responseMessage" ("" when absent) stands in for a missing "errorString".
		if(jObject == null) {
			this.responseCode = -1;
			return;
		}
		
		if(jObject.has("errorCode")) {
			this.responseCode= jObject.getInt("errorCode");
		} else {
			this.responseCode= jObject.getInt("responseCode");
		}
		if(jObject.has("errorString")) {
			
			this.errorString= jObject.getString("errorString");
		} else {
			this.errorString= jObject.optString("responseMessage");
		}
		this.notificationsAvailable = jObject.optInt("notifications_available", 0);
		this.message = MessageManager.parseMessage(jObject.optJSONObject("message"));
		
		
	}
	
	
	public boolean isSuccess() {
        return getResponseCode() == 0;
    }
	
	
	public int getResponseCode() {
		
		return responseCode;
	}
	
	public String getErrorString() {
		
		return errorString;
	}
	
	public Message getMessage() {
        return message;
    }

	@Override
	public String toString() {
		return new StringBuilder().append(" responsecode " + responseCode + "\n").append(" notificationsCount " + notificationsAvailable + "\n")
				.append(" responsecode " + responseCode + "\n").append(" responseMessage " + errorString + "\n").toString();
	}

}
