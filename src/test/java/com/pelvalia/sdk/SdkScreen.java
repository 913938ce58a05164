package com.pelvalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.Start;
import com.garrelor.android.momplus.activities.SplashActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;
import com.pelvalia.data.message.MessageManager;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.arview.ArFragment;
import com.pelvalia.player.arview.VisionFragment;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.util.AppEnvironment;
import com.pelvalia.util.OrientationSensor;
import com.pelvalia.util.SensorInterpreter;

import de.greenrobot.event.EventBus;
import layerserver.LayerServer;

/**
 * Test helper: the layer server on a copy of the test data, and the app started as its users do,
 * from SplashActivity (which initializes the SDK) to HistoryActivity (which opens the SDK screen),
 * with the device at a given place.
 */
public class SdkScreen {
	public static final String APP = "com.garrelor.android.momplus";
	public final File data;
	public final LayerServer server;
	public List<Activity> shown;
	public LayarSDKFragment fragment;
	/**
	 * One thread, so frames run one at a time and in order, as on a single GL thread; close()
	 * shuts it down.
	 */
	private final ExecutorService gl = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

	public SdkScreen(double lat, double lon) throws Exception {
		// The device's clock shows a date (1 January 2026), as a device's does.
		SystemClock.setCurrentTimeMillis(1767225600000L);
		// The SDK's singletons outlive a test in Robolectric's class loader: each test's app
		// gets its own.
		ReflectionHelpers.setStaticField(AppEnvironment.class, "instance", null);
		// A new bus, so subscribers registered by an earlier test's app never receive this test's
		// events.
		ReflectionHelpers.setStaticField(EventBusProvider.class, "eventBus", new EventBus());
		ReflectionHelpers.setStaticField(LocalyticsHelper.class, "alarmManager", null);
		ReflectionHelpers.setStaticField(MessageManager.class, "lastShown", -1L);
		ReflectionHelpers.setStaticField(OrientationSensor.class, "instance", null);
		// Reset so the smoothed orientation starts from this value, not from where the previous
		// test left it.
		ReflectionHelpers.setStaticField(SensorInterpreter.class, "quatSmoothed", new float[] { 1, 0, 0, 0 });
		// The device: a camera facing away from the user, an accelerometer and a compass.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// The loaders' tasks run at once, their results come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each screen works on its own copy, so save() can rewrite layer files without touching
		// the resources or other tests.
		data = Files.createTempDirectory("layers").toFile();
		Path from = new File("src/test/resources/layerserver").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk gives each directory before its contents, so each directory is created
			// before files are copied into it. The root resolves to data itself, and
			// REPLACE_EXISTING lets it replace the empty temporary directory.
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The fix is given before the app starts, so the app has a place from its first screen on.
		moveTo(lat, lon);
		Start.launch(new Intent(Intent.ACTION_MAIN).setClassName(APP, SplashActivity.class.getName()));
		server = new LayerServer(data).start();
	}

	/** Opens the SDK screen from HistoryActivity's AR view button, as the app does. */
	public SdkScreen open() throws Exception {
		// Start.launch returns the activities it showed; shown keeps them in order, and activity()
		// is the last.
		shown = Start.launch(new Intent().setClassName(APP, HistoryActivity.class.getName()));
		((ViewGroup) shown.get(0).findViewById(com.garrelor.android.momplus.R.id.webHistButton).getParent()).getChildAt(2).performClick();
		// The click only records the intent; launching it appends the SDK activity to shown.
		shown.addAll(Start.launch(shadowOf(shown.get(0)).getNextStartedActivity()));
		fragment = (LayarSDKFragment) activity().getSupportFragmentManager().findFragmentByTag("layar");
		return this;
	}

	/** Opens the layer the link names, with its answers in. */
	public AbstractPoiManager openLayer(String link) {
		fragment.openLayer(android.net.Uri.parse(link));
		// Idle so the layer's loads finish on the main looper before the session is read.
		shadowOf(Looper.getMainLooper()).idle();
		return vision().getSession();
	}

