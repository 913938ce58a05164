package com.pelvalia.util;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates a temporary GL ES 2 context and reads the vendor and renderer strings into a GlInfo.
 *
 * @see GlInfo
 */
class GlInfoLoader implements Runnable {
	
	final GlInfo owner;
	final CountDownLatch latch;
	
	GlInfoLoader(GlInfo glInfo, CountDownLatch latch) {
		this.owner = glInfo;
		this.latch = latch;
	}
	
	@Override
	@SuppressLint("InlinedApi") // 0x3098 == EGL_CONTEXT_CLIENT_VERSION - defined in 17+
	public void run() {
		// The latch is counted down even when EGL fails, so the waiting constructor never hangs.
		try {
			int[] version = new int[2];
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, version);
			EGLConfig config = owner.chooseConfig(egl, display);

			// Requests an ES 2 context; 0x3098 is the client-version attribute named in the
			// annotation.
			int[] attrib_list = {0x3098, 2, EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
			int attribList[] = {
			        EGL10.EGL_WIDTH, 16,
			        EGL10.EGL_HEIGHT, 16,
			        EGL10.EGL_NONE
			};
			// A tiny 16x16 pbuffer is enough, since only glGetString is called.
			EGLSurface surface = egl.eglCreatePbufferSurface(display, config, attribList);
			// glGetString returns null unless a context is current on this thread.
			egl.eglMakeCurrent(display, surface, surface, context);

			owner.glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
			owner.glRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
		
			// The surface and context are destroyed before the latch opens, so only the strings
			// outlive this thread.
			egl.eglDestroySurface(display, surface);		
			egl.eglDestroyContext(display, context);
		} finally {
			// The fields are written before countDown, so the waiting constructor sees them once it
			// resumes.
			latch.countDown();
		}
		// sleep briefly after releasing the waiting thread
		try {
			// The thread keeps running briefly after releasing the waiter.
			Thread.sleep(150);
		}
		catch (InterruptedException e) {
		// don't care, continue!
		}
	}

}
