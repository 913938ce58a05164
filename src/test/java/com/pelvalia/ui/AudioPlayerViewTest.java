/*
 * Drives the SDK screen's inline audio player through Robolectric's MediaPlayer shadow. Each test
 * registers media with a known duration, fires an audio action at the screen's fragment and moves
 * the main looper's clock on, so preparation, progress ticks, seeks and completion happen. The
 * checks read the player's package-visible fields (mediaPlayer, timeline, bufferingIndicator) and
 * its child views by id. start opens the screen and finds the player before each test, and stop
 * closes the screen after it.
 */
package com.pelvalia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import com.pelvalia.AudioActivity;
import com.pelvalia.data.ActionHelper;
import com.pelvalia.player.R;
import com.pelvalia.sdk.LayarSDKClient;
import com.pelvalia.sdk.SdkScreen;

/**
 * Audio actions play in the SDK screen's inline player (Robolectric's MediaPlayer stands in for the
 * media: it prepares, plays on the looper's clock, completes or fails as told).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerViewTest {
	static final Uri SONG = Uri.parse("http://dev.player.example/media/song.mp3");
	static final Uri JINGLE = Uri.parse("http://dev.player.example/media/jingle.mp3");
	SdkScreen screen;
	AudioPlayerView player;

	@Before
	public void start() throws Exception {
		// The shadow only plays sources it has media info for. The song gets 125400 ms of duration
		// and no preparation delay, so it prepares as soon as the looper runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), SONG), new MediaInfo(125400, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), JINGLE), new MediaInfo(5000, 0));
		screen = new SdkScreen(52.3731, 4.8922).open();
		screen.fragment.setClient(new LayarSDKClient());
		player = (AudioPlayerView) screen.vision().getView().findViewById(R.id.audio_view);
	}

	@After
	public void stop() {
		screen.close();
	}

	void play(Uri uri) {
		screen.fragment.executeAction(null, null, ActionHelper.create("application/vnd.layar.internal", uri.toString().replace("http:", "audio:")));
	}

	/**
	 * Advances the paused main looper's clock and runs every task that falls due; 0 runs only what
	 * is due already.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void audioPlaysInTheInlinePlayerWithItsControls() throws Exception {
		play(SONG);
		idleFor(0);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(View.GONE, screen.vision().getView().findViewById(R.id.scanView).getVisibility());
		assertTrue(player.mediaPlayer.isPlaying());
		// 125400 ms is 125.4 s, shown as minutes and whole seconds: 2 min 5 s gives 02:05.
		assertEquals("02:05", ((TextView) player.findViewById(R.id.duration)).getText().toString());
		assertEquals(125400, player.timeline.getMax());
		// the seek bar follows the playback every 500 ms
		idleFor(1600);
		// Ticks at 500, 1000 and 1500 ms fall within 1600 ms, so the last tick read the playback
		// position at 1500.
		assertEquals(1500, player.timeline.getProgress());

		player.findViewById(R.id.btnPlay).performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		idleFor(1000);
		// While the player is paused, neither the position nor the seek bar moves.
		assertEquals(1500, player.timeline.getProgress());
		player.findViewById(R.id.btnPlay).performClick();
		assertTrue(player.mediaPlayer.isPlaying());

		// a seek shows the buffering indicator until it is done
		SeekBar.OnSeekBarChangeListener seek = shadowOf(player.timeline).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(player.timeline);
		seek.onProgressChanged(player.timeline, 60000, true);
		seek.onStopTrackingTouch(player.timeline);
		// Read right after the touch ends, before the looper lets the shadow finish the seek.
		assertEquals(View.VISIBLE, player.bufferingIndicator.getVisibility());
		idleFor(100);
		assertEquals(View.GONE, player.bufferingIndicator.getVisibility());
		// The third argument is a 200 ms tolerance, since playback moves on after the seek.
		assertEquals(60000, player.mediaPlayer.getCurrentPosition(), 200);

		// close stops and hides the player; a short piece hides it when it ends
		MediaPlayer song = player.mediaPlayer;
		player.findViewById(R.id.btnClose).performClick();
		assertNull(player.mediaPlayer);
		assertEquals(View.GONE, player.getVisibility());
		assertEquals("END", shadowOf(song).getState().name());
		play(JINGLE);
		idleFor(0);
		assertTrue(player.mediaPlayer.isPlaying());
		// The jingle lasts 5000 ms, so 6000 ms passes its end, and its completion clears and hides
		// the player.
		idleFor(6000);
		assertNull(player.mediaPlayer);
		assertEquals(View.GONE, player.getVisibility());
	}

	@Test
	public void audioThatCannotPlayShowsAnErrorAndAnOlderLoadLeavesTheNewerPlayer() throws Exception {
		Uri broken = Uri.parse("http://dev.player.example/media/broken.mp3");
		// Setting this source throws the IOException, which the player turns into the error
		// dialog.
		ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), broken), new IOException("no media"));
		play(broken);
		idleFor(0);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The audio could not be played.", shadowOf(error).getMessage().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertEquals(View.GONE, player.getVisibility());

		// the song's load ends after the jingle's, which replaced it: the jingle keeps playing
		List<Runnable> loads = new ArrayList<Runnable>();
		// Loads are queued instead of run, so the song's load sits at index 0 and the jingle's at
		// index 1, and the test picks the order in which they finish.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		play(SONG);
		play(JINGLE);
		// Tasks started from here on run at once again.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loads.get(1).run();
		idleFor(0);
		MediaPlayer jingle = player.mediaPlayer;
		// The song's load, started first, finishes last and must not replace the jingle's player.
		loads.get(0).run();
		idleFor(0);
		assertSame(jingle, player.mediaPlayer);
		assertTrue(jingle.isPlaying());
		// 5000 is the jingle's duration rather than the song's 125400 ms, so the seek bar still
		// belongs to the jingle.
		assertEquals(5000, player.timeline.getMax());
	}

	@Test
	public void theAudioScreenPlaysAndEndsWhenItsPlayerCloses() {
		// The audio screen takes the media URI from its intent's data and plays it in its own
		// player view.
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, new Intent().setData(SONG)).setup().get();
		idleFor(0);
		AudioPlayerView view = (AudioPlayerView) audio.findViewById(R.id.audio_view);
		assertTrue(view.mediaPlayer.isPlaying());
		view.findViewById(R.id.btnClose).performClick();
		// Closing that player ends the activity.
		assertTrue(audio.isFinishing());
	}
}
