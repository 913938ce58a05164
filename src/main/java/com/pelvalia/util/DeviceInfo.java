package com.pelvalia.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Facts about the device's processor.
 */
public class DeviceInfo {

    /**
     * Only static methods; the private constructor keeps the class from being created.
     */
    private DeviceInfo() {
        /* Utility Class */
    }

    /**
     * Returns the BogoMIPS rating of the first processor listed in /proc/cpuinfo, or 0 when it
     * cannot be read.
     */
    public static float getSpeedRatingBogoMIPS() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Only the text before the first colon is compared, trimmed and in any case, so
                // "BogoMIPS\t: 38.40" matches; a line starting with a colon is skipped.
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("bogomips")) {
                    // The first matching line wins; a value that is no float ends in 0 rather than
                    // trying later processors.
                    return Float.parseFloat(line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            // no rating
        } catch (NumberFormatException e) {
            // no rating
        } finally {
            // Runs on every path, including the return above; reader is still null when the file
            // could not be opened.
            IoUtils.closeQuietly(reader);
        }
        return 0f;
    }
}
