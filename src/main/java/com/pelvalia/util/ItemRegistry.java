/*
 * Holds ItemBuilder entries and a set of ChangeListeners. Entries are found or created by key.
 * Listeners are called when an entry commits and on registration, under the listener set's lock.
 */
package com.pelvalia.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ItemRegistry {

    private ArrayList items;
    private Set listeners;

    public ItemRegistry() {
        this.items = new ArrayList();
        this.listeners = new HashSet();
    }

    final void notifyListeners() {
        synchronized (listeners) {
            for (ChangeListener listener : (Set<ChangeListener>) listeners) {
                listener.onChanged();
            }
        }
    }

    public int size() {
        return items.size();
    }

    public ItemBuilder get(int index) {
        return (ItemBuilder)items.get(index);
    }

    /**
     * Linear search comparing keys. When no key matches, a new entry is appended. Neither path
     * notifies listeners; the caller must commit.
     */
    public ItemBuilder getOrCreate(String key) {
        for (Object obj : items) {
            ItemBuilder item = (ItemBuilder)obj;
            if (item.key.equals(key)) {
                return item;
            }
        }

        ItemBuilder item = new ItemBuilder(this);
        item.key = key;
        items.add(item);
        return item;
    }

    public void addListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            // A new listener is called at once if entries already exist, so it sees the current
            // state without waiting for a commit.
            if (!items.isEmpty()) {
                listener.onChanged();
            }
        }
    }

    public void removeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Removes only the first entry with that key and does not notify listeners. The loop stops
     * right after the removal.
     */
    public void removeByName(String name) {
        for (Object obj : items) {
            ItemBuilder item = (ItemBuilder)obj;
            if (item.key.equals(name)) {
                items.remove(item);
                break;
            }
        }
    }
}
