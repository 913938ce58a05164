/*
 * Marker type with no methods, shared by the native-backed driver classes.
 */
package com.pelvalia.core.scenegraph.drivers;

public interface Driver {
}
