/*
 * Stand-in for the native watermark decoder readerlib (not rebuilt here), loaded by Robolectric in
 * place of Reader's native read. It finds a mark only in a frame that carries one in this plain
 * form: the frame begins with the ASCII text "MARK:<type>~<data>;", e.g. "MARK:3~12345;" (in an
 * NV21 frame, the first luminance values of the top row). A mark fills the WatermarkReadResult
 * through the class's own native setter, as found by the pass asked for (Chroma for an image type
 * below 1000, Classic from 1000), at scale 1 and rotation 0; any other frame gives an empty result.
 */
package shadows;

import com.talbemex.reader.Reader;
import com.talbemex.reader.WatermarkReadResult;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Reader.class)
public class ShadowReader {

    private static final Pattern MARK = Pattern.compile("MARK:(\\d+)~(\\d+);");

    @Implementation
    protected WatermarkReadResult readWatermark(byte[] videoFrame, int width, int height, int imageType) {
        WatermarkReadResult result = new WatermarkReadResult();
        Matcher mark = MARK.matcher(new String(videoFrame, 0, Math.min(videoFrame.length, 32), StandardCharsets.US_ASCII));
        if (mark.lookingAt()) {
            ReflectionHelpers.callInstanceMethod(result, "nativeSetWatermarkData",
                    ClassParameter.from(int.class, Integer.parseInt(mark.group(1))),
                    ClassParameter.from(long.class, Long.parseLong(mark.group(2))),
                    ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 0),
                    ClassParameter.from(boolean.class, imageType < 1000));
        }
        return result;
    }
}
