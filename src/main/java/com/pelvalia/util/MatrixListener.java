package com.pelvalia.util;

/**
 * Interface for classes that receive transformation matrix updates.
 */
public interface MatrixListener {

    /**
     * Call this function when new transformation matrix is available.
     * 
     * @param data The new transformation matrix.
     */
    void onMatrixChanged(float[] data);

}
