package com.pelvalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.garrelor.android.momplus.Start;
import com.garrelor.android.momplus.activities.SplashActivity;
import com.garrelor.android.momplus.activities.lists.HistoryActivity;
import com.pelvalia.data.message.MessageManager;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.arview.VisionFragment;
import com.pelvalia.poi.AbstractPoiManager;
import com.pelvalia.util.AppEnvironment;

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

	public SdkScreen(double lat, double lon) throws Exception {
		// The SDK's singletons outlive a test in Robolectric's class loader: each test's app
		// gets its own.
		ReflectionHelpers.setStaticField(AppEnvironment.class, "instance", null);
		ReflectionHelpers.setStaticField(EventBusProvider.class, "eventBus", new EventBus());
		ReflectionHelpers.setStaticField(LocalyticsHelper.class, "alarmManager", null);
		ReflectionHelpers.setStaticField(MessageManager.class, "lastShown", -1L);
		// The loaders' tasks run at once, their results come through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		data = Files.createTempDirectory("layers").toFile();
		Path from = new File("src/test/resources/layerserver").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		moveTo(lat, lon);
		Start.launch(new Intent(Intent.ACTION_MAIN).setClassName(APP, SplashActivity.class.getName()));
		server = new LayerServer(data).start();
	}

	/** Opens the SDK screen from HistoryActivity, as the app does. */
	public SdkScreen open() throws Exception {
		shown = Start.launch(new Intent().setClassName(APP, HistoryActivity.class.getName()));
		fragment = (LayarSDKFragment) activity().getSupportFragmentManager().findFragmentByTag("layar");
		return this;
	}

	/** Opens the layer the link names, with its answers in. */
	public AbstractPoiManager openLayer(String link) {
		fragment.openLayer(android.net.Uri.parse(link));
		shadowOf(Looper.getMainLooper()).idle();
		return vision().getSession();
	}

	public FragmentActivity activity() {
		return (FragmentActivity) shown.get(shown.size() - 1);
	}

	public VisionFragment vision() {
		return (VisionFragment) fragment.getChildFragmentManager().findFragmentByTag("vision");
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
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public JSONObject layerFile(String name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(data, "layers/" + name + ".json").toPath()), "UTF-8"));
	}

	public void save(String name, JSONObject layerFile) throws Exception {
		Files.write(new File(data, "layers/" + name + ".json").toPath(), layerFile.toString().getBytes("UTF-8"));
	}

	/** Runs the main looper until the condition holds (the network runs on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void close() {
		server.stop();
	}
}
