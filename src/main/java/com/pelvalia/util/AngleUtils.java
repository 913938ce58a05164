/*
 * Java entry points for native conversions between Euler angles, quaternions and transformation
 * matrices. The native library is loaded when the class initializes.
 */
package com.pelvalia.util;

public class AngleUtils {

    static {
        System.loadLibrary("LayarNative");
    }

    public native static void eulerToTransformationMatrix(float[] euler, int order_axis1, int order_axis2,
            int order_axis3, boolean degrees, boolean calc_translation, boolean right_handed, float[] out);
    
    public native static int quatToTransfMatrix(float[] quat, float[] matrix);
    public native static int transfMatrixToQuat(float[] matrix, float[] quat);
    
}
