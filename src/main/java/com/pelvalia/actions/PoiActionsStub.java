/*
 * An empty package-private class with no fields or methods.
 */
package com.pelvalia.actions;

class PoiActionsStub {
}
