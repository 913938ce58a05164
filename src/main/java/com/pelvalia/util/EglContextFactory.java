package com.pelvalia.util;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Return EGL contexts that share objects.
 * 
 * Make sure that all contexts created by this factory are sharing contexts.
 */
public class EglContextFactory implements GLSurfaceView.EGLContextFactory {

    private static final String tag = EglContextFactory.class.getSimpleName();
    private EGLContext sharedContext;
    private final List<EGLContext> contexts = new ArrayList<EGLContext>();

    @Override
    public synchronized EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        // Each new context shares objects with the most recently created live context.
        Log.d(tag, "createContext: sharedContexgt = " + sharedContext);

        int[] attrs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        EGLContext context = egl.eglCreateContext(display, eglConfig,
                sharedContext != null ? sharedContext : EGL10.EGL_NO_CONTEXT, attrs);
        // Each new context becomes the share partner for the next one.
        sharedContext = context;
        contexts.add(context);
        return context;
    }

    @Override
    public synchronized void destroyContext(EGL10 egl, EGLDisplay display,
            EGLContext context) {
        Log.d(tag, "destroyContext");
        if (!egl.eglDestroyContext(display, context)) {
            Log.e(tag, "display: " + display + " context: " + context);
        }

        contexts.remove(context);
        // The next context shares with the newest one still alive; once every context is
        // destroyed, it starts a fresh sharing group instead of referencing a dead context.
        if (context == sharedContext) {
            sharedContext = contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
        }
    }
}
