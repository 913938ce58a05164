/*
 * Stand-in for the renderables of the native library LayarNative (OpenGL drawing, not rebuilt
 * here), loaded by Robolectric in place of the native methods of RenderableManager and
 * RadarRenderable. A bitmap, texture, GIF or model becomes a plain AbstractRenderable that keeps
 * what it was made from (the bitmap, or the file path); the radar keeps its points by id, the
 * device's place and rotation and its focused point. Nothing is drawn.
 */
package shadows;

import android.graphics.Bitmap;

import com.pelvalia.core.rendering.AbstractRenderable;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.rendering.renderable.RadarRenderable;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(RenderableManager.class)
public class ShadowRenderables {

    /** What the renderable was made from: a Bitmap or a file path. */
    public static Object source(TouchHandler renderable) {
        return renderable instanceof AbstractRenderable ? ShadowSceneGraph.stateOf(renderable) : null;
    }

    static TouchHandler renderable(Object source) {
        return ReflectionHelpers.callConstructor(AbstractRenderable.class,
                ClassParameter.from(long.class, ShadowSceneGraph.handle(source)));
    }

    @Implementation
    protected static TouchHandler createBitmapRenderable(Bitmap bitmap, GenericShaderManager shaderManager, boolean yFlip,
            float xd, float yd) {
        return renderable(bitmap);
    }

    @Implementation
    protected static TouchHandler createGIFRenderable(String gifPath, GenericShaderManager shaderManager) {
        return renderable(gifPath);
    }

    @Implementation
    protected static TouchHandler createModelRenderable(String modelPath, GenericShaderManager shaderManager) {
        return renderable(modelPath);
    }

    @Implementation
    protected static TouchHandler createTextureRenderable(String texturePath, GenericShaderManager shaderManager,
            boolean yFlip, float xd, float yd) {
        return renderable(texturePath);
    }

    @Implements(RadarRenderable.class)
    public static class ShadowRadarRenderable {
        public final Map<String, double[]> points = new HashMap<String, double[]>();
        public double[] device;
        public float[] rotation;
        public String focused;
        public boolean showFocused;

        @Implementation
        protected void setDeviceLocation(long ptr, double latitude, double longitude) {
            device = new double[] { latitude, longitude };
        }

        @Implementation
        protected void setPointLocation(long ptr, String id, double latitude, double longitude) {
            points.put(id, new double[] { latitude, longitude });
        }

        @Implementation
        protected void removeRadarPoint(long ptr, String id) {
            points.remove(id);
        }

        @Implementation
        protected void setDeviceRotationMatrix(long ptr, float[] matrix) {
            rotation = matrix.clone();
        }

        @Implementation
        protected void setFocusedPoint(long ptr, String id) {
            focused = id;
        }

        @Implementation
        protected void setShowFocusedPoint(long ptr, boolean show) {
            showFocused = show;
        }
    }
}
