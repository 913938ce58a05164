/*
 * Stand-ins for the device's graphics drivers, which the JVM host lacks (there is no GPU and no
 * native JPEG encoder here), loaded by Robolectric in place of Android's native methods:
 * - EGL, here for the camera thread's offscreen GL context (EglOffscreenContext): the host's EGL
 *   classes load outside Robolectric's sandbox, so their driver can't be stood in for; the
 *   context is not made, and GL calls on that thread go to Robolectric's GLES20.
 * - YuvImage's JPEG encoder: it writes the image's bytes as they are (uncompressed), so what a
 *   camera frame carries in plain bytes reaches whoever reads the file.
 */
package shadows;

import android.graphics.YuvImage;
import android.opengl.GLSurfaceView;

import com.pelvalia.util.EglOffscreenContext;

import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowDeviceGraphics {

    @Implements(EglOffscreenContext.class)
    public static class ShadowEglOffscreenContext {
        @Implementation
        protected void __constructor__(GLSurfaceView.EGLContextFactory contextFactory, int width, int height) {
        }

        @Implementation
        protected void destroy() {
        }
    }

    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        @Implementation
        protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                int[] strides, int quality, OutputStream stream, byte[] tempStorage) throws IOException {
            // Unlike Android, size, strides and quality are ignored here, and the result is always
            // true.
            stream.write(yuv);
            return true;
        }
    }
}
