package com.pelvalia.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * Routines for GL-based screen captures.
 */
public class GlScreenshot {

	private static final String TAG = GlScreenshot.class.getSimpleName();
	
	public static final float ANGLE_RAD = (float)Math.toRadians(30);
	// tan(ANGLE_RAD / 2) / 0.5
	public static final float TAN_HALF_FOV = (float)Math.tan(0.26179939560137916) / 0.5f;

	private static final float[] scratch = new float[40];
	
	/**
	 * Reads the GL frame buffer into a bitmap for a screenshot.
	 * 
	 * @param centerOffset the x position to start reading at
	 * @param heightOffset the number of extra rows read from the frame buffer
	 * @param width the final desired bitmap width.
	 * @param height the final desired bitmap height
	 * @return the screenshot, flipped vertically into bitmap row order.
	 */
	public static Bitmap readPixelsToBitmap(int centerOffset, int heightOffset, int width, int height) {
		final int readHeight = heightOffset + height;
		// Reads heightOffset extra rows, but only the first height rows are copied out.
		int[] pixels = new int[width * readHeight];
		int[] pixelsFinal = new int[width * height];
	    IntBuffer buf = IntBuffer.wrap(pixels);
	    buf.position(0);
		// glReadPixels needs the current GL context on this thread; GL rows start at the bottom.
		GLES20.glReadPixels(centerOffset, 0, width, readHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
		// swap the red and blue channels, flip bottom to top to get correct rotation
		for (int row = 0, finalRow=0; row < height; row++,finalRow++) {
			for (int col = 0; col < width; col++) {
				int color = pixels[row * width + col];
				// RGBA bytes read as little-endian ints come out as ABGR; swapping bits 0-7 and
				// 16-23 gives Android's ARGB.
				int convertedColor = (color & 0xff00ff00) | ((color & 0x00ff0000) >> 16) | ((color & 0x000000ff) << 16);
				// On these devices the pixels are already in the needed order, so they are copied
				// without the swap.
				if (DeviceQuirks.isMilestoneOrDroid) {
					// Row order is reversed so GL's bottom-up rows become the bitmap's top-down
					// rows.
					pixelsFinal[(height - finalRow - 1) * width + col] = (color);
				}
				else {
					pixelsFinal[(height - finalRow - 1) * width + col] = (convertedColor);
				}
			}
		}
		Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		b.setPixels(pixelsFinal, 0, width, 0, 0, width, height);
		return b;
	}
	
}
