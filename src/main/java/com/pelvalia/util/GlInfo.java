package com.pelvalia.util;

import android.annotation.SuppressLint;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Queries the GL vendor and renderer strings on a separate thread and waits for the result.
 *
 */
public class GlInfo {

	String glVendor;
	String glRenderer;
	
	public GlInfo() {
		final CountDownLatch latch = new CountDownLatch(1);
		// The GL query runs on a fresh thread, and the constructor blocks until it reports.
		new Thread(new GlInfoLoader(this, latch)).start();
		try {
			latch.await();
		}
		catch (InterruptedException e) {
			// ignored, continue without waiting further
		}
	}
	
	@SuppressLint("InlinedApi") // 4 = EGL_OPENGL_ES2_BIT
	final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// Same ES 2.0 config query as in EglOffscreenContext; the first match is used.
		int[] attribs = { EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE };
		int[] s = new int[1];
		egl.eglChooseConfig(display, attribs, null, 0, s);
		int num = s[0];
		EGLConfig cfgs[] = new EGLConfig[num];
		egl.eglChooseConfig(display, attribs, cfgs, num, s);
		return cfgs[0];
	}

	public String getRenderer() {
		// Null if the loader had not finished when the constructor returned.
		return glRenderer;
	}
}
