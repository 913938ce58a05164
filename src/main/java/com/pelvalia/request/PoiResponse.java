/*
 * Parses a POI page into POIs from the hotspots, deleted hotspot ids, layer actions, an optional
 * dialog, reference images, and display and refresh settings. Codes 20 to 29 count as success as
 * well as 0, and the body is read only then. A failed code, like the code-only constructor, leaves
 * empty lists and zero, false or null settings. JSON errors in hotspots, actions, the dialog or
 * reference images are thrown to the caller rather than turned into a code.
 */
package com.pelvalia.request;

import android.text.TextUtils;

import com.pelvalia.core.animation.AnimationSet;
import com.pelvalia.data.Action;
import com.pelvalia.data.ActionList;
import com.pelvalia.data.POI;
import com.pelvalia.data.PoiParser;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiResponse extends PageResponse{
	/**
	 * Holds the request's action text, not a field parsed from the server's answer.
	 */
	public final String action;
    public final String biwStyle;
    public  ArrayList actions;
    public  ActionList dialog;
    public final int radius;
    public final String showMessage;
    public final int refreshInterval;
    public final int refreshDistance;
    public final boolean fullRefresh;
    public final AnimationSet animations;

    public final List pois;
    public final List deletedPoiIds;
    public final List referenceImages;
    
    public PoiResponse(int responseCode) {
    	super(responseCode);
    	 actions = new ArrayList<Action>();
         dialog = null;
    	 pois = new ArrayList();
         deletedPoiIds = new ArrayList();
         referenceImages = new ArrayList();
    	 this.action = null;

         this.biwStyle = null;
         this.radius = 0;
         this.showMessage = null;
         this.refreshInterval = 0;
         this.refreshDistance = 0;
         this.fullRefresh = false;
         this.animations = null;
    }
    
    public PoiResponse(Layer20 layer, JSONObject obj, String requestAction) throws JSONException {
		super(obj);
		actions = new ArrayList<Action>();
        dialog = null;
   	 	pois = new ArrayList();
        deletedPoiIds = new ArrayList();
        referenceImages = new ArrayList();
   	 	this.action = requestAction;
        this.dialog = null;
        this.actions.clear();
        // isSuccess here is the override below, so a body with code 21 is parsed just like one
        // with 0.
        if (isSuccess()) {
            String s = obj.optString("biwStyle");
            // A missing or empty "biwStyle" is stored as null, and that same value is passed to
            // every POI parse.
            this.biwStyle = TextUtils.isEmpty(s) ? null : s;

            this.animations = AnimationSet.parse(obj.optJSONObject("animations"));

            // Absent fields fall back to these defaults, so a body with no "radius" reports -1
            // rather than the 0 of a failed response.
            this.radius = obj.optInt("radius", -1);
            this.showMessage = obj.optString("showMessage", null);
            this.refreshInterval = obj.optInt("refreshInterval", 300);
            this.refreshDistance = obj.optInt("refreshDistance", 100);
            this.fullRefresh = obj.optBoolean("fullRefresh", true);
            // "hotspots" is required; without it getJSONArray throws and no response object is
            // built.
            JSONArray hotspots = obj.getJSONArray("hotspots");

            int index;
            int actionIndex;
            
            for (index = 0; index < hotspots.length(); ++index) {
                JSONObject hotspot = hotspots.getJSONObject(index);
                POI poi = PoiParser.parsePoi(layer, hotspot, biwStyle);

                // Hotspots that PoiParser cannot parse are skipped, and each kept POI takes the
                // response-wide animations through copyFrom.
                if (poi != null) {
                    poi.animations.copyFrom(this.animations);
                    this.pois.add(poi);
                }
            }

            JSONArray deletedHotspots = obj.optJSONArray("deletedHotspots");

            if (deletedHotspots != null) {
                for (index = 0; index < deletedHotspots.length(); ++index) {
                	deletedPoiIds.add(deletedHotspots.getString(index));
                }
            }

            if (obj.has("actions")) {
                JSONArray actions = obj.getJSONArray("actions");
                actionIndex = 0;

                // Every parsed layer action is appended in server order.
                for (int actionCount = actions.length(); actionIndex < actionCount; ++actionIndex) {
                    JSONObject actobj = actions.getJSONObject(actionIndex);
                    Action action = Action.fromJson(actobj);

                    this.actions.add(action);
                }
            }

            JSONObject dialogObj = obj.optJSONObject("showDialog");

            if (dialogObj != null) {
                this.dialog = new ActionList();
                // "title" and "description" are required and throw when absent, while "iconURL"
                // falls back to an empty string.
                this.dialog.title = dialogObj.getString("title");
                this.dialog.description = dialogObj.getString("description");
                this.dialog.iconUrl = dialogObj.optString("iconURL");
                if (dialogObj.has("actions")) {
                    JSONArray diaActsArr = dialogObj.getJSONArray("actions");
                    ArrayList diaActs = new ArrayList();

                    for (int i = 0; i < diaActsArr.length(); ++i) {
                        JSONObject actionJson = diaActsArr.getJSONObject(i);
                    	Action action = Action.fromJson(actionJson);

                        if (action != null) {
                            diaActs.add(action);
                        }
                    }

                    // Dialog actions that parse to null are dropped, and dialog.actions is set
                    // only when at least one remains.
                    if (!diaActs.isEmpty()) {
                        this.dialog.actions = new Action[diaActs.size()];
                        diaActs.toArray(this.dialog.actions);
                    }
                }
            }
            if (obj.has("referenceImages")) {
            	JSONArray refImgs = obj.getJSONArray("referenceImages");

        
            	for (int i = 0; i < refImgs.length(); ++i) {
  
            		// Each reference image object is converted with ReferenceImage.fromJson in
            		// array order.
            		referenceImages.add( ReferenceImage.fromJson(refImgs.getJSONObject(i)));
            		
            	}
        }
    }else{
    	// Parsing failed or the server reported an error, so the settings get neutral values and
    	// the lists stay empty.
    	this.biwStyle = null;
        this.radius = 0;
        this.showMessage = null;
        this.refreshInterval = 0;
        this.refreshDistance = 0;
        this.fullRefresh = false;
        this.animations = null;
    }
}
    
    
    @Override
    public boolean isSuccess() {
        // For example, 0 and 25 count as success, while 30 and -3 do not.
        int rc = responseCode;

        return rc >= 20 && rc <= 29 || super.isSuccess();
    }

}
