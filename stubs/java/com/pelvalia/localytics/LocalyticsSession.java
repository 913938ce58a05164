/*
 * Stand-in for the Localytics analytics service client, an analytics service that is not rebuilt
 * here. It sends nothing: it records the tagged events in memory.
 */
package com.pelvalia.localytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalyticsSession {

    /** One tagged event: its type line, group name and attributes. */
    public static final class Event {
        public final String event;
        public final String group;
        public final Map<String, String> attributes;

        Event(String event, String group, Map<String, String> attributes) {
            this.event = event;
            this.group = group;
            this.attributes = attributes;
        }
    }

    /** Every event tagged in any session, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private final String id = UUID.randomUUID().toString();
    private final String key = UUID.randomUUID().toString();

    public LocalyticsSession(Context context, String sourceFlag) {
    }

    public void open(String fromLayarFlag) {
    }

    public void close(String closeType) {
    }

    public void upload() {
    }

    public void tagEvent(String event, String group, Map attributes, boolean withLocation) {
        events.add(new Event(event, group, new HashMap<String, String>(attributes)));
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
