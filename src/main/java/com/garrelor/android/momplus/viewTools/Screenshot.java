package com.garrelor.android.momplus.viewTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrelor.android.momplus.DorromexApplication;
import com.garrelor.android.momplus.R;
import com.garrelor.android.momplus.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output a bitmap to a file
 */
public class Screenshot
{
	String fileName = null;
	Bitmap bitmap = null;
	View view = null;
	private static final float RATIO = 4f/3;
	private static final byte TO_SCREEN_SCALE = 4;
	/**
	 * Read from resources once, then cached for the life of the process.
	 */
	private static Boolean enabled = null;

	/**
	 * @param fileName name of the file
	 */
	public Screenshot(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * @param fileName name of the file
	 * @param bitmap Bitmap to store; it is cropped to the ratio and scaled before saving
	 */
	public Screenshot(String fileName, Bitmap bitmap)
	{
		this.bitmap = bitmap;
		this.fileName = fileName;
	}

	/**
	 * @param fileName name of the file
	 * @param view View to screenshot
	 */
	public Screenshot(String fileName, View view)
	{
		this.view = view;
		this.fileName = fileName;
	}

	public static final boolean enabled(Context c)
	{
		if(enabled == null)
			enabled =  Boolean.parseBoolean(c.getString(R.string.show_screenshots));
		return enabled;
	}

	public void save(final Context c)
	{
		// Nothing happens if the file already exists, so an existing screenshot is never
		// regenerated here.
		final File f = new File(getPath(c));
		if(!f.exists())
		{
			//save
			if(bitmap != null)
			{
				//save bitmap directly
				(new Thread(){
					public void run()
					{
						// Crops from the top-left to a 4:3 strip of the full width. For example, a
						// width of 1200 gives a height of 900; a bitmap that is not that high keeps its height.
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), Math.min(bitmap.getHeight(), (int)(bitmap.getWidth()/RATIO)));
						// Target width is a quarter of the screen width. For example, screen 720
						// gives 180, ratio 1200/180 ≈ 6.67, and the result is 180 x 135.
						int scaleWidthTo = DorromexApplication.screenWidth / TO_SCREEN_SCALE;
						float ratio = (float)bitmap.getWidth()/scaleWidthTo;
						int height = (int)(bitmap.getHeight() / ratio);
						int width = (int)(bitmap.getWidth() / ratio);
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
						saveFinalBitmap(c);
					}
				}).start();


			}
			else //(view)
			{
				// view needs to be processed
				(new Thread(){
					public void run()
					{
						//wait for the view to draw
						Utils.sleep(200);

						final int w = view.getWidth();
						// A width of 0 means the view is not laid out yet. In that case nothing is
						// saved and no retry is made.
						if(w != 0)
						{
							bitmap = Bitmap.createBitmap(w, (int)(w /RATIO), Bitmap.Config.RGB_565);
							final Canvas canvas = new Canvas(bitmap);
							view.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Drawing must happen on the UI thread, hence the post.
									view.draw(canvas);
									// Re-enters save with the bitmap now set, so the
									// crop-and-scale branch runs next.
									save(c);
								}
							});
						}
					}
				}).start();
			}
		}

	}

	private void saveFinalBitmap(Context c)
	{
		File f = new File(getPath(c));
		OutputStream os = null;
		try
		{
			// Clears any file written between the existence check and now before writing the JPEG
			// at quality 80.
			if(f.exists())
				f.delete();

			os = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
		}
		catch(Exception e)
		{
			System.out.println("Could not save screenshot.");
		}
		finally
		{
			if(os != null)
			{
				try
				{
					os.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public String getPath(Context c)
	{
		File file = c.getExternalFilesDir(null);
		// Returns "" when external storage is unavailable.
		return ( file == null) ? "" : file.getAbsolutePath() + "/" + fileName;
	}
}
