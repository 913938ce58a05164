/*
 * Marker type with no methods, shared by the native-backed modifier classes.
 */
package com.pelvalia.core.scenegraph.modifiers;

public interface Modifier {
}
