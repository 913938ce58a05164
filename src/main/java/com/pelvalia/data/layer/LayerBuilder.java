/*
 * Fills a Layer20 with data, either from a JSON object through the constructor and fillLayer or by
 * wrapping an existing layer handed over by Layer20.edit(). Every setter writes straight into the
 * wrapped layer and returns the builder for chaining. applyQueryParameters copies URI query values
 * into the filters' parameter JSON objects in place. build() then derives searchRadius,
 * rangeUnlimited and visibleByDefault from any RANGE_SLIDER filter and returns that same Layer20
 * instance, not a copy.
 */
package com.pelvalia.data.layer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.pelvalia.data.Filter;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.util.GeoUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder object for the Layer20 class.
 *
 * @see Layer20
 */
public class LayerBuilder {
    /**
     * The single layer being filled; a layer reached through edit() is therefore changed in place
     * by every setter.
     */
    private final Layer20 layer;
    /**
     * Static, so it is shared by all builders: it is read from GeoUtils.getReferenceTime on the
     * first fillLayer call and reused as the default publication date for every later layer.
     */
    private static long currentTime = 0;

    LayerBuilder(Layer20 layer) {
        this.layer = layer;
    }

    /**
     * name, title, publisher, status and modified are read with getString/getInt/getLong, which
     * throw JSONException when missing; every other key falls back to an opt default.
     */
    public LayerBuilder(JSONObject object) throws JSONException {
        this.layer = new Layer20();
        fillLayer(object, layer);
    }

    private void fillLayer(JSONObject object, Layer20 layer) throws JSONException {
        layer.name = object.getString("name");
        layer.type = object.optInt("type");
        layer.title = object.getString("title");
        layer.publisher = object.getString("publisher");
        layer.publisherEmail = object.optString("publisher_email");
        layer.shortDescription = object.optString("shortDescription");
        layer.detailDescription = object.optString("detailDescription");
        layer.description = object.optString("description");
        layer.icon = object.optString("icon");
        // A missing color reads as 0 and comes back as opaque black, 0xff000000.
        layer.bannerBgColor = ensureOpaque(object.optInt("bannerBgColor"));
        layer.bannerTxtColor = ensureOpaque(object.optInt("bannerTxtColor"));
        layer.hasBannerIcon = object.optBoolean("hasBannerIcon");
        layer.innerColor = ensureOpaque(object.optInt("innerColor"));
        layer.middleColor = ensureOpaque(object.optInt("middleColor"));
        layer.outerColor = ensureOpaque(object.optInt("outerColor"));
        layer.spotColor = ensureOpaque(object.optInt("spotColor"));
        layer.titleColor = ensureOpaque(object.optInt("titleColor"));
        layer.textColor = ensureOpaque(object.optInt("textColor"));
        layer.biwBgColor = ensureOpaque(object.optInt("biwBgColor"));
        layer.hasBiwBg = object.optBoolean("hasBiwBg");
        layer.linkUrl = object.optString("linkUrl");
        layer.status = object.getInt("status");
        layer.modifiedTime = object.getLong("modified");
        if (currentTime == 0)
            currentTime = GeoUtils.getReferenceTime();
        // A layer without "publicationDate" gets the cached reference time, not the current time
        // of this call.
        layer.publicationDate = object.optLong("publicationDate", currentTime);
        layer.showFilterOnLaunch = object.optBoolean("showFilterOnLaunch");
        layer.countryCode = object.optString("countryCode");

        // setCustomPois and setFiltersFromJson write to the builder's own layer field; the
        // constructor passes that same object as the parameter, so both refer to one layer.
        setCustomPois(object.optJSONArray("customCiws"));

        setFiltersFromJson(object.optJSONArray("filters"));

        JSONArray screenshotsArray = object.optJSONArray("screenshots");
        // Only the first screenshot URL is kept; with none, screenshotUrl stays null.
        if (screenshotsArray != null && screenshotsArray.length() > 0) {
            layer.screenshotUrl = screenshotsArray.getString(0);
        }

        // Feature tracking and take-me-there default to enabled when the key is absent.
        layer.featureTrackingEnabled = object.optBoolean("featureTrackingEnabled", true);
        layer.replaceFilters = object.optBoolean("replaceFilters", false);

        layer.takeMeThereEnabled = object.optBoolean("takeMeThereEnabled", true);

        // The auth fields are read only when "authURL" is present, with the label defaulting to
        // "Login"; otherwise they are explicitly nulled and auth is not required.
        if (object.has("authURL")) {
            layer.authRequired = object.optBoolean("authRequired");
            layer.authLabel = object.optString("authLabel", "Login");
            layer.authDescription = object.optString("authDescription");
            layer.poiDomainUrl = object.optString("poiDomainURL");
            layer.authUrl = object.optString("authURL");
            layer.authParams = object.optString("authParams");
        } else {
            layer.authRequired = false;
            layer.authDescription = layer.authLabel = layer.poiDomainUrl = layer.authUrl = layer.authParams = null;
        }

        JSONObject screenshot = object.optJSONObject("hostedScreenshot");
        if (screenshot != null) {
            // Once "hostedScreenshot" exists, both "url" and "buttonText" are required and throw
            // if missing.
            layer.hostedScreenshotUrl = screenshot.getString("url");
            layer.hostedButtonText = screenshot.getString("buttonText");
        } else {
            layer.hostedButtonText = layer.hostedScreenshotUrl = null;
        }

        // Without "reference_images" the layer keeps its default empty array. Each key becomes a
        // ReferenceImage key and its string value the features URL, in the order the JSONObject
        // yields its keys.
        if (object.has("reference_images")) {
            Iterator<String> keys;
            JSONObject refImages = object.getJSONObject("reference_images");

            layer.referenceImages = new ReferenceImage[refImages.length()];

            int i = 0;
            keys = refImages.keys();
            while (keys.hasNext()) {
                ReferenceImage reference = new ReferenceImage();
                reference.key = keys.next();
                reference.featuresUrl = refImages.getString(reference.key);
                layer.referenceImages[i] = reference;
                i++;
            }
        }
    }

