/*
 * Stand-in for the native library NativeUtil (not rebuilt here), loaded by Robolectric in place of
 * NativeUtil's native method: the processor count is the JVM's.
 */
package shadows;

import com.pelvalia.util.NativeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUtil.class)
public class ShadowNativeUtil {

    @Implementation
    protected static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
