/*
 * Stand-in for the renderer of the native library LayarNative (OpenGL drawing, not rebuilt here),
 * loaded by Robolectric in place of ARRenderer's native methods. It keeps, per renderer, the
 * scene graph, the four root nodes, the shader manager and the surface size that the Java code
 * gives it, and whether it processes camera frames. It draws nothing, but a frame asks each shown
 * node's drivers for its transform, as drawing does (so POI animations run); a pick projects the
 * pickable nodes it shows (those with a PickableModifier, or a FocusableModifier for the focus
 * pick at the centre) from their world transforms (ShadowSceneGraph) through a camera with a 70
 * degree horizontal field of view onto the surface, and answers the node whose point is nearest
 * the picked point within 40 dp, with the touch point on a node-centred square of 80 dp, y up.
 */
package shadows;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.core.scenegraph.modifiers.FocusableModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.PickableModifier;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.scenegraph.JNINode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(ARRenderer.class)
public class ShadowARRenderer {

    /** One renderer's native side. */
    public static final class Renderer {
        final SceneGraph sceneGraph = create(SceneGraph.class);
        final JNINode cameraNode = root("camera");
        final JNINode worldNode = root("world");
        final JNINode uiNode = root("ui");
        final JNINode detachNode = root("detach");
        final GenericShaderManager shaderManager = create(GenericShaderManager.class);
        public int width;
        public int height;
        public boolean processingCamera;
    }

    private static final Map<Long, Renderer> renderers = new HashMap<Long, Renderer>();
    private static long nextHandle = 1;

    /** Makes a Java handle the way the native side does, through its (long ptr) constructor. */
    static <T> T create(Class<T> type) {
        return ReflectionHelpers.callConstructor(type, ClassParameter.from(long.class, 0L));
    }

    static JNINode root(String name) {
        JNINode node = create(JNINode.class);
        ShadowSceneGraph.of(node).label = "root:" + name;
        return node;
    }

    /** The native side of the renderer. */
    public static synchronized Renderer of(ARRenderer renderer) {
        return renderers.get(ReflectionHelpers.<Long>getField(renderer, "ptr"));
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
    protected static synchronized void onSurfaceChanged(long ptr, int width, int height) {
        renderers.get(ptr).width = width;
        renderers.get(ptr).height = height;
    }

    @Implementation
    protected static synchronized void setProcessingCamera(long ptr, boolean processingCamera, boolean isGalaxyNexus) {
        renderers.get(ptr).processingCamera = processingCamera;
    }

    @Implementation
    protected static void onDrawFrame(long ptr, long timestamp) {
        Renderer r = renderers.get(ptr);
        for (JNINode root : new JNINode[] { r.worldNode, r.detachNode }) {
            for (JNINode node : nodes(root, new ArrayList<JNINode>())) {
                if (ShadowSceneGraph.of(node).shown()) {
                    ShadowSceneGraph.of(node).world();
                }
            }
        }
    }

    @Implementation
    protected static PickResult pick(long ptr, float u, float v, float scale) {
        return pickAt(renderers.get(ptr), u, v, scale, PickableModifier.class);
    }

    @Implementation
    protected static PickResult pickFocused(long ptr) {
        return pickAt(renderers.get(ptr), 0.5f, 0.5f, 
                org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density,
                FocusableModifier.class);
    }

    private static PickResult pickAt(Renderer r, float u, float v, float density, Class<? extends Modifier> type) {
        float radius = 40 * density;
        float x = u * r.width, y = v * r.height;
        PickResult best = null;
        float bestDistance = radius;
        for (JNINode root : new JNINode[] { r.worldNode, r.detachNode }) {
            for (JNINode node : nodes(root, new ArrayList<JNINode>())) {
                ShadowSceneGraph.ShadowJNINode n = ShadowSceneGraph.of(node);
                float[] m = n.world();
                if (!n.has(type) || !n.shown() || m[14] >= 0) {
                    continue;
                }
                // the camera's focal length in pixels: half the width over tan(35 degrees)
                float focal = r.width / 2f / (float) Math.tan(Math.toRadians(35));
                float nx = r.width / 2f + focal * m[12] / -m[14];
                float ny = r.height / 2f - focal * m[13] / -m[14];
                float distance = (float) Math.hypot(x - nx, y - ny);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new PickResult(node, (x - nx) / (2 * radius), (ny - y) / (2 * radius));
                }
            }
        }
        return best;
    }

    private static List<JNINode> nodes(JNINode node, List<JNINode> into) {
        into.add(node);
        for (JNINode child : ShadowSceneGraph.of(node).children) {
            nodes(child, into);
        }
        return into;
    }

    @Implementation
    protected static synchronized void delete(long ptr) {
        renderers.remove(ptr);
    }
}
