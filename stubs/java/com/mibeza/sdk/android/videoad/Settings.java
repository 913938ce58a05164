package com.mibeza.sdk.android.videoad;

/**
 * Stand-in for the video ad network's settings (an ad service that is not rebuilt here; see
 * MibeZa).
 */
public class Settings {

	public enum PreferredOrientation { Landscape }

	public PreferredOrientation preferredOrientation = null;
}