    // a color without alpha bits is made fully opaque
    private static int ensureOpaque(int color) {
        // Example: 0x336699 has no alpha bits, so it equals its masked value and becomes
        // 0xff336699; 0x80336699 differs after masking and is returned unchanged.
        int rgb = color & 0xffffff;
        if (rgb == color) {
            return color | 0xff000000;
        } else {
            return color;
        }
    }

    public Layer20 build() {
        // rangeSet records whether any filter of type RANGE_SLIDER exists; if several exist, the
        // last one processed decides the values.
        boolean rangeSet = false;
        if (layer.filters != null) {
            for (Filter f : layer.filters) {
                if (f.parameters != null) {
                    try {
                        String type = f.parameters.getString("type");
                        if (type.equals("RANGE_SLIDER")) {
                            rangeSet = true;
                            // An empty or null value means no limit, and the radius falls back to
                            // "minvalue". If "minvalue" is missing, the JSONException skips the
                            // radius, but the two flags are already set to true.
                            if (f.parameters.isNull("value") || "".equals(f.parameters.getString("value"))) {
                                layer.rangeUnlimited = true;
                                layer.visibleByDefault = true;
                                layer.searchRadius = f.parameters.getInt("minvalue");
                            } else {
                                layer.rangeUnlimited = false;
                                layer.searchRadius = f.parameters.getInt("value");
                            }
                        }
                    } catch (JSONException e) {
                        //This is acceptable (not every filter will have 'type' or 'value' in the parameters)
                        continue;
                    }
                }
            }
        }
        // With no range slider the layer is unlimited and visible, and searchRadius keeps its
        // current value, 1500 unless a setter changed it.
        if (!rangeSet) {
            layer.rangeUnlimited = true;
            layer.visibleByDefault = true;
        }
        return layer;
    }


    public LayerBuilder setSearchRadius(int searchRadius) {
        layer.searchRadius = searchRadius;
        return this;
    }

