/*
 * Stand-in for the renderer of the native library LayarNative (OpenGL drawing, not rebuilt here),
 * loaded by Robolectric in place of ARRenderer's native methods. It keeps, per renderer, the
 * scene graph, the four root nodes and the shader manager that the Java code asks for, so the AR
 * view can build its scene; it draws nothing and its picks hit nothing.
 */
package shadows;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.scenegraph.JNINode;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ARRenderer.class)
public class ShadowARRenderer {

    /** One renderer's native side. */
    static final class Renderer {
        final SceneGraph sceneGraph = create(SceneGraph.class);
        final JNINode cameraNode = create(JNINode.class);
        final JNINode worldNode = create(JNINode.class);
        final JNINode uiNode = create(JNINode.class);
        final JNINode detachNode = create(JNINode.class);
        final GenericShaderManager shaderManager = create(GenericShaderManager.class);
    }

    private static final Map<Long, Renderer> renderers = new HashMap<Long, Renderer>();
    private static long nextHandle = 1;

    /** Makes a Java handle the way the native side does, through its (long ptr) constructor. */
    static <T> T create(Class<T> type) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected static synchronized long alloc(CameraRenderManager cameraRenderManager) {
        long handle = nextHandle++;
        renderers.put(handle, new Renderer());
        return handle;
    }

    @Implementation
    protected static synchronized SceneGraph getSceneGraph(long ptr) {
        return renderers.get(ptr).sceneGraph;
    }

    @Implementation
    protected static synchronized Node getCameraNode(long ptr) {
        return renderers.get(ptr).cameraNode;
    }

    @Implementation
    protected static synchronized Node getWorldNode(long ptr) {
        return renderers.get(ptr).worldNode;
    }

    @Implementation
    protected static synchronized Node getUINode(long ptr) {
        return renderers.get(ptr).uiNode;
    }

    @Implementation
    protected static synchronized Node getDetachNode(long ptr) {
        return renderers.get(ptr).detachNode;
    }

    @Implementation
    protected static synchronized GenericShaderManager getGenericShaderManager(long ptr) {
        return renderers.get(ptr).shaderManager;
    }

    @Implementation
    protected static PickResult pick(long ptr, float u, float v, float scale) {
        return null;
    }

    @Implementation
    protected static PickResult pickFocused(long ptr) {
        return null;
    }

    @Implementation
    protected static synchronized void delete(long ptr) {
        renderers.remove(ptr);
    }
}
