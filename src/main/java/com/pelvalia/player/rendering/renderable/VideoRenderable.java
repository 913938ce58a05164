/*
 * Plays a video from a URL inside the rendered scene. A MediaPlayer decodes into a SurfaceTexture
 * that is created lazily in preRender. Each later preRender latches the newest frame, reads its
 * transform matrix and sends both to the native object, along with a fading fullscreen-button
 * opacity. MediaPlayer callbacks and the prepared, playing, finished and playerFailed flags drive
 * the STATE_* codes sent to native setState. A tap, meaning a touch without a drag, restarts,
 * plays or opens VideoActivity at the current position, posting VideoStateEvent or VideoPlayEvent
 * on the event bus. On old platform versions or quirk-flagged devices no player exists, the state
 * is STATE_NON_AR and every tap goes fullscreen.
 */
package com.pelvalia.player.rendering.renderable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.pelvalia.VideoActivity;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.TouchHandler;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.data.POI;
import com.pelvalia.player.EventBusProvider;
import com.pelvalia.player.R;
import com.pelvalia.player.events.VideoPlayEvent;
import com.pelvalia.player.events.VideoStateEvent;
import com.pelvalia.player.rendering.ManagedRenderable;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.rendering.RenderableTarget;
import com.pelvalia.util.DeviceQuirks;

import java.io.IOException;

public class VideoRenderable implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, ManagedRenderable, RenderableTarget {

	private static final String TAG = VideoRenderable.class.getSimpleName();

	/**
	 * Codes sent to native setState as playback moves between initializing, buffering, playing,
	 * finished, failed and non-AR.
	 */
	public static final int STATE_INITIALIZING = 0;
	public static final int STATE_BUFFERING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_FINISHED = 4;
	public static final int STATE_FAILED = 5;
	public static final int STATE_NON_AR = 6;
	/**
	 * The only slot index setRenderable acts on; it installs a preview renderable.
	 */
	public static final int RENDERABLE_PREVIEW = 1;

	/**
	 * Button timing in milliseconds: wait BUTTON_DELAY, fade in over BUTTON_FADE, stay for
	 * BUTTON_LENGTH, then fade out over BUTTON_FADE.
	 */
	private static final int BUTTON_LENGTH = 3000;
	private static final int BUTTON_FADE = 200;
	private static final int BUTTON_DELAY = 2000;

	/**
	 * Created on the first preRender and set to null by reset, so the next preRender builds a
	 * fresh GL texture and Surface.
	 */
	private SurfaceTexture texture;
	private int textureId;
	private boolean prepared;
	private boolean visible;
	private boolean playing;
	private boolean finished;
	private boolean buffering;
	private boolean playerFailed;
	/**
	 * Set when going fullscreen with a live player, so the next play posts VideoStateEvent with
	 * true exactly once.
	 */
	private boolean wasFullScreen;

	private MediaPlayer mediaPlayer;
	private float[] textureMatrix = new float[16];
	private long ptr;

	private POI poi;
	private Context context;
	/**
	 * Limits VideoPlayEvent(true) to one post per playthrough; restart clears it.
	 */
	private boolean playReported = false;

	private boolean resetFullScreenButton = false;
	/**
	 * Start time of the button fade in wall-clock milliseconds. Left at 0, the elapsed time is
	 * huge and the opacity stays 0 until visibilityChanged requests a reset.
	 */
	private long playTimer = 0;

	private float touchX;
	private float touchY;
	private boolean dragging;
	private String url;

