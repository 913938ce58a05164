/*
 * Requests one page of POIs for a layer and parses it into a PoiResponse. loadPois fills the
 * caller's params map with the action, position, filter choices, radius and recognized reference
 * image keys. It then GETs /api/layer/pois/<layer name>/ from the server host. Filter values
 * travel both ways: a value missing from params is taken from the filter's JSON, and a value
 * already in params is written back into that JSON. Because the map is kept and changed in place,
 * later pages and later calls reuse everything put into it.
 */
package com.pelvalia.request;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.data.Filter;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.util.CookieHelper;
import com.pelvalia.util.HttpClientHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiLoader extends PagedLoader{
	
	private static final String TAG= PoiLoader.class.getSimpleName();
	private Layer20 layer;
	private Map params = new HashMap();
	private Location location;
	
	
	/**
	 * The map is stored as given, not copied, and must not be null, because loadPois reads and
	 * writes it directly.
	 */
	public PoiLoader(Layer20 layer, Map params, Location location) {
		this.layer = layer;
		this.params = params;
		this.location = location;
	}




	@Override
	protected Response createResponse() {
		return loadPois();
	}




	protected PoiResponse loadPois() {
        // Add "action" parameter if not available, value will be "refresh"
        String action = params.containsKey("action") ? (String) params.get("action") : "refresh";
        // The chosen action, "refresh" by default, is also handed to the PoiResponse so the result
        // records what was asked.
        if (!params.containsKey("action")) {
            params.put("action", action);
        }

        // Attach location parameters if available
        if (location != null) {
            // Altitude, when present, is rounded to the nearest whole number, so 12.6 is sent as
            // "13".
            params.put("lat", Double.toString(location.getLatitude()));
            params.put("lon", Double.toString(location.getLongitude()));
            if (location.hasAltitude()) {
                params.put("alt", Long.toString(Math.round(location.getAltitude())));
            }
        }
        else {
            // Without a location, the request still carries lat and lon, both "0.0".
            params.put("lat", "0.0");
            params.put("lon", "0.0");
        }

        // Add filters search parameters so we can send the user input along to the server
        int searchBoxIndex = 0;
        int sliderIndex = 0;

        for (Filter filter : layer.getFilters()) {
            // The GEO filter is skipped entirely, RADIUS and KEYWORD are skipped just below, and
            // every other filter is matched by the prefix of its "type".
            if (filter != Filter.GEO) {
                // Ignore the built-in filters
            	if (filter == Filter.RADIUS) continue;
                if (filter == Filter.KEYWORD) continue;

                // If the given filter does not have the required parameters,
                // try to populate it from given the filter params
                try {
                    JSONObject filterParams = filter.parameters;
                    String type = filterParams.getString("type");

                    if (type.startsWith("SEARCHBOX")) {
                        // The counter grows for every searchbox, even one without a value. With
                        // three searchboxes where the second has none, the names used are
                        // SEARCHBOX and SEARCHBOX_3.
                        searchBoxIndex = searchBoxIndex +1;
                        if (filterParams.has("value")) {
                            String name = "SEARCHBOX";

                            if (searchBoxIndex > 1) {
                                name += "_" + searchBoxIndex;
                            }

                            if (!params.containsKey(name)) {
                                params.put(name, filterParams.getString("value"));
                            }
                            else {
                                filterParams.putOpt("value", params.get(name));
                            }
                        }
                    }
                    else if (type.startsWith("RADIOLIST")) {
                        // Radio lists use their full type string as the key. The filter's selected
                        // value fills a missing key; otherwise the existing key overwrites the
                        // selection.
                        if (filterParams.has("selectedvalue") && !params.containsKey(type)) {
                            params.put(type, filterParams.getString("selectedvalue"));
                        }
                        else if (params.containsKey(type)) {
                        	filterParams.putOpt("selectedvalue", params.get(type));
                        }
                    }
                    else if (type.startsWith("CUSTOM_SLIDER")) {
                        sliderIndex = sliderIndex +1;
                        String name = "CUSTOM_SLIDER";

                        // Sliders are numbered the same way: the first is "CUSTOM_SLIDER", the
                        // second "CUSTOM_SLIDER_2". A slider without "value" throws, and the error
                        // is logged.
                        if (sliderIndex > 1) {
                            name += "_" + sliderIndex;
                        }

                        if (!params.containsKey(name)) {
                            params.put(name, filterParams.getString("value"));
                        }
                        else {
                            filterParams.putOpt("value", params.get(name));
                        }
                    }
                    else if (type.startsWith("CHECKBOXLIST")) {
                        JSONArray checkboxes = filterParams.optJSONArray("selectedvalues");

                        // Selected checkboxes are joined with commas, so ["a","b"] is sent as
                        // "a,b"; an empty array yields an empty string.
                        if (checkboxes != null && !params.containsKey(type)) {
                            StringBuilder builder = new StringBuilder();
                            int len = checkboxes.length();

                            for (int i = 0; i < len; i++) {
                                if (builder.length() == 0) {
                                    builder.append(checkboxes.getString(i));
                                }
                                else {
                                    builder.append(',').append(checkboxes.getString(i));
                                }
                            }

                            params.put(type, builder.toString());
                        }
                        else if (params.containsKey(type)) {
                            String enabledCheckboxes = (String) params.get(type);

                            // Going the other way, "a,b" becomes ["a","b"] in the filter; an empty
                            // stored string leaves the filter's selection unchanged.
                            if (!TextUtils.isEmpty(enabledCheckboxes)) {
                                String[] tokens = enabledCheckboxes.split(",");

                                if (tokens != null && tokens.length > 0) {
                                    JSONArray jsonTokens = new JSONArray();

                                    for (String token : tokens) {
                                        jsonTokens.put(token);
                                    }

                                    filterParams.put("selectedvalues", jsonTokens);
                                }
                            }

                        }
                    }
                }
                catch (JSONException e) {
                    // A JSON error drops only the rest of this filter's handling; the loop goes on
                    // with the next filter.
                    Log.e(TAG, "Exception parsing filters", e);
                }
            }
        }

        // If set by the filters, overwrite the radius with that value from the 'radius' filter.
        if (params.containsKey("radius")) {
            // The radius value must be integer text, and it also changes the layer's own
            // searchRadius.
            layer.searchRadius = Integer.valueOf(((String) params.get("radius")));
        }
        // Otherwise use the value from the layer settings for layers that are not visible by default.
        else if (!layer.visibleByDefault) {
            // A layer visible by default with no radius parameter sends no radius at all.
            params.put("radius", "" + layer.searchRadius);
        }

        // Pass the recognized reference images along with the request
        ReferenceImage referenceImages[] = layer.getReferenceImages();
        if (referenceImages.length > 0) {
        	// Keys are comma-joined in array order, so keys a, b and c become "a,b,c".
        	StringBuilder sb = new StringBuilder(referenceImages[0].key);

            for (int n =1 ; n < referenceImages.length; n++) {
                sb.append("," + referenceImages[n].key);
            }

            params.put("recognizedReferenceImage", sb.toString());
        }

        // PagedLoader adds the page key to this same map, and BaseLoader then appends listener and
        // device parameters.
        String url = buildUrlWithParams("/api/layer/pois/" + layer.getName() + "/" , params);
        PoiResponse response;

        try {
           
            HttpGet httpGet= new HttpGet(url);
            // Cookies are attached only for layers with an auth URL, and a non-empty cookie for
            // the POI domain goes out under both headers.
            if (layer.getAuthUrl() != null) {
                String cookie = CookieHelper.getInstance().getCookie(layer.getPoiDomainUrl());
                if (cookie != null && cookie.length() >0 ) {
                    httpGet.setHeader("X-Layar-Dev-Cookies", cookie);
                    httpGet.addHeader("Cookie", cookie);
                }
            }

            HttpHost poiHost = new HttpHost(PlayerConfig.getInstance().getServerHost());

            HttpResponse httpResp = HttpClientHelper.execute(poiHost, httpGet);
            // The body is read and parsed whatever the HTTP status, so the response code comes
            // from the JSON.
            String responseData = HttpClientHelper.readBody(url.toString(), httpResp);
            Header brandingHeaders[] = httpResp.getHeaders("LayarPlayer-Branding");

            // As in LayerDetailLoader, only a first branding header of exactly "no-watermark"
            // turns the SDK flag off.
            if (brandingHeaders.length > 0 && "no-watermark".equals(brandingHeaders[0].getValue())) {
                PlayerConfig.getInstance().setSdkEnabled(false);
            }
            else {
                PlayerConfig.getInstance().setSdkEnabled(true);
            }

            JSONObject json = new JSONObject(responseData);
            response = new PoiResponse(layer, json, action);

        }
        catch (IOException e) {
            // Read failures and JSON failures, including a PoiResponse whose body lacks
            // "hotspots", both end as code -3.
            response = new PoiResponse(-3);
        }
        catch (JSONException e) {
            Log.e(TAG, "Failed to parse JSON:", e);
            response = new PoiResponse(-3);
        }

        return response;
    }
}
