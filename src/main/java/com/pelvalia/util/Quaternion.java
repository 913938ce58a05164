package com.pelvalia.util;

/**
 * Methods to handle and manipulate quaternions
 *
 */
public class Quaternion {

    /**
     * Multiplies two quaternions.
     * 
     * @param q_a
     * @param q_b
     * @param q_result
     *            - The product, not normalized.
     */
    public static void multiplyQuaternions(final float[] q_a, final float[] q_b, final float[] q_result) {

        // The results are held in temporaries before anything is written, so q_result may be the
        // same array as q_a or q_b.
        float new_q0, new_q1, new_q2, new_q3;

        // Layout is [w, x, y, z], and the order matters: a*b is not b*a.
        new_q0 = q_a[0] * q_b[0] - q_a[1] * q_b[1] - q_a[2] * q_b[2] - q_a[3] * q_b[3];
        new_q1 = q_a[0] * q_b[1] + q_a[1] * q_b[0] + q_a[2] * q_b[3] - q_a[3] * q_b[2];
        new_q2 = q_a[0] * q_b[2] - q_a[1] * q_b[3] + q_a[2] * q_b[0] + q_a[3] * q_b[1];
        new_q3 = q_a[0] * q_b[3] + q_a[1] * q_b[2] - q_a[2] * q_b[1] + q_a[3] * q_b[0];

        q_result[0] = new_q0;
        q_result[1] = new_q1;
        q_result[2] = new_q2;
        q_result[3] = new_q3;
    }

    /**
     * Normalize a quaternion in place. Quaternions with a NaN or near-zero length are left unchanged.
     * 
     * @param rotationVectorQuaternion
     *            - The quaternion to be normalized
     * @return true if the quaternion has been normalized, false otherwise
     */
    public static boolean normalizeQuaternion(final float[] rotationVectorQuaternion) {
        final float quaternionLength = (float) Math.sqrt(rotationVectorQuaternion[0] * rotationVectorQuaternion[0]
                + rotationVectorQuaternion[1] * rotationVectorQuaternion[1] + rotationVectorQuaternion[2]
                * rotationVectorQuaternion[2] + rotationVectorQuaternion[3] * rotationVectorQuaternion[3]);

        // A NaN length cannot be normalized
        if (quaternionLength != quaternionLength) {
            return false;
        }

        final float lengthOverZero = Math.abs(quaternionLength);
        // Below 0.0001 the division could blow the values up to huge numbers or infinity.
        if (lengthOverZero < 0.0001) {
            // Length too close to zero to be normalized.
            return false;
        }

        rotationVectorQuaternion[0] = rotationVectorQuaternion[0] / quaternionLength;
        rotationVectorQuaternion[1] = rotationVectorQuaternion[1] / quaternionLength;
        rotationVectorQuaternion[2] = rotationVectorQuaternion[2] / quaternionLength;
        rotationVectorQuaternion[3] = rotationVectorQuaternion[3] / quaternionLength;
        return true;
    }
}
