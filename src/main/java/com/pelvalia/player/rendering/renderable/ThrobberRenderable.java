/*
 * Java handle to a native spinner object. The constructor decodes a drawable resource, wraps it as
 * a texture through RenderableManager.wrapBitmap with the extra true flag, and passes it to native
 * alloc with a screen fraction. The two-argument constructor uses the spinner drawable at fraction
 * 1. Touch is never handled, and the native object is freed in finalize.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.RenderableManager;

public class ThrobberRenderable implements TouchHandler {

	private long ptr;

	public ThrobberRenderable(Context context, int drawableId, float screenFraction,
			GenericShaderManager shaderManager) {
		Resources res = context.getResources();
		// No Java field keeps the wrapped texture; it is only passed to alloc.
		ptr = alloc(
			RenderableManager.wrapBitmap(BitmapFactory.decodeResource(res, drawableId), shaderManager, true),
			screenFraction);
	}

	private native long alloc(TouchHandler texture, float screenFraction);

	public ThrobberRenderable(Context context, GenericShaderManager shaderManager) {
		this(context, R.drawable.layar_spinner, 1f, shaderManager);
	}

	@Override
	protected void finalize() {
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

	@Override
	public boolean isTouchSupported() {
		return false;
	}

}