	public FragmentActivity activity() {
		// After open() this is the SDK activity, the last one launched.
		return (FragmentActivity) shown.get(shown.size() - 1);
	}

	public VisionFragment vision() {
		return (VisionFragment) fragment.getChildFragmentManager().findFragmentByTag("vision");
	}

	public ArFragment ar() {
		return (ArFragment) fragment.getChildFragmentManager().findFragmentByTag("ar");
	}

	/**
	 * Draws one frame of the AR view on a thread of its own, as GLSurfaceView's thread does; the
	 * first frame creates the surface, the size of the view, which starts the camera.
	 */
	public void frame() throws Exception {
		final ARRenderer renderer = ReflectionHelpers.getField(ar(), "renderer");
		final View view = ar().getView();
		gl.submit(() -> {
			// A width of 0 means no surface yet: the first call creates it at the view's size, and
			// later calls only draw.
			if (renderer.getWidth() == 0) {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
			}
			renderer.onDrawFrame(null);
			return null;
		}).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The camera hands the AR view a preview frame (a frame has been drawn, so it is open). */
	public void show(byte[] frame) throws Exception {
		Camera camera = ReflectionHelpers.getField(ar().getCameraRenderManager(), "camera");
		// The camera starts previewing after frame() opens it; a preview frame handed over earlier
		// would reach no preview.
		waitFor(() -> shadowOf(camera).isPreviewing());
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device held upright, its camera looking towards the heading (degrees from true north). */
	public void face(double heading) throws Exception {
		OrientationSensor orientation = OrientationSensor.getInstance(RuntimeEnvironment.getApplication());
		// Events sent before the sensor handler exists would not reach the orientation sensor.
		waitFor(() -> ReflectionHelpers.getField(orientation, "sensorHandler") != null);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Location here = locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The declination turns the true heading into a magnetic one: heading 90 with a
		// declination of 2 gives 88 degrees magnetic.
		double magnetic = Math.toRadians(heading - new GeomagneticField((float) here.getLatitude(), (float) here.getLongitude(),
				0, ShadowSystem.currentTimeMillis()).getDeclination());
		float s = (float) Math.sin(magnetic), c = (float) Math.cos(magnetic);
		// Twenty readings of each sensor, so the smoothing settles on the heading; each pair
		// shares a timestamp.
		for (int i = 0; i < 20; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { 0, 9.81f, 0 }).setTimestamp(i).build());
			// the field points to magnetic north and down: seen from the device, -20 sin, -40, -20 cos
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
					.setValues(new float[] { -20 * s, -40, -20 * c }).setTimestamp(i).build());
		}
		Handler handler = ReflectionHelpers.getField(orientation, "sensorHandler");
		// Runs the sensor handler's looper, so the readings are taken in before this returns.
		shadowOf(handler.getLooper()).idle();
	}

	public static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** A GPS fix at the place. */
	public static void moveTo(double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setAccuracy(5);
		// A fix carries a time as a real one does; the time comes from the clock the constructor
		// set.
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public JSONObject layerFile(String name) throws Exception {
		// Layer files live under layers/<name>.json in the copy, which is what the server serves.
		return new JSONObject(new String(Files.readAllBytes(new File(data, "layers/" + name + ".json").toPath()), "UTF-8"));
	}

	public void save(String name, JSONObject layerFile) throws Exception {
		Files.write(new File(data, "layers/" + name + ".json").toPath(), layerFile.toString().getBytes("UTF-8"));
	}

	/** Runs the main looper until the condition holds (the network runs on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of 10 ms, about 5 seconds. On timeout this returns without failing,
		// and the caller's assertion reports it.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the time pass on the main looper. */
	public void idle(long millis) {
		// Advances the looper's clock, running the delayed messages that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public void close() {
		// Every test must call this, in @After or in a finally block, or the GL thread and the
		// server keep running.
		gl.shutdown();
		server.stop();
	}
}
