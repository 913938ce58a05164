/*
 * Shows a web page as a renderable in the scene. createView builds a WebView sized from the POI's
 * viewport and starts an HtmlLoadTask, which fetches the POI's URL in the background and loads the
 * result into that WebView. PageWebViewClient sets pageLoaded when the page finishes, and
 * preRender declines to draw until then. Touches that hit the renderable are remapped to WebView
 * pixels and fed to the WebView. destroy hands the WebView and task teardown to the UI handler.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.POI;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.events.HtmlInteractionEvent;
import com.pelvalia.util.AsyncTaskRunner;

public class WebRenderable extends ViewRenderable
{
	static final String TAG = WebRenderable.class.getSimpleName();

	WebView webView;
	/**
	 * Written by PageWebViewClient.onPageFinished and read by preRender; volatile so that write is
	 * seen by whichever thread renders.
	 */
	volatile boolean pageLoaded;
	/**
	 * Set when the load starts; HtmlLoadTask.display clears it after showing the HTML or after a
	 * failed fetch, so destroy only cancels a task still in flight.
	 */
	HtmlLoadTask loadTask;

	/**
	 * Makes the HtmlInteractionEvent post at most once per renderable, on the first touch the
	 * WebView accepts.
	 */
	private boolean eventSent;
	private float aspectRatio;
	private POI poi;
	private POI.Viewport viewport;
	private WebViewClient webViewClient = new PageWebViewClient(this);

	public WebRenderable(Context context, Handler uiHandler, POI poi,
			GenericShaderManager shaderManager, TouchHandler parentRenderable)
	{
		// The size comes from the static helpers because instance fields cannot be used before
		// super() returns.
		super(context, uiHandler, getWidth(poi), getHeight(poi),
				shaderManager, parentRenderable);

		Log.d(TAG, "WebkitRenderable constructor");
		this.poi = poi;
		viewport = poi.poiObject.viewport;
		// With no viewport this is 512 / 512 = 1.0; a 1024x512 viewport gives 2.0.
		aspectRatio = (float) getWidth(poi) / getHeight(poi);
		initializeView();
	}

	public static int getWidth(POI poi)
	{
		if (poi.poiObject.viewport != null)
		{
			return(poi.poiObject.viewport.width);
		}
		else
		{
			return(512);
		}
	}

	public static int getHeight(POI poi)
	{
		if (poi.poiObject.viewport != null)
		{
			return(poi.poiObject.viewport.height);
		}
		else
		{
			return(512);
		}
	}

	@Override
	protected View createView(Context context)
	{
		Log.d(TAG, "createView");

		webView = new WebView(context);

		// Set webView size
		webView.layout(0, 0, getWidth(poi), getHeight(poi));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// We want to support geolocation
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(
				context.getCacheDir().getAbsolutePath());
		// Turn off scroll bars if nescessary
		if ((viewport == null) || !viewport.scrollable)
		{
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
		}
		// Zoom if nescessary
		if (viewport != null)
		{
			webView.getSettings().setSupportZoom(viewport.scalable);
		}
		// Fully transparent ARGB, so only the page content shows over the scene.
		webView.setBackgroundColor(0x00000000);
		webView.setDrawingCacheEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new GeolocationChromeClient(this));
		loadTask = new HtmlLoadTask(this);
		AsyncTaskRunner.execute(loadTask, new String[] { poi.poiObject.url });

		return(webView);
	}

	@Override
	public boolean handleTouch(MotionEvent event, PickResult pickResult)
	{
		boolean retVal = false;

		Log.d(TAG, "handleTouch: " + pickResult.touchX + ", "
				+ pickResult.touchY);
		// Only single-pointer events are forwarded; multi-touch events return false.
		if (event.getPointerCount() <= 1)
		{
			MotionEvent fallbackObtainedEvent = MotionEvent.obtain(event);

			if (fallbackObtainedEvent != null)
			{
				// x is divided by aspectRatio and shifted by 0.5, and y is flipped around 0.5.
				// With aspectRatio 1.0 and pixelWidth and pixelHeight of 512, touchX 0 and touchY
				// 0.25 land at pixel (256, 128).
				fallbackObtainedEvent.setLocation((pickResult.touchX
						/ aspectRatio + 0.5f)
						* pixelWidth, (0.5f - pickResult.touchY)
						* pixelHeight);

				boolean isTouched = webView
						.onTouchEvent(fallbackObtainedEvent);
				if (isTouched)
				{
					if (!eventSent)
					{
						EventBusProvider.getEventBus().post(new HtmlInteractionEvent(poi));
						eventSent = true;
					}
					fallbackObtainedEvent.recycle();
					retVal = true;
				}
				else
				{
					fallbackObtainedEvent.recycle();
				}
			}
		}
		return(retVal);
	}

	@Override
	public boolean isTouchSupported()
	{
		if ((viewport != null) && viewport.interactive)
		{
			return(true);
		}
		else
		{
			return(false);
		}
	}

	@Override
	public void destroy()
	{
		// The page's task and the WebView with its scripts go with the renderable, on the thread
		// that made them (a node may be destroyed on the render thread).
		uiHandler.post(new Runnable()
		{
			public void run()
			{
				if (loadTask != null)
				{
					loadTask.cancel(true);
				}
				if (webView != null)
				{
					webView.destroy();
				}
			}
		});
		// This runs at once on the calling thread, while the posted cleanup runs later on the
		// handler's thread.
		super.destroy();
	}

	@Override
	protected boolean preRender()
	{
		// Nothing is drawn until the page has finished loading at least once.
		if (pageLoaded == false)
		{
			return(false);
		}

		return(super.preRender());
	}

}
