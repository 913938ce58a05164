/*
 * Stand-in for the image tracker of the native library LayarNative (not rebuilt here), loaded by
 * Robolectric in place of TrackingController's native methods. It detects nothing: every frame
 * reports no tracked targets.
 */
package shadows;

import com.pelvalia.tracking.TrackingController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TrackingController.class)
public class ShadowTrackingController {

    @Implementation
    protected static String[] getDetectedKeys(long ptr, long timestamp) {
        return new String[0];
    }
}
