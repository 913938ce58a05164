/*
 * Groups animations under five integer states and tracks which states are enabled, plus a list of
 * the animations currently active. activate starts a state's animations and adds them to that
 * list, and deactivate removes and resets them. hasRunning prunes stopped animations from the list
 * as it scans. Once state 2 is enabled, only restarts of a running state 4 are accepted. syncWith
 * and copyFrom let one set take timing or animation copies from another.
 */
package com.pelvalia.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimationSet {

    private static final String TAG = AnimationSet.class.getSimpleName();

    private final HashMap animationsByType = new HashMap();
    private final ArrayList activeAnimations;
    /**
     * Holds one flag per state. syncWith can replace this array with another set's, after which
     * both sets share it.
     */
    private boolean[] enabled;

    public AnimationSet() {
        // states: 0 create, 1 update, 2 delete, 3 focus, 4 click
        animationsByType.put(0, new ArrayList());
        animationsByType.put(1, new ArrayList());
        animationsByType.put(2, new ArrayList());
        animationsByType.put(3, new ArrayList());
        animationsByType.put(4, new ArrayList());

        enabled = new boolean[5];

        activeAnimations = new ArrayList();
    }

    public static AnimationSet parse(JSONObject config) throws JSONException {
        AnimationSet animationSet = new AnimationSet();
        if (config != null) {
            // The keys map to states 0, 1, 4, 3 and 2 in that order, and a missing key adds
            // nothing.
            animationSet.addAnimations(AnimationParser.parseAnimationList(config, "onCreate"), 0);
            animationSet.addAnimations(AnimationParser.parseAnimationList(config, "onUpdate"), 1);
            animationSet.addAnimations(AnimationParser.parseAnimationList(config, "onClick"), 4);
            animationSet.addAnimations(AnimationParser.parseAnimationList(config, "onFocus"), 3);
            animationSet.addAnimations(AnimationParser.parseAnimationList(config, "onDelete"), 2);
        }
        return animationSet;
    }

    private boolean hasRunning(int state) {
        // A disabled state never counts as running. Stopped animations it passes are dropped from
        // activeAnimations, up to the first one still started.
        if (enabled[state] && animationsByType.containsKey(state)) {
            for (Animation animation : ((ArrayList<Animation>) animationsByType.get(state))) {
                if (animation.isStarted())
                    return true;

                activeAnimations.remove(animation);
            }
        }

        return false;
    }

    public ArrayList<Animation> getActiveAnimations() {
        return activeAnimations;
    }

    public void activate(int state) {
        // A running state 4 restarts all its animations from now instead of being ignored.
        if (state == 4 && hasRunning(state)) {
            if (animationsByType.containsKey(state)) {
                for (Animation animation : ((ArrayList<Animation>) animationsByType.get(state))) {
                    animation.start();
                }
            }
        } else if (!hasRunning(state) && !enabled[2]) {
            enabled[state] = true;
            if (animationsByType.containsKey(state)) {
                ArrayList animationList = (ArrayList) animationsByType.get(state);
                activeAnimations.addAll(animationList);
                for (Animation animation : ((ArrayList<Animation>) animationList)) {
                    animation.start();
                }
            }
        }
    }

    public void syncWith(AnimationSet syncSet) {
        // syncSet's state 1 is disabled first, so the loop below never copies timing for it.
        syncSet.deactivate(1);
        ((ArrayList) syncSet.animationsByType.get(1)).clear();

        for (Integer type : ((Set<Integer>) animationsByType.keySet())) {
            if (syncSet.enabled[type] && !((ArrayList) syncSet.animationsByType.get(type)).isEmpty() && !((ArrayList) animationsByType.get(type)).isEmpty()) {
                // Copying the first animation's startTime puts this state on syncSet's clock.
                long startTime = ((Animation) ((ArrayList) syncSet.animationsByType.get(type)).get(0)).startTime;

                for (Animation animation : (ArrayList<Animation>) animationsByType.get(type)) {
                    animation.startTime = startTime;
                    animation.started = true;
                }
                activeAnimations.addAll(((ArrayList) animationsByType.get(type)));
            }
        }

        enabled = syncSet.enabled;
    }

    public void addAnimations(ArrayList animations, int state) {
        // state must be one of the five keys, or get returns null.
        if (animations != null)
            ((ArrayList) animationsByType.get(state)).addAll(animations);
    }

    public void deactivate(int state) {
        if (enabled[state]) {
            enabled[state] = false;
            if (animationsByType.containsKey(state)) {
                ArrayList animationList = (ArrayList) animationsByType.get(state);
                // reset clears started, but persisting animations still apply their end value
                // through Animation.apply.
                activeAnimations.removeAll(animationList);
                for (Animation animation : ((ArrayList<Animation>) animationList)) {
                    animation.reset();
                }
            }
        }
    }

    public void copyFrom(AnimationSet from) {
        if (from == null)
            return;

        synchronized (animationsByType) {
            for (Integer type : (Set<Integer>)animationsByType.keySet()) {
                ArrayList fromAnimations = (ArrayList) from.animationsByType.get(type);
                ArrayList toAnimations = (ArrayList) animationsByType.get(type);
                // Only empty states are filled, so lists already set up here are kept. copy gives
                // each entry its own axis.
                if (toAnimations.isEmpty() && !fromAnimations.isEmpty()) {
                    for (Animation fromAnimation : (ArrayList<Animation>) fromAnimations) {
                        toAnimations.add(fromAnimation.copy());
                    }
                }
            }
        }
    }

    public boolean isDeleteFinished() {
        if (enabled[2]) {
            boolean finished = true;
            for (Animation animation : (ArrayList<Animation>) animationsByType.get(2)) {
                // started is cleared only by clampTime, once a non-repeating animation's time
                // reaches its length. So this becomes true only after apply has run past the end.
                // With no state 2 animations it is true as soon as state 2 is enabled.
                finished &= !animation.isStarted();
            }
            return finished;
        }
        return false;
    }

    public List getAnimations(int state) {
        // An unknown state yields an immutable empty list.
        return animationsByType.containsKey(state) ? ((List) animationsByType.get(state)) : Collections.emptyList();
    }
}
