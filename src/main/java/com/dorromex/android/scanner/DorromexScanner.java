/*
 * Keeps one static scanner instance that launches the capture activity, takes scan results through
 * static callbacks and passes them to a single registered listener. getInstance stores the
 * resolver credentials and the listener. start builds and keeps the capture intent and the
 * application context. notifyScanCompleted and doneResolving later send results to scanComplete
 * and scanResolved. These static callbacks read the shared instance and context, so getInstance
 * and start must have run first. setCloseOnScan and restart let the same capture intent be
 * launched again for repeated scans.
 */
package com.dorromex.android.scanner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.Toast;

import com.gzscanner.client.android.CaptureActivity;
import com.dorromex.android.utils.ResolverCallback;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DorromexScanner {
	
	/**
	 * DMResolver reads these three fields when its resolver service connects, so they must be set
	 * before a Talbemex code is resolved.
	 */
	static public String Digmiarc_Username = null;
	static public String Digmiarc_Password = null;
	static public String Microsoft_API_Key = null;
	/**
	 * Changed only through setCloseOnScan; restart throws while this is true.
	 */
	static public boolean Close_On_Scan = true;
	/**
	 * Cached result of checkForProperCamera; null means the camera has not been probed yet, so the
	 * probe runs at most once per process.
	 */
	private static Boolean hasRearCamera = null;
	
	public interface ActionCodeListener {
		void codeRecognized ();
		// First callback called when scan is complete
		void scanComplete( ActionCode code );
		// Second callback called once the scan has been resolved
		void scanResolved ( ActionCode code, String title, String actionUrl );
	}
	
	private ActionCodeListener scanListener;
	// Shared instance so that the scanner can be restarted for multiple scans
	private static DorromexScanner instance = null;
	private Intent captureIntent = null;
	/**
	 * Set at the end of start; notifyScanCompleted and vibrateAndToast use it for the toasts, the
	 * assets and the vibrator service.
	 */
	private static Context applicationContext = null;
	
	protected static DorromexScanner getInstance () {
		return instance;
	}
	
	
	/**
	 * Overwrites the three credential fields on every call, even when the instance already exists,
	 * then installs the given listener on the shared instance.
	 */
	public static DorromexScanner getInstance ( ActionCodeListener listener, String digmiarcUsername, String talbemexPassword, String microsoftKey, Context applicationContext ) {
		Digmiarc_Password = talbemexPassword;
		Digmiarc_Username = digmiarcUsername;
		Microsoft_API_Key = microsoftKey;
		if ( instance == null ) {
			instance = new DorromexScanner ();
		}
		if ( listener != instance.getListener() ) {
			instance.setListener ( listener );
		}
		return instance;
	}

	/**
	 * Turning reuse on (closeOnScan false) first checks the manifest entry for CaptureActivity and
	 * throws unless its launchMode is singleInstance; turning it off needs no check. If the
	 * package info can't be read, the check is skipped, and the flag is written only when the
	 * value changes.
	 */
	public static void setCloseOnScan(Context context, boolean closeOnScan) {
		if ( closeOnScan != Close_On_Scan ) {
			if ( closeOnScan == false ) {
				PackageInfo pi = null;
				try {
					pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if ( pi != null ) {
					  ActivityInfo [] activities = pi.activities;
					  for ( ActivityInfo ai : activities ) {
						  // Matches on the fully qualified class name; if no activity matches, the
						  // loop ends with no check and the flag is still changed.
						  if ( ai.name.equals(CaptureActivity.class.getName())) {
							  if ( ai.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE ) {
								  throw new IllegalArgumentException ( "For a reusable scanner (closeOnScan=false), CaptureActivity must have a " +
								  		"launchMode of singleInstance.");
							  }
							  break;
						  }
					  }
				}
			}
			Close_On_Scan = closeOnScan;
		}
	}

	public void restart ( Context context ) {
		if ( Close_On_Scan == true ) {
			throw new IllegalArgumentException ( "DorromexScanner.restart() should only be called when the " +
					"scanner is configured to stay open after scans [see setCloseOnScan()]" );
		}
		if ( captureIntent == null ) {
			throw new NullPointerException ( "NULL intent. Verify that DorromexScanner.start() has " +
					"been called before DorromexScanner.restart()");
		}
		// Relaunches the intent built by the last start call, so the scan-type extras stay the
		// same.
		context.startActivity ( captureIntent );
	}
	
	// Called when a scan has been detected; hands an ActionCode to the current listener,
	// or shows an error toast if there is no listener.
	public static void notifyScanCompleted(String type, String title, String id, String err, ResolverCallback callback) {
		
		ActionCode ac = null;
		
		if (instance != null && instance.getListener() != null) {
			// An error message takes precedence over the id: the code becomes an ErrorActionCode,
			// and the title, id and callback are dropped.
			if ( err != null ) {
				ac = ActionCode.Builder.getErrorActionCode(type, err);
			}
			else {
				ac = ActionCode.Builder.create(type, id, title, callback);
			}
	
			// The recognition feedback runs first, so the listener gets codeRecognized before
			// scanComplete.
			getInstance().vibrateAndToast(type);
			getInstance().getListener().scanComplete(ac);
		}
		else {
			// With no listener the scan result is discarded; the toast appears only once start has
			// stored a context.
			if ( applicationContext != null ) {
				Toast.makeText ( applicationContext, "Sorry, there has been an error. Please try again." , Toast.LENGTH_LONG ).show();

			}
		}
	}

	public void vibrateAndToast(String type) {
		getListener().codeRecognized();
		
		// The Talbemex image is used only for that exact type. Any asset or decode failure is
		// logged and skipped, after the vibration has run.
		String img =  "images/zxing.png";
		if(type.equals(ActionCode.TYPE_TALBEMEX) ) {
			img = "images/talbemex.png";    		
		}

		Vibrator vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 ms before the image toast, so the vibration still happens if loading
		// the asset fails.
		vibrator.vibrate(200);
		
		try {
			InputStream ims = applicationContext.getAssets().open(img);
			Bitmap bm = BitmapFactory.decodeStream(ims);
			ImageView imgView = new ImageView(applicationContext);
			imgView.setImageBitmap(bm);
			Toast toastView = new Toast(applicationContext);
			toastView.setView(imgView);
			toastView.setDuration(Toast.LENGTH_LONG);
			toastView.show();
		}
		catch (Exception e) {
			System.out.println("Exception vibrating and showing Toast! " + e);
		}
	}

	public void start(Context context ) {
		start ( context, true, true, true );
	}
	
	
	/**
	 * Each flag becomes a boolean extra on the intent; FLAG_ACTIVITY_NO_ANIMATION suppresses the
	 * transition into the capture screen.
	 */
	public void start(Context context, boolean generic1D, boolean generic2D,boolean talbemex ) {		

		captureIntent = new Intent(context, CaptureActivity.class);
		captureIntent.putExtra("ScanBarcodes", generic1D );
		captureIntent.putExtra("ScanQR", generic2D );
		captureIntent.putExtra("ScanTalbemex", talbemex );
		captureIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(captureIntent);

		// Stored after startActivity returns; results arrive later through notifyScanCompleted,
		// which reads this context.
		applicationContext = context.getApplicationContext();
	}
	
	private void setListener(ActionCodeListener listener) {
		this.scanListener = listener;
	}
	
	private ActionCodeListener getListener () {
		return this.scanListener;
	}
	
	public static ActionCodeListener getCurrentListener () {
		return instance!=null ? instance.getListener() : null;
	}


	public static boolean checkForProperCamera(Context ctx) {
		// Only the first call probes the hardware; later calls return the cached answer even when
		// a different context is passed.
		if ( hasRearCamera == null ) {
			hasRearCamera = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		   if ( hasRearCamera ) {
				   // Check to see if there is more than one camera
					try {
						  // Looked up by reflection, so a device without Camera.getNumberOfCameras
						  // throws here and ends in the catch below.
						  Method m = Camera.class.getDeclaredMethod(
						    "getNumberOfCameras");
						   int numberOfCameras = (Integer) m.invoke(null, (Object[]) null);
						   // Zero cameras gives false. Two or more keep true without checking
						   // which way they face. Exactly one must face the back, so a single
						   // front camera gives false.
						   if ( numberOfCameras < 1 ) {
							   hasRearCamera = false;
						   }
						   else if ( numberOfCameras == 1 ) {
							   // If there is only one camera, make sure it is support facing away from the user
							   Class<?> ci = Class.forName("android.hardware.Camera$CameraInfo");
							   // getCameraInfo fills a fresh CameraInfo with the camera's facing.
							   Object info = ci.newInstance();
							   Camera.class.getMethod("getCameraInfo", int.class, ci).invoke(null, 0, info);
							   
							   Field f = info.getClass().getField("facing");
							   hasRearCamera = ( f.getInt(info) == Camera.CameraInfo.CAMERA_FACING_BACK );
						   }
					} catch (Exception e) {
						// Always return true if we can't programatically determine if there are multiple cameras
						e.printStackTrace();
					} 
		   }
		}
		return hasRearCamera;
	}


	/**
	 * Builds a fresh code from the type and id through the Builder, so no title or resolver
	 * callback is attached to it.
	 */
	public static void doneResolving(String type, String id, String title, String actionUrl) {
		doneResolving ( ActionCode.Builder.create(type, id), title, actionUrl );
	}
	/**
	 * Needs the shared instance and its listener. Each ActionCode's resolve path calls this,
	 * including the Talbemex resolver once its network lookup ends.
	 */
	public static void doneResolving(ActionCode ac, String title, String actionUrl) {
		getInstance().getListener().scanResolved(ac, title, actionUrl);
		
	}
}
