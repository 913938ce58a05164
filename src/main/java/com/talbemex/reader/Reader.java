package com.talbemex.reader;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <i>Class: Reader <;/i>
 * <p>
 * 
 * This class provides Android applications with access to the native
 * readerlib library for the purposes of decoding digital watermarks.
 * <p>
 * This watermark decoder currently supports two watermark genres:
 *   <ul>
 *     <li>Talbemex Classic Watermarks</li>
 *     <li>Talbemex Chroma Watermarks</li>
 *   </ul>
 * <p>
 * The method {@link #readImageSynchronous(byte[] videoFrame, int height, int width)} 
 * is used to read the watermark and return the watermark properties and payload to the
 * application in the form of a {@link com.talbemex.reader.WatermarkReadResult}
 * instance. 
 * <p>
 * Video frames may be passed in the following formats: 
 *      <ul>
 *             <li><tt>YUV420</tt></li>
 *             <li><tt>RGB888</tt></li>
 *             <li><tt>RGBA8888</tt></li>
 *      </ul>
 * 
 */

public class Reader
{
	private final static String TAG = "Talbemex Reader";
	
	private static final int LargerPreviewSizeX = 640;
	private static final int LargerPreviewSizeY = 480;

	private static final int LegacyPreviewSizeX = 480;
	private static final int LegacyPreviewSizeY = 320;
	
	/**
	 * <i>Enum: CaptureFormat <;/i>
	 * <p>
	 * This enum lists the supported video input formats. It is passed to 
	 * {@link #setCaptureFormat(CaptureFormat format)} to set the desired 
	 * capture format.
	 * 
	 * @see Reader#setCaptureFormat(CaptureFormat format)
	 * @see Reader#getCaptureFormat()
	 */
	public enum CaptureFormat {
		YUV420,
		RGB888,
		RGBA8888
	};
	
	/*
	** The static block below loads the readerlib native library into memory
	** If this fails to load for some reason, an UnsatisfiedLinkError will
	** be thrown. Caller should wrap all calls in a try {} catch (UnsatisfiedLinkError) {} block
	*/
	static {
		System.loadLibrary("readerlib");
	}

	/**
	 * Constructs a Reader object with default settings.
	 *
	 * @throws UnsatisfiedLinkError  if the native library cannot be loaded
	 */
	public Reader() throws UnsatisfiedLinkError, SecurityException {
	}

	/**
	 * Classic reads use 1000 plus the Chroma code for the same format, so YUV420 is 1 for Chroma
	 * and 1001 for Classic.
	 */
	private static int PixelFormatToImageType(CaptureFormat format, boolean classic) {
		int imageType;

		if (format == CaptureFormat.YUV420) {
			imageType = (classic ? 1001 : 1); 
		} else if (format == CaptureFormat.RGB888) {
			imageType = (classic ? 1002 : 2); 
		} else if (format == CaptureFormat.RGBA8888) {
			imageType = (classic ? 1003 : 3); 
		} else {
			// Only reachable with a null format, since the three enum values are all handled
			// above.
			String errMessage;
			if (classic)
				errMessage = "Invalid parameter (imageType) passed to readMarkClassic";
			else
				errMessage = "Invalid parameter (imageType) passed to readMark";
			Log.e(TAG, errMessage);

			throw new InvalidParameterException(errMessage);
		}

		return imageType;
	}
	
	private native WatermarkReadResult readWatermark(byte[] videoFrame, int width, int height, int imageType);	

	private CaptureFormat mCaptureFormat = CaptureFormat.YUV420;
	private boolean mClassicMarks = true;
	private boolean mChromaMarks = true;
	
	/**
	 * Accessor method for the <code>mCaptureFormat</code> member. The value indicates the format of incoming video frames
	 *
	 * @see #setCaptureFormat(CaptureFormat format)
	 */
	public CaptureFormat getCaptureFormat() {
		return mCaptureFormat;
	}

	/**
	 * Mutator method to specify the format of incoming frames. Valid values are:
	 * <ul>
	 *   <li><b>YUV420</b>
	 *   <li><b>RGB888</b>
	 *   <li><b>RGBA8888</b>
	 * </ul>
	 */
	public void setCaptureFormat(CaptureFormat captureFormat) {
		mCaptureFormat = captureFormat;
	}

	/**
	 * Flag indicating whether the reader is scanning for Classic watermarks. The default value is true.
	 */
	public boolean getClassicWatermarksSupported() {
		return mClassicMarks;
	}
	
	/**
	 * Sets whether to search for and detect Talbemex Classic watermarks. When this feature is enabled, an additional pass is run whenever the Chroma pass is disabled or finds no watermark.
	 *
	 * @param enableClassic setting whether the library should look for the presence of Talbemex <b>Classic</b> watermarks in the video frames. The default value is <b>true</b>
	 * 
	 * @see #setChromaWatermarksSupported(boolean enableChroma)
	 */
	public void setClassicWatermarksSupported(boolean enableClassic) {
		mClassicMarks = enableClassic;
	}
	
	/**
	 * Flag indicating whether the reader is scanning for Chroma watermarks. The default value is true.
	 */
	public boolean getChromaWatermarksSupported() {
		return mChromaMarks;
	}

	/**
	 * Sets whether to search for and detect Talbemex <b>Chroma</b> watermarks. When this feature is enabled, a <b>Chroma</b> pass is run first for every watermark detection request.
	 *
	 * @param enableChroma setting whether the library should look for the presence of Talbemex <b>Chroma</b> watermarks in the video frames. The default value is <b>true</b>
	 *
	 * @see #setClassicWatermarksSupported(boolean enableClassic)
	 */
	public void setChromaWatermarksSupported(boolean enableChroma) {
		mChromaMarks = enableChroma;
	}

	/**
	 * Synchronous call to detect a Talbemex watermark in the passed-in raw video data array.
	 * Talbemex watermarks can be Classic or Chroma encoded. This utility will attempt to detect both types.
	 *
	 * The flag to support Classic watermarks is enabled by default. To disable the Classic scan, call <code>setClassicWatermarksSupported()</code>.
	 * To disable the Chroma scan, call <code>setChromaWatermarksSupported</code>.
	 * <p>
	 * The class {@link WatermarkReadResult} encapsulates the following properties:
	 * <ul>
	 *     <li><b>Payload</b> with type and data information</li>
	 *     <li>Genre of watermark detected: <b>Classic</b> or <b>Chroma</b></li>
	 *     <li>Scale of the detected watermark</li>
	 *     <li>Rotation of the detected watermark</li>
	 *     <li>Timing values of the read</li>
	 * 	</ul>
	 *
	 * @param videoFrame  		the byte buffer representing the video frame
	 * @param height      		the height of the video frame
	 * @param width      		the width of the video frame
	 * @return a {@link WatermarkReadResult} instance containing the watermark payload and
	 *         other data on whether a watermark was found, or null if both scans are disabled.
	 * @see #getCaptureFormat()
	 * @see #setCaptureFormat(CaptureFormat)
	 * @see #setClassicWatermarksSupported(boolean)
	 * @see #setChromaWatermarksSupported(boolean)
	 */
	public WatermarkReadResult readImageSynchronous(byte[] videoFrame, int height, int width) {

		// Search for Chroma first
		WatermarkReadResult readResult, chromaResult = null;
		// Stays null when both scans are disabled, so callers must check for null before use.
		readResult = null;
		// Chroma runs first; its result is returned unless Classic is enabled and Chroma found
		// nothing.
		if (mChromaMarks)
			chromaResult = readWatermark(videoFrame, width, height, PixelFormatToImageType(mCaptureFormat, false));

		// Search for Classic (in case it's enabled) if Chroma fails to find a watermark
		if (mClassicMarks && ((chromaResult == null) || ((chromaResult != null) && !chromaResult.getWatermarkFound())))
			readResult = readWatermark(videoFrame, width, height, PixelFormatToImageType(mCaptureFormat, true));
		else
			readResult = chromaResult;

		return readResult;
	}

	/**
	 * Takes a string representing the supported video formats and
	 * returns an appropriate video format for Reader
	 *
	 * @param strPreviewSizes the supported preview video sizes returned by the
	 *                         Android camera API
	 * @return a Point detailing the chosen preview size
	 *
	 * @see Camera.Parameters#get(java.lang.String)
	 */
	public static Point getBestPreviewSize(String strPreviewSizes) {
		// Stays 0x0 until an entry at or above the target pixel count is found; that zero is the
		// signal for the fallback below.
		Point bestSize = new Point(0, 0);

		// Favor 640x480 on API 14 and above, but try for more efficient 480x320 on earlier versions
		int targetPixels = ((Build.VERSION.SDK_INT >= 14) ? LargerPreviewSizeX * LargerPreviewSizeY : LegacyPreviewSizeX * LegacyPreviewSizeY);

		int bestDifference  = Integer.MAX_VALUE;
		String[] sizes = strPreviewSizes.split(",");
		for (int i = 0; i < sizes.length; i++)
		{
			String[] dimensions = sizes[i].split("x");
			if (dimensions.length != 2)
				continue;

			// Sizes compare by area only, so 800x384 (307200) ties with 640x480 and the first
			// listed wins.
			int pixels = Integer.parseInt(dimensions[0]) * Integer.parseInt(dimensions[1]);

			// Sizes smaller than the target are never chosen here, only through the fallback
			// below.
			if (pixels < targetPixels)
				continue;

			// Strict less-than keeps the earliest entry among equal differences.
			if (pixels - targetPixels < bestDifference)
			{
				bestDifference	= pixels - targetPixels;
				bestSize.x 			= Integer.parseInt(dimensions[0]);
				bestSize.y 			= Integer.parseInt(dimensions[1]);
			}
		}

		// Nothing found at or above the target; fall back to the last listed size
		if ((bestSize.x == 0) || (bestSize.y == 0))
		{
			if (sizes.length > 0)
			{
				String[] dimensions = sizes[sizes.length - 1].split("x");
				if (dimensions.length == 2)
				{
					bestSize.x = Integer.parseInt(sizes[sizes.length - 1].split("x")[0]);
					bestSize.y = Integer.parseInt(sizes[sizes.length - 1].split("x")[1]);
				} else
					bestSize = null;
			} else
				bestSize = null;
		}

		return bestSize;
	}

	/**
	 * Returns whether the autofocus flag of the library is on
	 *
	 * @return boolean indicating whether autofocus is on (true) or not (false)
	 */
	public native boolean getAutofocusOn();

	/**
	 * Returns the downsampling factor of the library.
	 *  
	 * @return integer downsampling factor
	 * 
	 * @see #setDownSampleFactor(int factor)
	 */
	public native int getDownSampleFactor();

	/**
	 * Returns the full version of the library
	 *
	 * @return String containing version info
	 */
	public native String getVersion();

	/**
	 * Sets the autofocus flag for the library.
	 *
	 * @param turnOn boolean setting to turn on autofocus (true) or not (false)
	 *
   * @see #getAutofocusOn()
	 */
	public native void setAutofocusOn(boolean turnOn);

  /**
   * Sets the downsampling factor for the library.
   *  
   * @param factor integer downsampling factor
   *               
   * @see #getDownSampleFactor()
   */
  public native void setDownSampleFactor(int factor);

	// Set of phone models that have limited AF support, to be limited to AUTO mode
	private static Set<String> mGalaxyS2Models =
		new HashSet<String>() {{
			add("SPH-D710");
			add("SGH-I777");
			add("SGH-I727");
			add("SGH-I927");
			add("SGH-T989");
		}};

	// Set of phone models that get camera-mode and center-weighted zone AF set
	private static Set<String> mSamsungS4Models =
			new HashSet<String>() {{
				add("SGH-I337");
				add("SGH-M919");
				add("SCH-I545");
				add("SCH-L720");
				add("SCH-R970");
				add("SCH-R970C");
				add("GT-I9505");
				add("GT-I9508");
				add("SGH-N045");
				add("SC-04E");
			}};

	// Known values of the "ipp" camera parameter
	private static Set<String> mIppHash =
			new HashSet<String>() {{
				add("off");
				add("ldc");
				add("nsf");
				add("ldc-nsf");
			}};

	/**
	 * Takes a camera with passed-in parameters and updates the settings for best Reader use
	 *
	 * @param cameraParams the current camera parameters
	 * @return camera parameters configured to the optimal settings found for the model of the phone
	 *
	 * @see Camera
	 * @see Camera.Parameters
	 * @see #getBestPreviewSize(java.lang.String)
	 */
	public static Camera.Parameters getBestCameraParameters(Camera.Parameters cameraParams)
	{
		Log.d(TAG, "Initial camera parameters");
		outputCameraParameters(cameraParams);

		String strPreviewSizeOptions = cameraParams.get("preview-size-values");
		Point optimalPreviewSize = (strPreviewSizeOptions == null ? null : Reader.getBestPreviewSize(strPreviewSizeOptions));
		// Without a usable size list the camera keeps its preview size.
		if (optimalPreviewSize != null)
			cameraParams.setPreviewSize(optimalPreviewSize.x, optimalPreviewSize.y);

		// Check if this device is a model that has limited AF support (e.g., Galaxy 2)
		boolean hasLimitedAFSupport = false;
		// Substring match, so any model name containing a listed code counts.
		for (String model : mGalaxyS2Models)
			if (Build.MODEL.contains(model)) {
				Log.v(TAG, "Handset model " + Build.MODEL + " has limited AF support, limiting to AUTO setting");
				hasLimitedAFSupport = true;
				break;
			}

		// Later supported modes override earlier ones; continuous modes are skipped on limited AF models
		List<String> focusModes = cameraParams.getSupportedFocusModes();
		Log.d(TAG, "Available focus modes :" + focusModes);
		// Each supported mode overwrites the previous, so the last supported one in this order
		// wins: fixed, auto, continuous video, continuous picture.
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED))
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
		if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		if (!hasLimitedAFSupport)
		{
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		Log.d(TAG, "Selected focus mode: " + cameraParams.getFocusMode());

		// Turn the IPP parameter off if the device offers it
		String currentIPPSetting = cameraParams.get("ipp");
		String strIPPOptions = cameraParams.get("ipp-values");
		// Only acts when the device reports both the current ipp value and its option list.
		if (currentIPPSetting != null && strIPPOptions != null) {
			for (String ippOption : strIPPOptions.split(","))
			{
				// Unknown options are logged and skipped; the loop stops at the first "off".
				if (!mIppHash.contains(ippOption)) {
					Log.i(TAG, "Found IPP but ipp-values contained unknown parameter: " + ippOption);
				}
				else if (ippOption.contentEquals("off"))
				{
					cameraParams.set("ipp", "off");
					Log.i(TAG, "Found IPP, old value: " + currentIPPSetting + " new value: " + cameraParams.get("ipp"));
					break;
				}
			}
		}

		for (String model : mSamsungS4Models) {
			if (Build.MODEL.contains(model)) {
				// get returns null when the key is absent, so an absent key is left alone.
				if (cameraParams.get("camera-mode") != null && !cameraParams.get("camera-mode").isEmpty()) {
					cameraParams.set("camera-mode", "0");
				}

				if (cameraParams.get("selectable-zone-af") != null && !cameraParams.get("selectable-zone-af").isEmpty()) {
					cameraParams.set("selectable-zone-af", "center-weighted");
				}

				break;
			}
		}

		Log.d(TAG, "Optimal camera parameters");
		outputCameraParameters(cameraParams);

		return cameraParams;
	}

	// Logs every parameter that has a "-values" option list, with its current value
	private static void outputCameraParameters(Camera.Parameters camParams)
	{
		String paramStr = camParams.flatten();
		// Matches ";name-values=" entries in the flattened string; the first parameter has no
		// leading semicolon and is never matched.
		Matcher matcher = Pattern.compile(";[[\\w][-]]+-values=").matcher(paramStr);
		while (matcher.find()) {
			String valueStr = matcher.group();
			// Strips the leading semicolon and trailing "=", leaving "name-values".
			valueStr = valueStr.substring(1,valueStr.length() - 1);
			String paramName = valueStr.substring(0, valueStr.indexOf("-values"));
			Log.d(TAG, "    Param: " + paramName + ", Value: " + camParams.get(paramName) + ", Options: " + camParams.get(valueStr));
		}
	}
};
