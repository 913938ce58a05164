/*
 * Stand-in for the angle maths of the native library LayarNative (not rebuilt here), loaded by
 * Robolectric in place of AngleUtils' native methods, doing that maths for real. Matrices are 4x4
 * rotation matrices in rows, as SensorManager.getRotationMatrix writes them; quaternions are
 * {w, x, y, z}. Euler angles turn about the axes named (0 x, 1 y, 2 z) in order, the matrix being
 * R(axis1, euler[0]) R(axis2, euler[1]) R(axis3, euler[2]), counterclockwise when right-handed.
 */
package shadows;

import com.pelvalia.util.AngleUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AngleUtils.class)
public class ShadowAngleUtils {

    @Implementation
    protected static int transfMatrixToQuat(float[] m, float[] q) {
        double trace = m[0] + m[5] + m[10];
        double w, x, y, z;
        if (trace > 0) {
            double s = Math.sqrt(trace + 1) * 2;
            w = s / 4;
            x = (m[9] - m[6]) / s;
            y = (m[2] - m[8]) / s;
            z = (m[4] - m[1]) / s;
        } else if (m[0] > m[5] && m[0] > m[10]) {
            double s = Math.sqrt(1 + m[0] - m[5] - m[10]) * 2;
            w = (m[9] - m[6]) / s;
            x = s / 4;
            y = (m[1] + m[4]) / s;
            z = (m[2] + m[8]) / s;
        } else if (m[5] > m[10]) {
            double s = Math.sqrt(1 + m[5] - m[0] - m[10]) * 2;
            w = (m[2] - m[8]) / s;
            x = (m[1] + m[4]) / s;
            y = s / 4;
            z = (m[6] + m[9]) / s;
        } else {
            double s = Math.sqrt(1 + m[10] - m[0] - m[5]) * 2;
            w = (m[4] - m[1]) / s;
            x = (m[2] + m[8]) / s;
            y = (m[6] + m[9]) / s;
            z = s / 4;
        }
        q[0] = (float) w;
        q[1] = (float) x;
        q[2] = (float) y;
        q[3] = (float) z;
        return 0;
    }

    @Implementation
    protected static int quatToTransfMatrix(float[] q, float[] m) {
        float w = q[0], x = q[1], y = q[2], z = q[3];
        java.util.Arrays.fill(m, 0);
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y - w * z);
        m[2] = 2 * (x * z + w * y);
        m[4] = 2 * (x * y + w * z);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z - w * x);
        m[8] = 2 * (x * z - w * y);
        m[9] = 2 * (y * z + w * x);
        m[10] = 1 - 2 * (x * x + y * y);
        m[15] = 1;
        return 0;
    }

    @Implementation
    protected static void eulerToTransformationMatrix(float[] euler, int axis1, int axis2, int axis3, boolean degrees,
            boolean calcTranslation, boolean rightHanded, float[] out) {
        int[] axes = { axis1, axis2, axis3 };
        double[] r = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
        for (int i = 0; i < 3; i++) {
            double a = (degrees ? Math.toRadians(euler[i]) : euler[i]) * (rightHanded ? 1 : -1);
            double c = Math.cos(a), s = Math.sin(a);
            int p = (axes[i] + 1) % 3, n = (axes[i] + 2) % 3;
            double[] turn = new double[9];
            turn[axes[i] * 4] = 1;
            turn[p * 3 + p] = c;
            turn[p * 3 + n] = -s;
            turn[n * 3 + p] = s;
            turn[n * 3 + n] = c;
            double[] product = new double[9];
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    for (int k = 0; k < 3; k++) {
                        product[row * 3 + col] += r[row * 3 + k] * turn[k * 3 + col];
                    }
                }
            }
            r = product;
        }
        java.util.Arrays.fill(out, 0);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                out[row * 4 + col] = (float) r[row * 3 + col];
            }
        }
        out[15] = 1;
    }
}
