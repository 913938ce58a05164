/*
 * Detects device and graphics-driver traits and exposes them as public static final flags, each
 * evaluated once when the class is loaded. Most checks compare fields of android.os.Build with
 * fixed strings, while the renderer checks match prefixes of the string from glInfo. Several flags
 * join checks with ||, and some helpers feed more than one flag.
 */
package com.pelvalia.util;

import android.os.Build;

public class DeviceQuirks {

    /**
     * Declared before the flags so it is already set when their static initializers call the
     * renderer checks; placed after them, glInfo would still be null at that point.
     */
    private static GlInfo glInfo = new GlInfo();

    public static final boolean isMilestoneOrDroid = isMilestoneOrDroid();

    public static final boolean isLgeStar = isLgeStar();

    public static final boolean isOrangeAz210OrBlackBerry = isOrangeAz210() || isBlackBerry();

    /**
     * True if any one of three checks matches: two renderer prefixes or one model-and-product
     * pair.
     */
    public static final boolean hasSlowGlDriver = hasPowerVrSgx() || hasAdreno200() || isNexus7();

    public static final boolean isNexus4 = isNexus4();

    public static final boolean isBeforeHoneycomb = isBeforeHoneycomb();

    public static final boolean needsSurfaceWorkaround = isSamsungGtI9195() || isGoogleGlass() || isBlackBerry();

    public static final boolean isGalaxyNexus = isGalaxyNexus();

    /**
     * The manufacturer is compared ignoring case here, while the brand check in isSamsungGtI9195
     * is case-sensitive.
     */
    public static final boolean isSamsungAdreno225 = (isSamsung() && hasAdreno225());

    public static final boolean isBlackBerry = isBlackBerry();

    public static final boolean isGoogleGlass = isGoogleGlass();


    private static final boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static final boolean isMilestoneOrDroid() {
        return "Milestone".equals(Build.MODEL) || "Droid".equals(Build.MODEL);
    }

    private static final boolean isLgeStar() {
        return "lge_star".equals(Build.PRODUCT);
    }

    private static final boolean isOrangeAz210() {
        return "orange".equals(Build.BRAND) && "AZ210A".equals(Build.MODEL);
    }

    private static final boolean isBlackBerry() {
        return "BlackBerry".equals(Build.BRAND);
    }

    private static final boolean isSamsungGtI9195() {
        return "samsung".equals(Build.BRAND) && "GT-I9195".equals(Build.MODEL);
    }

    private static final boolean hasPowerVrSgx() {
        String glRenderer = glInfo.getRenderer();
        // A null renderer gives false; otherwise any renderer string that begins with either
        // prefix matches, whatever follows it.
        return glRenderer != null && (glRenderer.startsWith("PowerVR SGX 54") || glRenderer.startsWith("PowerVR SGX 53"));
    }

    private static final boolean hasAdreno200() {
        String glRenderer = glInfo.getRenderer();
        return glRenderer != null && (glRenderer.startsWith("Adreno (TM) 200"));
    }

    private static final boolean hasAdreno225() {
        String glRenderer = glInfo.getRenderer();
        return glRenderer != null && (glRenderer.startsWith("Adreno (TM) 225"));
    }

    private static boolean isNexus4() {
        return "Nexus 4".equals(Build.MODEL) && "google".equals(Build.BRAND);
    }

    private static boolean isGalaxyNexus() {
        return "Galaxy Nexus".equals(Build.MODEL) && "google".equals(Build.BRAND);
    }

    private static boolean isGoogleGlass() {
        return "Google".equals(Build.BRAND) && "Glass 1".equals(Build.MODEL);
    }

    private static boolean isNexus7() {
        return "Nexus 7".equals(Build.MODEL) && "razor".equals(Build.PRODUCT);
    }

    private static boolean isBeforeHoneycomb() {
        // True on API levels below 11, the value of the HONEYCOMB constant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
