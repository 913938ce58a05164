/*
 * Stand-in for the scene graph of the native library LayarNative (the renderer, not rebuilt here),
 * loaded by Robolectric in place of the native methods of SceneGraph, JNINode, SceneGraphUtils,
 * DetachmentResult and the drivers and modifiers. It keeps the nodes the Java code links, with
 * their drivers, modifiers, labels and enabled flags, and the values given to the drivers and
 * modifiers. A node's transform is the product of its drivers' transforms, in order: a
 * ConstantDriver's matrix; a GeoDriver's offset from the device to its place (east and north
 * metres from the bearing and distance, up from the altitude difference); a LegacyPOIDriver's
 * translation, rotation and scale (its update() is asked for them, as each frame does); a
 * JNIDriver's transform(); a detachment's AABBFitDriver moves by its panning and lies its zoom in
 * front of the camera. A node's world transform is its parent's times its own; the root nodes'
 * frame is the camera's (x right, y up, looking down -z). Detaching moves the reference image
 * nodes' children under one helper node each, below the renderer's detach node. It draws nothing.
 */
package shadows;

import android.location.Location;
import android.opengl.Matrix;

import com.pelvalia.core.scenegraph.DetachmentResult;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.core.scenegraph.SceneGraphUtils;
import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;
import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.drivers.GeoDriver;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.OpacityModifier;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.drivers.JNIDriver;
import com.pelvalia.player.scenegraph.drivers.LegacyPOIDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(SceneGraph.class)
public class ShadowSceneGraph {

    /** The state behind the handles that static natives get: matrices, places, values. */
    private static final Map<Long, Object> handles = new HashMap<Long, Object>();
    private static long nextHandle = 1;

