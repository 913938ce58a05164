/*
 * Holds the layers parsed from a layer-list reply, or an empty list when it is built from an error
 * code.
 */
package com.pelvalia.request;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelvalia.data.layer.LayerBuilder;

public class LayerListResponse extends Response {

	
    public final List layers;
    
	public LayerListResponse(int responseCode) {
		super(responseCode);
        layers = new ArrayList();
       
	}
	
	public LayerListResponse(JSONObject jsonObj) {
		super(jsonObj);
		layers = new ArrayList();
		// Layers are parsed only when the base response reports success; a missing layers array
		// gives an empty list.
		if (isSuccess()) {
			try {
				JSONArray array = jsonObj.optJSONArray("layers");
	            int num = array == null ? 0 : array.length();
	            for (int i = 0; i < num; i++) {
	                JSONObject layerData = array.getJSONObject(i);
	                LayerBuilder layerBuilder = new LayerBuilder(layerData);
	                layers.add(layerBuilder.build());
	            }
			} catch (JSONException e) {
	            // A parse error keeps the layers already built and marks the response with code
	            // -3.
	            responseCode = -3;
				Log.e(LayerListRequest.TAG, "JSON exception", e);
			}
		}
	}

}
