/*
 * Builds Animation objects from JSON. parse reads "type" to pick rotate, translate or scale, each
 * with its own defaults for from, to and axis. It then reads the timing fields common to all three
 * and builds an Interpolator by name. parseAnimationList runs parse on each element of a named
 * array, and the Vector3 helpers read objects with x, y and z. Missing required keys surface as
 * JSONException.
 */
package com.pelvalia.core.animation;

import android.text.TextUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationParser {

    public static Animation parse(JSONObject config) throws JSONException {
        if (config == null)
            return null;

        Animation animation = null;
        // "type" and "length" are required: getString and getLong throw JSONException when they
        // are absent, while every other key falls back to a default.
        String type = config.getString("type");
        if (TextUtils.equals(type, "rotate")) {
            animation = new RotateAnimation();
            // Rotation defaults to 0 to 0 degrees about the z axis, so an empty rotate config
            // changes nothing.
            animation.fromValue = (float) config.optDouble("from", 0);
            animation.toValue = (float) config.optDouble("to", 0);
            animation.axis = parseVector3OrDefault(config, "axis", new Vector3(0, 0, 1));
        } else if (TextUtils.equals(type, "translate")) {
            animation = new TranslateAnimation();
            // Translate runs 0 to 1 along a zero axis by default, so the offset stays zero unless
            // an axis is given.
            animation.fromValue = (float) config.optDouble("from", 0);
            animation.toValue = (float) config.optDouble("to", 1);
            animation.axis = parseVector3OrDefault(config, "axis", new Vector3(0, 0, 0));
        } else if (TextUtils.equals(type, "scale")) {
            animation = new ScaleAnimation();
            // Scale defaults to 1 to 1 on all axes, leaving size unchanged.
            animation.fromValue = (float) config.optDouble("from", 1);
            animation.toValue = (float) config.optDouble("to", 1);
            animation.axis = parseVector3OrDefault(config, "axis", new Vector3(1, 1, 1));
        }

        // Delay and length are in milliseconds, matching System.currentTimeMillis in Animation.
        animation.delay = config.optLong("delay", 0);
        animation.duration = config.getLong("length");
        animation.persist = config.optBoolean("persist", false);
        animation.repeat = config.optBoolean("repeat", false);

        // The name and parameter are kept on the animation, and parseInterpolator reads the same
        // keys from config again.
        animation.interpolationName = config.optString("interpolation", "linear");
        animation.interpolationParam = (float) config.optDouble("interpolationParam", 1.0d);
        animation.interpolator = parseInterpolator(config);

        return animation;
    }

    public static Vector3 parseVector3OrDefault(JSONObject config, String name, Vector3 defaultVector3) throws JSONException {
        // optJSONObject yields null when the key is absent or not an object, and then the caller's
        // default is returned as is.
        JSONObject jsonAxis = config.optJSONObject(name);
        return jsonAxis != null ? parseVector3(jsonAxis) : defaultVector3;
    }

    /**
     * Returns null, not an empty list, when the key is absent; addAnimations treats null as
     * nothing to add. Elements are Animation objects.
     */
    public static ArrayList parseAnimationList(JSONObject config, String name) throws JSONException {
        ArrayList animations = new ArrayList();
        JSONArray jsonAnimations = config.optJSONArray(name);
        if (jsonAnimations == null)
            return null;

        for (int i = 0; i < jsonAnimations.length(); i++) {
            // Each element must be an object, or getJSONObject throws.
            animations.add(parse(jsonAnimations.getJSONObject(i)));
        }
        return animations;
    }

    public static Vector3 parseVector3(JSONObject config) throws JSONException {
        // All three components are required; getDouble throws if any is missing or not numeric.
        return new Vector3((float) config.getDouble("x"), (float) config.getDouble("y"), (float) config.getDouble("z"));
    }

    public static Interpolator parseInterpolator(JSONObject jsonAnimation) {
        Interpolator interpolator;
        // No "linear" fallback is given here, but an absent or unrecognised name still reaches the
        // final else and gets a linear interpolator.
        String interpolation = jsonAnimation.optString("interpolation");
        if ("linear".equals(interpolation)) {
            interpolator = new LinearInterpolator();
        } else if ("accelerateDecelerate".equals(interpolation)) {
            interpolator = new AccelerateDecelerateInterpolator();
        } else if ("accelerate".equals(interpolation)) {
            // The six parameterised interpolators each read "interpolationParam" with a default of
            // 1.0. The platform classes use it as a factor, a cycle count or a tension.
            float param = (float) jsonAnimation.optDouble("interpolationParam", 1.0);
            interpolator = new AccelerateInterpolator(param);
        } else if ("decelerate".equals(interpolation)) {
            float param = (float) jsonAnimation.optDouble("interpolationParam", 1.0);
            interpolator = new DecelerateInterpolator(param);
        } else if ("bounce".equals(interpolation)) {
            interpolator = new BounceInterpolator();
        } else if ("cycle".equals(interpolation)) {
            float param = (float) jsonAnimation.optDouble("interpolationParam", 1.0);
            interpolator = new CycleInterpolator(param);
        } else if ("anticipateOvershoot".equals(interpolation)) {
            float param = (float) jsonAnimation.optDouble("interpolationParam", 1.0);
            interpolator = new AnticipateOvershootInterpolator(param);
        } else if ("anticipate".equals(interpolation)) {
            float param = (float) jsonAnimation.optDouble("interpolationParam", 1.0);
            interpolator = new AnticipateInterpolator(param);
        } else if ("overshoot".equals(interpolation)) {
            float param = (float) jsonAnimation.optDouble("interpolationParam", 1.0);
            interpolator = new OvershootInterpolator(param);
        } else {
            interpolator = new LinearInterpolator();
        }

        return interpolator;
    }
}