    static synchronized long handle(Object state) {
        handles.put(nextHandle, state);
        return nextHandle++;
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T state(long ptr) {
        return (T) handles.get(ptr);
    }

    static <T> T stateOf(Object wrapper) {
        return state(ReflectionHelpers.<Long>getField(wrapper, "ptr").longValue());
    }

    static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    static float[] times(float[] a, float[] b) {
        float[] m = new float[16];
        Matrix.multiplyMM(m, 0, a, 0, b, 0);
        return m;
    }

    /** The transform a driver gives its node now. */
    static float[] transform(Driver driver) {
        if (driver instanceof ConstantDriver || driver instanceof AABBFitDriver) {
            float[] m = stateOf(driver);
            return m.clone();
        }
        if (driver instanceof GeoDriver) {
            double[] at = stateOf(driver);
            float[] result = new float[2];
            Location.distanceBetween(at[0], at[1], at[3], at[4], result);
            double bearing = Math.toRadians(result[1]);
            float[] m = identity();
            Matrix.translateM(m, 0, (float) (result[0] * Math.sin(bearing)), (float) (result[0] * Math.cos(bearing)),
                    (float) (at[5] - at[2]));
            return m;
        }
        if (driver instanceof LegacyPOIDriver) {
            ReflectionHelpers.callInstanceMethod(driver, "update");
            ShadowLegacyPOIDriver poi = Shadow.extract(driver);
            return times(times(poi.translation, poi.rotation), poi.scale);
        }
        if (driver instanceof JNIDriver) {
            return ReflectionHelpers.callInstanceMethod(driver, "transform");
        }
        return identity();
    }

    /** The node's own side of the native scene graph. */
    public static ShadowJNINode of(Node node) {
        return Shadow.extract(node);
    }

    /** The value the modifier of the given type on the node was last set to, or null. */
    public static Float value(JNINode node, Class<? extends Modifier> type) {
        for (Modifier m : of(node).modifiers) {
            if (type.isInstance(m)) {
                return stateOf(m);
            }
        }
        return null;
    }

    @Implementation
    protected static void addNode(long ptr, Node parent, Node child) {
        of(child).unlink();
        of(child).parent = (JNINode) parent;
        of(parent).children.add((JNINode) child);
    }

    @Implementation
    protected static void removeNode(long ptr, Node node) {
        of(node).unlink();
    }

    @Implements(JNINode.class)
    public static class ShadowJNINode {
        @RealObject JNINode real;
        public String label;
        boolean enabled = true;
        Driver[] drivers = new Driver[0];
        Modifier[] modifiers = new Modifier[0];
        public JNINode parent;
        public final List<JNINode> children = new ArrayList<JNINode>();

        void unlink() {
            if (parent != null) {
                of(parent).children.remove(real);
                parent = null;
            }
        }

        /** Enabled, and linked to the renderer's scene through enabled parents. */
        public boolean shown() {
            return enabled && (parent == null ? label != null && label.startsWith("root:") : of(parent).shown());
        }

        public boolean has(Class<? extends Modifier> type) {
            for (Modifier m : modifiers) {
                if (type.isInstance(m)) {
                    return true;
                }
            }
            return false;
        }

        /** This node's transform in the camera's frame. */
        public float[] world() {
            float[] m = parent == null ? identity() : of(parent).world();
            for (Driver d : drivers) {
                m = times(m, transform(d));
            }
            return m;
        }

        @Implementation
        protected void setLabel(long ptr, String label) {
            this.label = label;
        }

        @Implementation
        protected String getLabel(long ptr) {
            return label;
        }

        @Implementation
        protected void setEnabled(long ptr, boolean enabled) {
            this.enabled = enabled;
        }

        @Implementation
        protected boolean isEnabled(long ptr) {
            return enabled;
        }

        @Implementation
        protected void setDrivers(long ptr, Driver[] drivers) {
            this.drivers = drivers.clone();
        }

        @Implementation
        protected void setModifiers(long ptr, Modifier[] modifiers) {
            this.modifiers = modifiers.clone();
        }

        @Implementation
        protected void removeFromParent(long ptr) {
            unlink();
        }

        @Implementation
        protected void destroy(long ptr) {
            unlink();
        }
    }

    @Implements(ConstantDriver.class)
    public static class ShadowConstantDriver {
        @Implementation
        protected static long alloc() {
            return handle(identity());
        }

        @Implementation
        protected static void setTransform(long ptr, float[] transform) {
            System.arraycopy(transform, 0, ShadowSceneGraph.<float[]>state(ptr), 0, 16);
        }

        @Implementation
        protected static float[] getTransform(long ptr) {
            return ShadowSceneGraph.<float[]>state(ptr).clone();
        }
    }

    /** Device lat, lon, alt, then the place's lat, lon, alt. */
    @Implements(GeoDriver.class)
    public static class ShadowGeoDriver {
        @Implementation
        protected static long alloc() {
            return handle(new double[6]);
        }

        @Implementation
        protected static void setDeviceLocation(long ptr, double lat, double lon, float alt) {
            double[] at = state(ptr);
            at[0] = lat;
            at[1] = lon;
            at[2] = alt;
        }

        @Implementation
        protected static void setLocation(long ptr, double lat, double lon, float alt) {
            double[] at = state(ptr);
            at[3] = lat;
            at[4] = lon;
            at[5] = alt;
        }
    }

    @Implements(LegacyPOIDriver.class)
    public static class ShadowLegacyPOIDriver {
        float[] translation = identity(), rotation = identity(), scale = identity();

        @Implementation
        protected void setPOITransformation(long ptr, float[] translation, float[] rotation, float[] scale, int anchor) {
            this.translation = translation.clone();
            this.rotation = rotation.clone();
            this.scale = scale.clone();
        }
    }

    @Implements(BrightnessModifier.class)
    public static class ShadowBrightnessModifier {
        @Implementation
        protected static long alloc() {
            return handle(1f);
        }

        @Implementation
        protected static void setBrightness(long ptr, float brightness) {
            handles.put(ptr, brightness);
        }
    }

    @Implements(OpacityModifier.class)
    public static class ShadowOpacityModifier {
        @Implementation
        protected static long alloc() {
            return handle(1f);
        }

        @Implementation
        protected static void setOpacity(long ptr, float opacity) {
            handles.put(ptr, opacity);
        }
    }

    /** A detachment: its helper nodes, image nodes, fit driver and whether the images are dimmed. */
    public static class Detachment {
        public JNINode[] helpers;
        public JNINode[] images;
        public AABBFitDriver fit;
        public boolean dimmed;
    }

    /** Panning and zoom: the fit driver's transform, kept in its handle. */
    @Implements(AABBFitDriver.class)
    public static class ShadowAABBFitDriver {
        @Implementation
        protected static float[] getPanning(long ptr) {
            float[] m = state(ptr);
            return new float[] { m[12], m[13] };
        }

        @Implementation
        protected static float getZoom(long ptr) {
            return -ShadowSceneGraph.<float[]>state(ptr)[14];
        }

        @Implementation
        protected static void setPanning(long ptr, float dx, float dy, float width, float height, boolean flag) {
            float[] m = state(ptr);
            m[12] = dx;
            m[13] = dy;
        }

        @Implementation
        protected static void setZoom(long ptr, float zoom, float offset, boolean flag) {
            ShadowSceneGraph.<float[]>state(ptr)[14] = -zoom;
        }
    }

    @Implements(DetachmentResult.class)
    public static class ShadowDetachmentResult {
        @Implementation
        protected static JNINode[] getHelperNodes(long ptr) {
            return ShadowSceneGraph.<Detachment>state(ptr).helpers;
        }

        @Implementation
        protected static JNINode[] getImageNodes(long ptr) {
            return ShadowSceneGraph.<Detachment>state(ptr).images;
        }

        @Implementation
        protected static AABBFitDriver getAABBFitDriver(long ptr) {
            return ShadowSceneGraph.<Detachment>state(ptr).fit;
        }

        @Implementation
        protected static void setImageNodesDimmed(long ptr, boolean flag) {
            ShadowSceneGraph.<Detachment>state(ptr).dimmed = flag;
        }
    }

    @Implements(SceneGraphUtils.class)
    public static class ShadowSceneGraphUtils {
        @Implementation
        protected static void clearDetachNode(ARRenderer renderer) {
            for (JNINode helper : new ArrayList<JNINode>(of(renderer.getDetachNode()).children)) {
                of(helper).unlink();
            }
        }

        /** One helper a reference image, 1 m in front of the camera, holding its image and content. */
        @Implementation
        protected static DetachmentResult detachWithBestFacingCameraHelper(ARRenderer renderer, Node detachNode,
                Node[] nodes, float[][] nodeWorldMatrices, Node camNode, long targetFlag) {
            Detachment d = new Detachment();
            float[] fit = identity();
            fit[14] = -1;
            d.fit = ReflectionHelpers.callConstructor(AABBFitDriver.class, ClassParameter.from(long.class, handle(fit)));
            d.helpers = new JNINode[nodes.length];
            d.images = new JNINode[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                d.helpers[i] = new JNINode();
                d.helpers[i].setLabel("detached:" + of(nodes[i]).label);
                d.helpers[i].setDrivers(new Driver[] { d.fit });
                addNode(0, detachNode, d.helpers[i]);
                for (JNINode child : new ArrayList<JNINode>(of(nodes[i]).children)) {
                    addNode(0, d.helpers[i], child);
                }
                d.images[i] = new JNINode();
                addNode(0, d.helpers[i], d.images[i]);
            }
            return ReflectionHelpers.callConstructor(DetachmentResult.class, ClassParameter.from(long.class, handle(d)));
        }
    }
}
