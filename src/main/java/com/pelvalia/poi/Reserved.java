/*
 * Package-private class with no members and no behavior.
 */
package com.pelvalia.poi;

class Reserved {
}
