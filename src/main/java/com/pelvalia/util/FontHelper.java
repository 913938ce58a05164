package com.pelvalia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FontHelper {
	
	public static boolean fontsChecked;
	public static boolean fontsAvailable;
	
	/**
	 * Applies the bundled Dosis bold typeface to a text view.
	 * 
	 * @param view The view.
	 */
	public static void applyFont(TextView view) {
		if (hasBundledFonts(view.getContext())) {
			view.setTypeface(getTypeface(view.getContext()));
		}
	}
	
	/**
	 * Determines if the expected font files are present.
	 * 
	 * @param context The current context.
	 * @return true if fonts are available in the APK, false if not.
	 */
	public static boolean hasBundledFonts(Context context) {
		// The asset check runs once per process and the result is cached in static fields.
		if (fontsChecked) {
			return fontsAvailable;
		}
		
		try {
			List<String> assets = Arrays.asList(context.getAssets().list("fonts"));
			// Both files must be present; the SemiBold file is checked but only Bold is loaded.
			fontsAvailable = assets.contains("Dosis-Bold.ttf") && assets.contains("Dosis-SemiBold.ttf");
		}
		catch (IOException e) {
			// An unreadable asset list counts as fonts missing.
			fontsAvailable = false;
		}
		
		fontsChecked = true;
		return fontsAvailable;
	}
	
	private static Typeface cachedTypeface;
	
	public static Typeface getTypeface(Context context) {
		// The typeface is created once and shared, avoiding repeated asset loading.
		if (cachedTypeface == null) {
			cachedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Dosis-Bold.ttf");
		}
		return cachedTypeface;
	}
}
