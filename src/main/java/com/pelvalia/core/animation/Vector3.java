/*
 * Mutable float triple, used as an animation's axis or per-axis weight.
 */
package com.pelvalia.core.animation;

public class Vector3 {
    float x;
    float y;
    float z;

    Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
