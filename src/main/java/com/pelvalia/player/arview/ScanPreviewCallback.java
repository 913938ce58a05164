package com.pelvalia.player.arview;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import com.pelvalia.request.LayerListRequest;
import com.pelvalia.util.location.LocationTracker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Takes the scan frame: saves it in colour (scan_color.jpg, shown by the tips) and in grey
 * (scan.jpg), then sends the grey image as a visual search.
 */
class ScanPreviewCallback implements Camera.PreviewCallback {
    final VisionFragment fragment;

    ScanPreviewCallback(VisionFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Writes the whole NV21 frame as a JPEG at quality 80; the stream is closed even if
     * compression throws.
     */
    private static void writeJpeg(byte[] nv21, int width, int height, String path) throws IOException {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        FileOutputStream out = new FileOutputStream(path);
        try {
            image.compressToJpeg(new Rect(0, 0, width, height), 80, out);
        } finally {
            out.close();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A scan cancelled before the frame came needs no request.
        if (!fragment.awaitingResult) {
            return;
        }
        // The preview size gives the frame layout, which the NV21 offsets below rely on.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            writeJpeg(data, size.width, size.height, fragment.getColorImagePath());
            // The grey image keeps the luminance plane and sets both chroma values to neutral.
            byte[] grey = Arrays.copyOf(data, data.length);
            // In NV21 the first width*height bytes are luminance and the rest chroma; a 640x480
            // frame keeps 307200 bytes and fills the remaining 153600.
            Arrays.fill(grey, size.width * size.height, grey.length, (byte) 128);
            writeJpeg(grey, size.width, size.height, fragment.getScanImagePath());
        } catch (IOException e) {
            Log.e(VisionFragment.TAG, "Could not save the scan image", e);
        }
        // The search sends the grey image together with the device's current location.
        LayerListRequest request = new LayerListRequest(fragment.getScanImagePath(),
                LocationTracker.getCurrentLocation(), null);
        fragment.loadTask = request.loadAsync(fragment);
    }
}