	@SuppressLint("NewApi")
	public VideoRenderable(Context context, POI poi, String url, GenericShaderManager shaderManager) {
		ptr = alloc(shaderManager);
		this.context = context;
		this.poi = poi;
		this.url = url;

		// prepareAsync returns at once and onPrepared arrives later. An IOException is only
		// logged, so prepared stays false and preRender keeps sending STATE_INITIALIZING.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& !DeviceQuirks.isOrangeAz210OrBlackBerry) {
			setState(ptr, STATE_INITIALIZING);
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnInfoListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				Log.e(TAG, "Failed to load video", e);
			}
		} else {
			setState(ptr, STATE_NON_AR);
		}

		TouchHandler playButton = RenderableManager.wrapBitmap(BitmapFactory.decodeResource(
			context.getResources(), R.drawable.layar_video_play), shaderManager);
		TouchHandler spinner = RenderableManager.wrapBitmap(BitmapFactory.decodeResource(
			context.getResources(), R.drawable.layar_spinner), shaderManager, true);
		// The third overlay slot is passed as null.
		setOverlayRenderables(ptr, playButton, spinner, null);
	}

	private native long alloc(GenericShaderManager shaderManager);

	private native void setOverlayRenderables(long ptr, TouchHandler playButton,
			TouchHandler spinner, TouchHandler shadeAlpha);

	private native void setPreviewRenderable(long ptr, TouchHandler renderable);

	private native void setAspectRatio(long ptr, float ratio);

	private native void setFullscreenButtonOpacity(long ptr, float opacity);

	private native void setTextureMatrix(long ptr, float[] matrix);

	private native void setState(long ptr, int state);

	@Override
	protected void finalize() {
		delete(ptr);
	}

	private native void delete(long ptr);

	@Override
	public void reset() {
		texture = null;
		reset(ptr);
	}

	private native void reset(long ptr);

	@Override
	public boolean isTouchSupported() {
		return true;
	}

	@Override
	public void setRenderable(int index, TouchHandler renderable) {
		if (index == RENDERABLE_PREVIEW) {
			setPreviewRenderable(ptr, renderable);
		}
	}

	@Override
	public boolean handleTouch(MotionEvent event, PickResult result) {
		boolean handled = false;

		// A second finger marks the gesture as a drag, so the ACTION_UP that ends it is not
		// treated as a tap.
		if (event.getPointerCount() > 1) {
			dragging = true;
		} else {
			// Masking removes the pointer-index bits, so multi-pointer action codes match the
			// plain cases.
			final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
			switch (actionCode) {
			case MotionEvent.ACTION_DOWN: {
				touchX = event.getX();
				touchY = event.getY();
				dragging = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (!dragging) {
					// The tap tolerance is 10 pixels on either axis. For example, a finger down at
					// (100,100) that moves to (105,112) has dy = 12, which is more than 10, so the
					// gesture becomes a drag.
					if (Math.abs(event.getX() - touchX) > 10 || Math.abs(event.getY() - touchY) > 10) {
						dragging = true;
					}
				}
				break;
			}

			case MotionEvent.ACTION_UP: {

				// If the video is playing in AR, make a touch
				// switch into fullscreen. If the user dragged their
				// finger, ignore the whole thing.
				handled = !dragging;

				// Tap outcome: with no player, go fullscreen; when finished, replay from the
				// start; when failed or playing, go fullscreen; otherwise (prepared but paused or
				// not yet started) play in place.
				if (handled) {
					if (mediaPlayer == null) {
						switchToFullscreen();
					} else {
						if (finished) {
							restart();
						} else if (playerFailed || playing) {
							switchToFullscreen();
						} else {
							play();
						}
					}
				}
				break;
			}
			}
		}

		return handled;
	}

	private void switchToFullscreen() {
		// With a player, the event reports that in-scene playback stopped and wasFullScreen is set
		// so the next play reports resuming. Without a player, a VideoPlayEvent with false is
		// posted instead.
		if (mediaPlayer != null) {
			EventBusProvider.getEventBus().post(new VideoStateEvent(poi, url, false));
			wasFullScreen = true;
		} else {
			EventBusProvider.getEventBus().post(new VideoPlayEvent(poi, url, false));
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(context, VideoActivity.class);
		intent.setData(uri);
		// MediaPlayer gives the position in milliseconds, widened to long; without a player it is
		// 0, so the activity starts from the beginning.
		intent.putExtra(VideoActivity.POSITION_KEY, getCurrentPosition());
		context.startActivity(intent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion counts only while playing is set, so a completion that follows an error does
		// not mark the video finished.
		if (playing) {
			Log.d(TAG, "onCompletion");
			finished = true;
			playing = false;
			setState(ptr, STATE_FINISHED);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError: " + what + ", " + extra);
		setState(ptr, STATE_FAILED);
		playerFailed = true;
		playing = false;
		// Returning false makes MediaPlayer also call onCompletion. playing has just been cleared,
		// so that call changes nothing.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onInfo: " + what + ", " + extra);
		boolean res;
		switch (what) {
		// Buffering start and end map to native states and report the info as handled; every other
		// code returns false.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			setState(ptr, STATE_BUFFERING);
			res = true;
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			setState(ptr, STATE_PLAYING);
			res = true;
			break;
		default:
			res = false;
			break;
		}
		return res;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		// For example, 1280 by 720 gives 1.777…, which native code uses to shape the quad.
		float videoAspectRatio = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
		setAspectRatio(ptr, videoAspectRatio);
		prepared = true;
		// Starts playback here if the renderable became visible before preparation finished;
		// otherwise visibilityChanged starts it later.
		if (visible) {
			play();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "onVideoSizeChanged: " + width + "," + height);
		float videoAspectRatio = (float) width / (float) height;
		setAspectRatio(ptr, videoAspectRatio);
	}

	@Override
	public void destroy() {
		// The native object is destroyed first; stop and release only run when a player was
		// created.
		destroy(ptr);
		if (mediaPlayer != null) {
			safeStopPlayer();
			safeReleasePlayer();
		}
	}

	private native void destroy(long ptr);

	protected void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		playing = false;
	}

	protected long getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void safeReleasePlayer() {
		try {
			mediaPlayer.release();
			// The field is cleared only when release does not throw.
			mediaPlayer = null;
		} catch (Exception e) {
			// Whatever. Just finish up.
		}
	}

	private void safeStopPlayer() {
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			// Whatever. Just finish up.
		}
	}

	protected void play() {
		if (mediaPlayer != null) {

			if (wasFullScreen) {
				wasFullScreen = false;
				EventBusProvider.getEventBus().post(new VideoStateEvent(poi, url, true));
			}

			setState(ptr, STATE_PLAYING);
			mediaPlayer.start();
			playing = true;
			finished = false;
			if (!playReported) {
				EventBusProvider.getEventBus().post(new VideoPlayEvent(poi, url, true));
				playReported = true;
			}
		}
	}

	protected void restart() {
		if (mediaPlayer != null) {
			// Rewinds and clears playReported, so the replay posts a fresh VideoPlayEvent.
			mediaPlayer.seekTo(0);
			playReported = false;
			play();
		}
	}

	protected boolean preRender() {
		// GL calls need the current GL context, so the texture is made here on the rendering
		// thread rather than in the constructor.
		if (texture == null) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			texture = new SurfaceTexture(textures[0]);
			textureId = textures[0];
			mediaPlayer.setSurface(new Surface(texture));
		}
		if (prepared) {

			long time = System.currentTimeMillis();

			if (resetFullScreenButton) {
				playTimer = time;
				resetFullScreenButton = false;
			}

			long deltaTime = time - playTimer;

			float opacity;

			// The window is 200 + 2000 + 3000 + 200 = 5400 ms after playTimer. Shifted by the 2000
			// ms delay: elapsed 2100 gives 100, so opacity 0.5 while fading in; 3000 gives 1; 5300
			// gives 3300, so 1 − 100/200 = 0.5; and 5400 or more gives 0. Before 2000 ms the
			// shifted value is negative, which gives an opacity below zero.
			if (deltaTime < (BUTTON_LENGTH + BUTTON_FADE + BUTTON_DELAY + BUTTON_FADE)) {
				deltaTime -= BUTTON_DELAY;

				if (deltaTime < BUTTON_FADE) {
					opacity = ((float) deltaTime) / ((float) BUTTON_FADE);
				} else if (deltaTime > (BUTTON_LENGTH + BUTTON_FADE)) {
					opacity = 1 - ((float) (deltaTime - (BUTTON_LENGTH + BUTTON_FADE)))
							/ ((float) BUTTON_FADE);
				} else {
					opacity = 1;
				}
			} else {
				opacity = 0;
			}

			setFullscreenButtonOpacity(ptr, opacity);

			// updateTexImage latches the newest decoded frame into the GL texture, and its
			// transform matrix is valid only after that call.
			texture.updateTexImage();
			texture.getTransformMatrix(textureMatrix);
			setTextureMatrix(ptr, textureMatrix);
		} else {
			// Until onPrepared runs, each frame keeps the native state at initializing.
			setState(ptr, STATE_INITIALIZING);
		}
		return true;
	}

	protected void postRender() {}

	/**
	 * Once prepared, showing resumes an unfinished video and restarts the button fade, and hiding
	 * pauses the player. Before preparation only the flag is stored, and onPrepared reads it.
	 */
	protected void visibilityChanged(boolean visible) {
		if (prepared) {
			if (visible) {
				if (!finished) {
					play();
					resetFullScreenButton = true;

				}
			} else {
				mediaPlayer.pause();
			}
		}
		this.visible = visible;
	}

}
