package com.garrelor.android.momplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.activities.SplashActivity;

/**
 * The start. Robolectric is the app's host here, and this launcher does the host's part and no more: it builds
 * SplashActivity as the launcher icon would, lets its delayed posts run, follows each activity started the way
 * Android would (the next activity gets the started intent; a running singleTask/singleTop one gets it through
 * onNewIntent), prints which screen is shown with its visible texts and saves a PNG of it in target/screens.
 *
 * Run: mvn -q test -Dtest=Start          (add -Doffline=true to start without network)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("offline")) {
			Context app = RuntimeEnvironment.getApplication();
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// The device has a camera facing away from the user, as the scanner needs.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		launch(new Intent(Intent.ACTION_MAIN).setClassName("com.garrelor.android.momplus", SplashActivity.class.getName()));
	}

	/** Starts the activity the intent names and follows what it starts; returns the screens shown, in order. */
	public static List<Activity> launch(Intent first) throws Exception {
		List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
		List<Activity> shown = new ArrayList<Activity>();
		LinkedList<Intent> queue = new LinkedList<Intent>();
		queue.add(first);
		ActivityController<? extends Activity> top = null;
		while (!queue.isEmpty()) {
			Intent intent = queue.removeFirst();
			if (intent.getComponent() == null) {
				System.out.println("Handed on to another app: " + intent);
				continue;
			}
			ActivityController<? extends Activity> controller = find(running, intent);
			if (top != null) top.pause();
			if (controller == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				controller = Robolectric.buildActivity(cls, intent).setup();
				running.add(controller);
			} else if (controller == top) {
				controller.newIntent(intent).resume();
			} else {
				controller.newIntent(intent).restart().resume();
			}
			if (top != null && top != controller) {
				top.stop();
				if (top.get().isFinishing()) {
					top.destroy();
					running.remove(top);
				}
			}
			top = controller;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Activity activity = controller.get();
			shown.add(activity);
			show(activity);
			// Robolectric hands back the newest started intent first; Android starts them in the order they were started.
			LinkedList<Intent> started = new LinkedList<Intent>();
			for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
				started.addFirst(next);
			}
			queue.addAll(started);
		}
		return shown;
	}

	/** The running activity that Android would hand the intent to instead of making a new one. */
	private static ActivityController<? extends Activity> find(List<ActivityController<? extends Activity>> running, Intent intent) throws Exception {
		for (ActivityController<? extends Activity> c : running) {
			Activity a = c.get();
			if (!a.isFinishing() && a.getComponentName().equals(intent.getComponent())) {
				int mode = a.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
				if (mode != ActivityInfo.LAUNCH_MULTIPLE) return c;
			}
		}
		return null;
	}

	/** Prints the screen's name and visible texts (with any dialog and toast) and saves its picture. */
	private static void show(Activity activity) throws Exception {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
		if (ShadowToast.getTextOfLatestToast() != null) texts.add("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + " " + texts);

		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The first frame starts the views' animations (the tab bar fades in); the picture is the frame after them,
		// drawn at its frame time as the view root would set it.
		root.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		bitmap.eraseColor(0);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
