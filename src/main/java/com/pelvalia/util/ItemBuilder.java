/*
 * A mutable entry kept by an ItemRegistry under a key. Setters return this so calls can be
 * chained, and commit() notifies the owning registry's listeners. label and textResId exclude each
 * other, and mode starts at 2.
 */
package com.pelvalia.util;

public class ItemBuilder {

    /**
     * Package-private; it is assigned only by ItemRegistry.getOrCreate.
     */
    String key;
    public String label;
    public int mode;
    public int textResId;
    public int size;
    final ItemRegistry owner;

    public ItemBuilder(ItemRegistry owner) {
        this.owner = owner;
        this.mode = 2;
    }

    public ItemBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ItemBuilder setLabel(String label) {
        this.label = label;
        // Label and text resource are mutually exclusive: setting one resets the other.
        this.textResId = 0;
        return this;
    }

    public void commit() {
        owner.notifyListeners();
    }

    public ItemBuilder setTextResId(int textResId) {
        this.textResId = textResId;
        this.label = null;
        return this;
    }

    public ItemBuilder setSize(int size) {
        this.size = size;
        return this;
    }
}
