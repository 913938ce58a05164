package com.pelvalia.data;

import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.core.animation.AnimationSet;
import com.pelvalia.core.media.MediaKind;
import com.pelvalia.data.layer.Layer20;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiParser {
  public static final String TAG = PoiParser.class.getSimpleName();

  /**
   * Adds values from JSONObject to a POI
   * 
   * @param layer the layer the POI belongs to
   * @param json the POI data in JSON format
   * @param poi the POI object instance to fill the data
   * @return the POI with the data provided, or null if the JSONObject is
   *         missing required data
   */
  private static POI fillPoi(Layer20 layer, JSONObject json, POI poi) {
    // Any JSONException from a required field drops the whole POI, and the method returns null.
    try {
      // "id" wins over "poiId"; if neither exists, getString throws and the POI is rejected.
      if (json.has("id")) {
        poi.id = json.getString("id");
      } else {
        poi.id = json.getString("poiId");
      }
      
      JSONObject textObj = json.optJSONObject("text");      
      if (textObj != null) {
        // A "text" object without "title" rejects the POI, while footnote and description are
        // optional.
        poi.title = textObj.getString("title");
        
        if (!textObj.isNull("footnote")) {
          poi.footnote = textObj.getString("footnote");
        }
        
        if (!textObj.isNull("description")) {
          poi.description = textObj.getString("description");
        }
      }

      if (!json.isNull("icon")) {
        JSONObject icon = json.getJSONObject("icon");
        // Icon type falls back to 0 when absent; a top-level "type" below replaces this value.
        poi.type = icon.optInt("type");
        
        if (!icon.isNull("url")) {
          poi.iconUrl = icon.getString("url");
        }
      }

      if (!json.isNull("object")) {
        JSONObject object = json.getJSONObject("object");
        poi.poiObject = new POI.POIObject();
        if (!object.isNull("url")) {
          poi.poiObject.url = object.optString("url");
        }
        if (!object.isNull("reducedURL")) {
          poi.poiObject.reducedUrl = object.optString("reducedURL");
        }
        if (!object.isNull("previewImage")) {
          poi.poiObject.previewImage = object.optString("previewImage");
        }
        // A missing size defaults to 1.
        poi.poiObject.size = (float) object.optDouble("size", 1);
        // Default media type 2 applies when contentType is missing or maps to no known MediaKind.
        poi.mediaType = 2;
        poi.poiObject.mimeType = object.optString("contentType", null);

        if (poi.poiObject.mimeType != null) {
          MediaKind mediaKind = MediaKind.fromMimeType(poi.poiObject.mimeType);

          if (mediaKind != null) {
            switch (mediaKind) {
              case MODEL:
                poi.mediaType = 3;
                break;
              case IMAGE:
              case GIF:
              case VIDEO:
                poi.mediaType = 2;
                break;
              case HTML:
                poi.mediaType = 2;
                break;
              case ICON:
                poi.mediaType = 1;
            }
          }
        }

        // has() rather than isNull(): an explicit JSON null viewport makes getJSONObject throw and
        // rejects the POI.
        if (object.has("viewport")) {
          JSONObject viewport = object.getJSONObject("viewport");
          poi.poiObject.viewport = new POI.Viewport();
          // Width and height are required; the boolean flags keep the Viewport's own defaults when
          // absent.
          poi.poiObject.viewport.width = viewport.getInt("width");
          poi.poiObject.viewport.height = viewport.getInt("height");
          poi.poiObject.viewport.scalable =
              viewport.optBoolean("scalable", poi.poiObject.viewport.scalable);
          poi.poiObject.viewport.scrollable =
              viewport.optBoolean("scrollable", poi.poiObject.viewport.scrollable);
          poi.poiObject.viewport.interactive =
              viewport.optBoolean("interactive", poi.poiObject.viewport.interactive);
        }
      }
      
      if (!json.isNull("transform")) {
        JSONObject transform = json.getJSONObject("transform");

        poi.transform = Transform.fromJson(transform);
      }

      // Runs after the icon block, so a top-level type overrides icon.type.
      if (!json.isNull("type")) {
        poi.type = json.getInt("type");
      }

      if (!json.isNull("alt")) {
        poi.hasAlt = true;
        poi.alt = (float) json.getDouble("alt");
      }

      if (!json.isNull("relativeAlt")) {
        poi.hasRelativeAlt = true;
        poi.relativeAlt = (float) json.getDouble("relativeAlt");
      }

      if (!json.isNull("imageURL")) {
        // trim() comes before the "null" check so that " null " is also cleared.
        poi.imageUrl = json.getString("imageURL").trim();
      }
      
      // Treat the literal string "null" as no image URL
      if ("null".equals(poi.imageUrl)) {
        poi.imageUrl = null;
      }

      JSONArray actionArray = json.optJSONArray("actions");

      if (actionArray == null) {
        // Only the 'take me there' action, if the layer enables it
        if (!layer.isFeatureTrackingEnabled() && layer.isTakeMeThereEnabled() && poi instanceof GeoPOI) {
          poi.actions = new Action[1];
          // Only a GeoPOI has a place to take the user to.
          poi.actions[0] = ActionHelper.fromPoi((GeoPOI) poi);
        } else {
          poi.actions = new Action[0];
        }
      } else {
        ArrayList<Action> actions = new ArrayList<Action>(actionArray.length());

        for (int i = 0; i < actionArray.length(); ++i) {
          JSONObject actionObj = actionArray.getJSONObject(i);
          Action action = Action.fromJson(actionObj);

          // Actions that Action.fromJson cannot parse are skipped instead of rejecting the POI.
          if (action != null) {
            actions.add(action);
          }
        }

        // Append the 'take me there' action if the layer enables it
        if (!layer.isFeatureTrackingEnabled() && layer.isTakeMeThereEnabled() && poi instanceof GeoPOI) {
          // Appended after the parsed actions, so take-me-there is always last.
          actions.add(ActionHelper.fromPoi((GeoPOI) poi));
        }

        poi.actions = new Action[actions.size()];
        actions.toArray(poi.actions);
      }
      
      poi.inFocus = json.optBoolean("inFocus", false);
      poi.showSmallBiw = json.optBoolean("showSmallBiw", true);
      poi.showBiwOnClick = json.optBoolean("showBiwOnClick", true);
      poi.animations = AnimationSet.parse(json.optJSONObject("animations"));

    } catch (JSONException e) {
      Log.e(TAG, "JSONException:", e);
      poi = null;
    }

    return poi;
  }
  
  /**
   * Parses the JSONObject with the POI information and creates either a GeoPOI or FTPoi object
   * 
   * @param layer layer the POI belongs to
   * @param poiJson the JSONObject with the POI information
   * @param defaultBiwStyle the default BIW style, or null if none
   * @return a POI object 
   * @throws JSONException if the anchor is missing or malformed
   */
  public static POI parsePoi(Layer20 layer, JSONObject poiJson, String defaultBiwStyle) throws JSONException {
    POI poi = null;
    // getJSONObject throws when "anchor" is missing, so the null check below never triggers.
    JSONObject anchor = poiJson.getJSONObject("anchor");
    
    if (anchor == null) {
      throw new JSONException("Can't find anchor type");
    }

    // referenceImage takes priority when an anchor carries both keys.
    if (anchor.has("referenceImage")) {
      poi = new FTPoi();

      // A POI whose fields failed to parse is dropped.
      if (fillPoi(layer, poiJson, poi) == null) {
        return null;
      }
      applyBiwStyleFromJson(poiJson, poi, defaultBiwStyle);
      
      ((FTPoi) poi).referenceImage = anchor.getString("referenceImage");
    } else if (anchor.has("geolocation")) {
      poi = new GeoPOI();
      // lat and lon default to NaN through optDouble when missing; the float cast keeps NaN.
      JSONObject geolocation = anchor.getJSONObject("geolocation");
      ((GeoPOI) poi).latitude = (float) geolocation.optDouble("lat");
      ((GeoPOI) poi).longitude = (float) geolocation.optDouble("lon");

      // Coordinates are set before fillPoi because the take-me-there action is built from them.
      if (fillPoi(layer, poiJson, poi) == null) {
        return null;
      }
      applyBiwStyleFromJson(poiJson, poi, defaultBiwStyle);
      
      // Runs after fillPoi, so the anchor's alt overrides any top-level "alt".
      if (!geolocation.isNull("alt")) {
        poi.hasAlt = true;
        poi.alt = (float) geolocation.optDouble("alt");
      }

    } else {
      throw new JSONException("Anchor type is malformed");
    }
    return poi;
  }
  
  /**
   * Unknown style strings leave biwCollapsed unchanged.
   */
  private static void applyBiwStyle(String style, POI poi) {
    if (style.equals("collapsed")) {
      poi.biwCollapsed = true;
    } else if (style.equals("classic")) {
      poi.biwCollapsed = false;
    }
  }
  
  /**
   * Priority order: the POI's own non-empty biwStyle, then defaultBiwStyle, then a kind-based
   * default.
   */
  private static void applyBiwStyleFromJson(JSONObject poi, POI result,
      String defaultBiwStyle) {
    // Use the POI's own style if it has one
    if (!poi.isNull("biwStyle")) {
      String biwStyle = poi.optString("biwStyle");

      // If the value is empty (from JSON "biwStyle":""), use default
      if (!TextUtils.isEmpty(biwStyle)) {
        applyBiwStyle(biwStyle, result);
        return;
      }
    }
    
    // Otherwise, apply the default BIW style
    if (defaultBiwStyle != null) {
      applyBiwStyle(defaultBiwStyle, result);
    } else {
      // Otherwise, apply defaults depending on POI kind
      if (result.kind == 4) {
        // defaults to collapsed
        result.biwCollapsed = true;
      }
    }
  }
  
}
