/*
 * Stand-in for the image tracker of the native library LayarNative (not rebuilt here), loaded by
 * Robolectric in place of the native methods of TrackingController and of
 * QRCodeController.generateQRCodeId. A target is added from a features file, which in this
 * stand-in holds a text, the reference image's key (e.g. "posters_lobby"); a camera frame shows
 * the target when its bytes carry that text as plain ASCII (in an NV21 frame, luminance values).
 * With QR tracking on, a frame is also read for a QR code through zxing core; a code found is a
 * target of its own, named by generateQRCodeId(text) ("qr_" and the hex of the text's hash). While
 * tracking is on, each frame's shown active targets (and code) become the detected set that
 * getDetectedKeys answers, each found 1 m in front of the camera, facing it, with a size of 1 by 1;
 * a target keeps its last model view until the targets are removed. Links between targets are
 * kept by the key they start from.
 */
package shadows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.tracking.TrackingController;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(TrackingController.class)
public class ShadowTrackingController {

    /** One tracker's native side. */
    public static final class Tracker {
        final Map<String, String> texts = new HashMap<String, String>();
        final Set<String> active = new HashSet<String>();
        final Map<String, float[]> poses = new HashMap<String, float[]>();
        final Map<String, String> codes = new HashMap<String, String>();
        public final Map<String, List<String>> links = new HashMap<String, List<String>>();
        public boolean tracking = true;
        public boolean qrTracking;
        String[] detected = new String[0];
    }

    private static final Map<Long, Tracker> trackers = new HashMap<Long, Tracker>();
    private static long nextHandle = 1;

    /** The native side of the tracker. */
    public static synchronized Tracker of(TrackingController controller) {
        return trackers.get(ReflectionHelpers.<Long>getField(controller, "ptr"));
    }

    @Implementation
    protected static synchronized long alloc() {
        trackers.put(nextHandle, new Tracker());
        return nextHandle++;
    }

    @Implementation
    protected static synchronized void addFrame(long ptr, long timestamp, byte[] image, int width, int height) {
        Tracker t = trackers.get(ptr);
        List<String> found = new ArrayList<String>();
        if (t.tracking) {
            String frame = new String(image, StandardCharsets.ISO_8859_1);
            for (String key : t.active) {
                if (frame.contains(t.texts.get(key))) {
                    found.add(key);
                }
            }
            String code = t.qrTracking ? readCode(image, width, height) : null;
            if (code != null) {
                String key = generateQRCodeId(code);
                t.codes.put(key, code);
                found.add(key);
            }
        }
        for (String key : found) {
            float[] pose = ShadowSceneGraph.identity();
            pose[14] = -1;
            t.poses.put(key, pose);
        }
        t.detected = found.toArray(new String[found.size()]);
    }

    private static String readCode(byte[] image, int width, int height) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(image, width, height, 0, 0, width, height, false)))).getText();
        } catch (Exception none) {
            return null;
        }
    }

    @Implementation
    protected static synchronized String[] getDetectedKeys(long ptr, long timestamp) {
        return trackers.get(ptr).detected.clone();
    }

    @Implementation
    protected static synchronized void addTargetFromFile(long ptr, String filename, String id) {
        try {
            trackers.get(ptr).texts.put(id, new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8).trim());
        } catch (IOException unreadable) {
            // no features, no target
        }
    }

    @Implementation
    protected static synchronized boolean hasTarget(long ptr, String id) {
        return trackers.get(ptr).texts.containsKey(id);
    }

    @Implementation
    protected static synchronized void setTargetActive(long ptr, String targetId, boolean active) {
        if (active && hasTarget(ptr, targetId)) {
            trackers.get(ptr).active.add(targetId);
        } else {
            trackers.get(ptr).active.remove(targetId);
        }
    }

    @Implementation
    protected static synchronized void addTargetLink(long ptr, String imageFile, String targetId, float[] transform) {
        Map<String, List<String>> links = trackers.get(ptr).links;
        if (!links.containsKey(imageFile)) {
            links.put(imageFile, new ArrayList<String>());
        }
        links.get(imageFile).add(targetId);
    }

    @Implementation
    protected static synchronized void removeTargetLinks(long ptr, String targetId) {
        trackers.get(ptr).links.remove(targetId);
    }

    @Implementation
    protected static synchronized void removeAllTargets(long ptr) {
        Tracker t = trackers.get(ptr);
        t.texts.clear();
        t.active.clear();
        t.poses.clear();
        t.codes.clear();
        t.links.clear();
        t.detected = new String[0];
    }

    @Implementation
    protected static synchronized float[] getModelViewMatrix(long ptr, String targetId) {
        float[] pose = trackers.get(ptr).poses.get(targetId);
        return pose == null ? null : pose.clone();
    }

    @Implementation
    protected static float[] getTargetSize(long ptr, String targetId) {
        return new float[] { 1, 1 };
    }

    @Implementation
    protected static synchronized boolean isQRCode(long ptr, String targetId) {
        return trackers.get(ptr).codes.containsKey(targetId);
    }

    @Implementation
    protected static synchronized String getQRCodeData(long ptr, String targetId) {
        return trackers.get(ptr).codes.get(targetId);
    }

    @Implementation
    protected static synchronized void setTrackingEnabled(long ptr, boolean enabled) {
        trackers.get(ptr).tracking = enabled;
    }

    @Implementation
    protected static synchronized void setQRTrackingActive(long ptr, boolean active) {
        trackers.get(ptr).qrTracking = active;
    }

    @Implementation
    protected static long computeCameraDelayTimestamp(long ptr, long intervalStart) {
        return intervalStart;
    }

    static String generateQRCodeId(String data) {
        return "qr_" + Integer.toHexString(data.hashCode());
    }

    @Implements(QRCodeController.class)
    public static class ShadowQRCodeController {
        @Implementation
        protected static String generateQRCodeId(String data) {
            return ShadowTrackingController.generateQRCodeId(data);
        }
    }
}
