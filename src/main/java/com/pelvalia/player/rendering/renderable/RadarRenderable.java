/*
 * Java handle to a native radar object kept in ptr. The constructor decodes three drawables and
 * passes them to alloc along with the shader manager. The alloc parameter names call them the
 * radar, the marker and the focused marker. Each public setter forwards its arguments and ptr to a
 * matching native method. Points are added or moved by string id, removed by the same id and
 * focused by it, while the device position and rotation matrix are pushed separately. handleTouch
 * and isTouchSupported always return false. The native object is freed in finalize, so its
 * lifetime follows garbage collection.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.MotionEvent;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.player.R;

public class RadarRenderable implements TouchHandler {

	private static final String TAG = RadarRenderable.class.getSimpleName();
	private long ptr;

	public RadarRenderable(Context context, GenericShaderManager shaderManager) {
		// All three bitmaps are decoded synchronously on the calling thread, and no Java field
		// keeps them.
		ptr = alloc(BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_radar),
			BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_spot),
			BitmapFactory.decodeResource(context.getResources(), R.drawable.layar_spot_focus), shaderManager);
	}

	private native long alloc(Bitmap radar, Bitmap marker, Bitmap focused,
		GenericShaderManager shaderManager);

	@Override
	protected void finalize() {
		// Runs only when the collector finalizes this object, so the native memory lives on for as
		// long as the Java object is reachable.
		delete(ptr);
	}

	private native void delete(long ptr);

	@Override
	public void reset() {
		reset(ptr);
	}

	private native void reset(long ptr);

	@Override
	public boolean handleTouch(MotionEvent event, PickResult result) {
		return false;
	}

	public void setPointSize(float pointSize) {
		setPointSize(ptr, pointSize);
	}

	private native void setPointSize(long ptr, float pointSize);

	public void setSize(float width, float height) {
		setSize(ptr, width, height);
	}

	private native void setSize(long ptr, float width, float height);

	public void setDeviceLocation(Location location) {
		// Only latitude and longitude reach native code; the Location's altitude, bearing and
		// accuracy are dropped.
		setDeviceLocation(ptr, location.getLatitude(), location.getLongitude());
	}

	private native void setDeviceLocation(long ptr, double latitude, double longitude);

	public void removeRadarPoint(String id) {
		removeRadarPoint(ptr, id);
	}

	private native void removeRadarPoint(long ptr, String id);

	/**
	 * Points are keyed by id, which is the same id that removeRadarPoint and setFocusedPoint
	 * use.
	 */
	public void setPointLocation(String id, Location location) {
		setPointLocation(ptr, id, location.getLatitude(), location.getLongitude());
	}

	private native void setPointLocation(long ptr, String id, double latitude, double longitude);

	public void setShowFocusedPoint(boolean show) {
		setShowFocusedPoint(ptr, show);
	}

	private native void setShowFocusedPoint(long ptr, boolean show);

	public void setDeviceRotationMatrix(float[] matrix) {
		setDeviceRotationMatrix(ptr, matrix);
	}

	private native void setDeviceRotationMatrix(long ptr, float[] matrix);

	public void setFocusedPoint(String id) {
		setFocusedPoint(ptr, id);
	}

	private native void setFocusedPoint(long ptr, String id);

	@Override
	public boolean isTouchSupported() {
		return false;
	}
}
