package com.talbemex.reader;

/** 
 * Data structure containing result of the watermark detection.
 * 
 * See the documentation for {@link com.talbemex.reader.Reader Reader}
 *
 * @see Reader#readImageSynchronous(byte[], int, int)
 * @see Payload
 */
public class WatermarkReadResult
{
	/**
	 * Enum indicating the two modes of watermarks, <b>Classic</b> and <b>Chroma</b>
   */
	public enum Genre { Classic, Chroma };
	
	private Payload mPayload;
  private Genre   mWatermarkGenre;
	private boolean mSuccessfulDecode;
	private boolean mReadError;
	private float mScale;
	private float mRotation;
	/**
	 * The stage timings and core time are never assigned in this class, so they stay 0 unless
	 * native code writes the fields directly.
	 */
	private int mFirstStage;
	private int mSecondStage;
	private int mThirdStage;
	private int mTimeSpentInCore;

	
	/**
	 * Constructor method. By default, payload and watermark genre are set to null,
    * watermark found is set to false, and read error is set to false.
	 */
	public WatermarkReadResult () {
    mPayload = null;
    mWatermarkGenre = null;
    mSuccessfulDecode = false;
    mReadError  = false;
  }
	

	/**
	 * Only called from native code; marks the read as failed without touching payload or genre.
	 */
	private void nativeSetError(){ 
		mReadError = true; 
	}
	
	/**
	 * Only called from native code; a watermark's data marks the read as successful.
	 */
	private void nativeSetWatermarkData(int payloadType, long payloadData, int scale, int rotation, boolean chroma)
	{
		mSuccessfulDecode     = true;
		mPayload              = new Payload(payloadType, payloadData);
		// Scale and rotation arrive as integers and are widened to float, so they never carry
		// fractions.
		mScale                = (float)scale;
		mRotation             = (float)rotation;
		// Genre is Chroma only when the native flag is true; any other read is labelled Classic.
		mWatermarkGenre       = chroma ? Genre.Chroma : Genre.Classic;
	}

	/**
	 * Returns true if a watermark was found in the video frame
	 * 
	 * @return <b>true</b> if a watermark was found in the image.
	 */
	public boolean getWatermarkFound() {
		return mSuccessfulDecode;
	}

	/**
	 * Returns the payload of the detected watermark or null if no watermark
	 * was found.
	 * 
	 * @return {@link Payload} Payload of detected watermark; null if watermark was not found
	 * 
	 * @see Payload
	 */
	public Payload getPayload() {
		return mPayload;
	}
	
	/**
	 * Indicates an error occurred in the native library while processing the watermark read request
	 *
	 * @return true if an error occurred when attempting to detect the watermark
	 */
	public boolean readError() {
		return mReadError;
	}

	/**
	 * Returns the first stage timing value
	 *
	 * @return time taken by the first stage
	 */
	public int getFirstStage() {
		return mFirstStage;
	}

	/**
	 * Returns the second stage timing value
	 *
	 * @return time taken by the second stage
	 */
	public int getSecondStage() {
		return mSecondStage;
	}

	/**
	 * Returns the third stage timing value
	 *
	 * @return time taken by the third stage
	 */
	public int getThirdStage() {
		return mThirdStage;
	}

	/**
	 * Time spent in core from start of image to end of image
	 *
	 * @return time taken by core processing
	 */
	public int getTimeSpentInCore() {
		return mTimeSpentInCore;
	}

	/** 
	 * Returns the watermark genre for the detected watermark or null if no watermark 
   * was found. See {@link WatermarkReadResult.Genre Genre}.
   * 
	 * @return The genre of the detected watermark if found; null otherwise.
	 */
	public Genre getWatermarkCategory() {
		return mWatermarkGenre;
	}

	/**
	 * Returns the scale of the detected watermark.
	 * 
	 * @return Scale of detected watermark; 0 if no watermark was found
	 */
	public float getScale() {
		return mScale;
	}
	
	/**
	 * Returns the rotation of the detected watermark.
	 * 
	 * @return Rotation of watermark; 0 if no watermark was found
	 */
	public float getRotation() {
		return mRotation;
	}
};
