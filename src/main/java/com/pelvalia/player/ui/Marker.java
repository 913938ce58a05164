/*
 * Declares an empty package-visible class with no fields or methods.
 */
package com.pelvalia.player.ui;

class Marker {
}