    public LayerBuilder applyQueryParameters(Uri queryUri) {
        // A null URI leaves all filters untouched.
        if (queryUri == null) return this;

        Filter[] layerFilters = layer.getFilters();
        int searchBoxCount = 0;
        int customSliderCount = 0;
        for (Filter layerFilter : layerFilters) {
            // These shared constants are matched by identity and skipped before their parameters
            // are read.
            if (layerFilter == Filter.GEO || layerFilter == Filter.RADIUS || layerFilter == Filter.KEYWORD)
                continue;

            try {
                String type = layerFilter.parameters.getString("type");
                if (type.startsWith("SEARCHBOX")) {
                    // there may be multiple instances of this filter type,
                    // so search for any of them
                    searchBoxCount++;
                    // Numbering follows filter order: the first SEARCHBOX reads "SEARCHBOX", the
                    // second "SEARCHBOX_2", the third "SEARCHBOX_3".
                    String searchBoxName = "SEARCHBOX";
                    if (searchBoxCount > 1)
                        searchBoxName += "_" + searchBoxCount;
                    String searchBoxValue = queryUri.getQueryParameter(searchBoxName);
                    if (searchBoxValue != null) {
                        layerFilter.parameters.put("value", searchBoxValue);
                    }
                } else if (type.startsWith("RADIOLIST")) {
                    // every instance of this filter type reads the same parameter
                    String radioListValue = queryUri.getQueryParameter("RADIOLIST");
                    if (radioListValue != null) {
                        layerFilter.parameters.put("selectedvalue", radioListValue);
                    }
                } else if (type.startsWith("CUSTOM_SLIDER")) {
                    // there may be multiple instances of this filter type,
                    // so search for any of them
                    customSliderCount++;
                    String sliderName = "CUSTOM_SLIDER";
                    if (customSliderCount > 1)
                        sliderName += "_" + customSliderCount;

                    String sliderValue = queryUri.getQueryParameter(sliderName);
                    if (sliderValue != null) {
                        // A non-numeric value makes parseInt throw NumberFormatException, which
                        // the second catch logs; that filter is left unchanged and the loop goes
                        // on.
                        layerFilter.parameters.put("value", Integer.parseInt(sliderValue));
                    }
                } else if (type.startsWith("CHECKBOXLIST")) {
                    // every instance of this filter type reads the same parameter
                    String checkboxListValue = queryUri.getQueryParameter("CHECKBOXLIST");
                    if (checkboxListValue != null) {
                        JSONArray checboxListValues = new JSONArray();
                        // Example: "a,b" becomes the JSON array ["a","b"] under "selectedvalues".
                        for (String s : checkboxListValue.split(",")) {
                            checboxListValues.put(s);
                        }
                        layerFilter.parameters.put("selectedvalues", checboxListValues);
                    }
                } else if (type.equals("RANGE_SLIDER")) {
                    // "RANGE_SLIDER" takes precedence over "radius". The radius is written both to
                    // the layer and to the filter's "value", so a later build() reads the same
                    // number back.
                    String radiusParam = queryUri.getQueryParameter("RANGE_SLIDER");
                    if (radiusParam == null) {
                        radiusParam = queryUri.getQueryParameter("radius");
                    }
                    if (radiusParam != null) {
                        int radius = Integer.parseInt(radiusParam);
                        layer.searchRadius = radius;
                        layerFilter.parameters.put("value", radius);
                    }
                }
            } catch (JSONException e) {
                //This is acceptable (not every filter will have 'type' or 'value' in the parameters)
                Log.e(Layer20.TAG, "Exception parsing filters", e);
                continue;
            } catch (Exception e) {
                Log.e(Layer20.TAG, "Exception setting filters", e);
            }
        }
        return this;
    }

    /* internal method. */
    public LayerBuilder setCustomPois(JSONArray customCiws) throws JSONException {

        // A null array yields zero rows and an empty flag table.
        int rows = customCiws != null ? customCiws.length() : 0;
        boolean[][] flags = new boolean[rows][4];

        for (int i = 0; i < rows; i++) {
            JSONObject obj = customCiws.getJSONObject(i);
            int poiType = obj.getInt("poiType");
            // poiType is 1-based and must not exceed the entry count: with 3 entries only 1 to 3
            // are accepted. A repeated type overwrites the earlier row, and rows no entry names
            // stay all false.
            if (poiType >= 1 && poiType <= rows) {
                flags[poiType - 1][0] = obj.getBoolean("inner");
                flags[poiType - 1][1] = obj.getBoolean("middle");
                flags[poiType - 1][2] = obj.getBoolean("outer");
                flags[poiType - 1][3] = obj.getBoolean("focus");
            } else {
                Log.e(Layer20.TAG, "Received a POI type out of range");
            }
        }
        layer.poiTypeFlags = flags;
        // An empty bitmap table of the same shape, four slots per POI type, is allocated alongside
        // the flags.
        layer.poiBitmaps = new Bitmap[layer.poiTypeFlags.length][4];
        return this;
    }

    public LayerBuilder setVisibleByDefault(boolean visibleByDefault) {
        layer.visibleByDefault = visibleByDefault;
        return this;
    }

    public LayerBuilder setFilters(Filter[] filters) {
        // The array is stored as given, so later changes to these Filter objects, for example by
        // applyQueryParameters, show up in the layer.
        layer.filters = filters;
        return this;
    }

    /* internal method. */
    public LayerBuilder setFiltersFromJson(JSONArray jsonFilters) throws JSONException {

        // A null array gives an empty filter array rather than null.
        int size = jsonFilters != null ? jsonFilters.length() : 0;
        Filter[] filters = new Filter[size];

        for (int i = 0; i < size; i++) {
            JSONObject filterJSON = jsonFilters.getJSONObject(i);
            String type = filterJSON.getString("type");
            Filter filter = new Filter(type);
            // The whole JSON object becomes the filter's parameters, so the puts in
            // applyQueryParameters and the reads in build() act on this very object.
            filter.parameters = filterJSON;
            filters[i] = filter;
        }
        layer.filters = filters;
        return this;
    }

    public LayerBuilder setShowFilterOnLaunch(boolean showFilterOnLaunch) {
        layer.showFilterOnLaunch = showFilterOnLaunch;
        return this;
    }

}
