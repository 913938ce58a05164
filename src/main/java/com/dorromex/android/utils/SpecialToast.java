package com.dorromex.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

public class SpecialToast {
	/**
	 * Shows an image as a long toast at the bottom center of the screen.
	 * 
	 * @param ctx
	 *            the context used to build the toast
	 * @param icon
	 *            resources id of an image in normal resources folders
	 */
	public static void showImageToast(Context ctx, int icon) {
		// The toast shows only this image, with no text.
		ImageView img = new ImageView(ctx);
		img.setImageResource(icon);
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 0);
		toast.setView(img);
		toast.setDuration(Toast.LENGTH_LONG);

		toast.show();
	}
}
