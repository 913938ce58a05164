package com.pelvalia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapDecoder {
	/**
	 * Decodes a bitmap downsampled according to the ratio of its larger side to reqSize.
	 * 
	 * @param inputStream an open stream to read bitmap dimensions, closed by this method.
	 * @param filepath a file path to load the decoded bitmap from.
	 * @return the bitmap, or null if the stream is null or the file cannot be opened.
	 */
	public static synchronized Bitmap decodeSampledBitmap(FileInputStream inputStream, String filepath, int reqSize) {
		
		if( inputStream == null )
			return null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only pass: reads the size without allocating pixels.
		BitmapFactory.decodeStream(inputStream, null, opts);
		
		int size = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
		// reqSize of zero throws ArithmeticException here.
		int sizeRatio=size/reqSize;
		
		if(sizeRatio>1)
			sizeRatio--;
		else if(sizeRatio<1)
			sizeRatio=1;
		
		// The stream is used up by the bounds pass, so the file is reopened for the real decode.
		IoUtils.closeQuietly(inputStream);
		FileInputStream in;
		try {
			in = new FileInputStream(filepath);
			// The decoder may round the sample size down to a power of two.
			opts.inSampleSize = sizeRatio;
			opts.inJustDecodeBounds = false; //  Now decode and return the file
			Bitmap image = BitmapFactory.decodeStream(in, null, opts);
			IoUtils.closeQuietly(in);
			return image;
			
		} catch (FileNotFoundException e) {
			// A missing file returns null.
			e.printStackTrace();
		}
		return null;
	}
}
