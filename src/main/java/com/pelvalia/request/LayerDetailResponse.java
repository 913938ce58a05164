/*
 * Carries a layer-detail result: either a code alone, or a code parsed from JSON plus the Layer20
 * built from its "layer" object.
 */
package com.pelvalia.request;

import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.layer.LayerBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class LayerDetailResponse extends Response {
	
	private Layer20 layer;

	/**
     * Construct a response that only carries the given response code.
     *
     * @param responseCode response code
     */
	public LayerDetailResponse(int responseCode) {
		super(responseCode);
	}
	public LayerDetailResponse(JSONObject jsonObject) {
		super(jsonObject);
		// The layer is built only for a successful code; a missing or malformed "layer" object
		// turns the code into -3 and leaves getLayer returning null.
		if (isSuccess()) {
            try {
                JSONObject layerObject = jsonObject.getJSONObject("layer");
                layer = (new LayerBuilder(layerObject)).build();
            } catch (JSONException e) {
            	responseCode= -3;
			}
        }
	}
	
	public Layer20 getLayer() {
		return layer;
	}
}
