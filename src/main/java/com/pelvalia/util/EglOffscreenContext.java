/*
 * Sets up an offscreen GL ES 2 render target. The constructor initializes the default EGL display,
 * picks a config, and asks the supplied factory for a context. It then creates a pbuffer surface
 * of the given size and makes the surface and context current on the calling thread. destroy hands
 * the context back to that same factory.
 */
package com.pelvalia.util;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Helper for creating a new offscreen (pbuffer) EGL context.
 */
public class EglOffscreenContext {
	
	private GLSurfaceView.EGLContextFactory contextFactory;
	private EGL10 egl;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;

	public EglOffscreenContext(GLSurfaceView.EGLContextFactory contextFactory, int width, int height) {
		// initialize EGL
		int[] version = new int[2];
		int attribList[] = {
		        EGL10.EGL_WIDTH, width,
		        EGL10.EGL_HEIGHT, height,
		        EGL10.EGL_NONE
		};

		this.contextFactory = contextFactory;
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		egl.eglInitialize(display, version);
		config = chooseConfig();
		context = contextFactory.createContext(egl, display, config);
		surface = egl.eglCreatePbufferSurface(display, config, attribList);
		egl.eglMakeCurrent(display, surface, surface, context);
	}

	@SuppressLint("InlinedApi") // 4 = EGL_OPENGL_ES2_BIT
	private EGLConfig chooseConfig() {
		// Asks for configs whose renderable type includes the ES 2 bit (4). The first call only
		// counts matches into s, the second fills an array of that size, and the first match is
		// used.
		int[] attribs = { EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE };
		int[] s = new int[1];
		egl.eglChooseConfig(display, attribs, null, 0, s);
		int num = s[0];
		EGLConfig cfgs[] = new EGLConfig[num];
		egl.eglChooseConfig(display, attribs, cfgs, num, s);
		return cfgs[0];
	}

	public void destroy() {
		contextFactory.destroyContext(egl, display, context);
	}
}
