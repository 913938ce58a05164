/*
 * Accumulates translation, rotation and scale in three separate 4×4 matrices through
 * android.opengl.Matrix, so each animation adds to its own matrix and a caller reads the three
 * back to combine them. reset returns all three to identity; without it, further calls compound
 * onto earlier ones.
 */
package com.pelvalia.core.animation;

import android.opengl.Matrix;

public class Transformation {

    private float[] translationMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] scaleMatrix = new float[16];
    private float[] matrix = new float[16];

    public Transformation() {
        reset();
    }

    public void reset() {
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
    }

    public void translateBy(float x, float y, float z) {
        Matrix.translateM(translationMatrix, 0, x, y, z);
    }

    public void rotateBy(float angle, float x, float y, float z) {
        Matrix.rotateM(rotationMatrix, 0, angle, x, y, z);
    }

    public void scaleBy(float x, float y, float z) {
        Matrix.scaleM(scaleMatrix, 0, x, y, z);
    }

    public float[] getTranslationMatrix() {
        // The getters return the live arrays, not copies.
        return translationMatrix;
    }

    public float[] getRotationMatrix() {
        return rotationMatrix;
    }

    public float[] getScaleMatrix() {
        return scaleMatrix;
    }
}
