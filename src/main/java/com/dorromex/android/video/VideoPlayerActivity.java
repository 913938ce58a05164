/*
 * Plays one video from the intent's data URI in a full-screen VideoView, with a tap-toggled
 * dashboard holding play/pause, title, time and a seek bar, and sends playback events to a list of
 * reporters on background threads. When the intent carries an event URL bundle the video is
 * treated as an ad: seeking is disabled, back and skip are blocked until a time or percent
 * threshold is reached, leaving the foreground ends it, and a click-through button may open an
 * external URL. A progress timer posted on the root view repeats itself. It drives the UI refresh,
 * the quartile events and the skip threshold. The MediaPlayer listeners set the duration, handle
 * completion, and on an error check the URL for an HTTP redirect and reload from its target.
 * Played time is summed across pauses and sent with a close event when the activity finishes.
 */
package com.dorromex.android.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dorromex.android.video.ads.VASTEvents;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

public class VideoPlayerActivity extends Activity {

    public static final String GOOGLE_UA_EXTRA_KEY = "google_ua_num";

    /**
     * Intent extra keys read in onCreate: the click URL is a string, the two URL extras are
     * Bundles handed to VASTEvents, and the skip thresholds are ints.
     */
    public static final String CLICK_URL_EXTRA = "ClickThroughUrl";
    public static final String EVENT_URLS_EXTRA = "EventURLS";
    public static final String WRAPPER_URLS_EXTRA = "WrapperURLS";
    public static final String SKIP_PERCENT_EXTRA = "SkipPercent";
    public static final String SKIP_MILLIS_EXTRA = "SkipMS";

    /**
     * Milliseconds from the end within which a position counts as 100 percent, both for reporting
     * and for snapping the progress bar to full.
     */
    private static final int NO_TIME = 250;
    /**
     * Interval in milliseconds between progress timer ticks.
     */
    private static final int PROGRESS_TIMER_DELAY = 750;

    private static final String MEDIA_ERROR_MSG = "There has been an error playing the video.";
    private static final String NO_VIDEO_URL = "The video could not be started.";

    /**
     * Null until the player is prepared, when the duration needed to choose a format is known;
     * updateProgress skips the time text until then.
     */
    private DateFormat timeFormat = null;

    private FrameLayout topView = null;
    private VideoView videoView = null;
    private SeekBar progress = null;
    private TextView titleView = null;
    private TextView timeView = null;
    private TextView durView = null;

    private View play = null;
    private View pause = null;
    private View skip = null;
    private View visitSite = null;

    private String titleText = null;
    private LinearLayout dashboard = null;
    private ProgressBar loading = null;

    /**
     * Set in onPause and cleared in onResume; while set, the progress timer stops reposting
     * itself.
     */
    private boolean activityPaused = false;

    private boolean isAd = false;
    /**
     * While true, an ad cannot be left with back or the skip button; allowSkip clears it once the
     * skip threshold is met. It has no effect for non-ads.
     */
    private boolean forceAd = true;
    private String clickUrl;

    /**
     * Ad skip thresholds, with -1 meaning unset; a millisecond threshold takes precedence over a
     * percent one, and with both unset the timer never allows a skip.
     */
    private int skipPercent = -1;
    private int skipMillis = -1;

    /**
     * Receivers of every reported event, filled in onCreate and iterated by report on background
     * threads.
     */
    private List<ReportingEvents> reporters = new LinkedList<ReportingEvents>();

    /**
     * Media length in ms, 0 until onPrepared sets it; seek does nothing while it is 0.
     */
    private int duration = 0;
    /**
     * ms_played sums the played stretches; last_start_time is the position where the current
     * stretch began.
     */
    private int ms_played = 0;
    private int last_start_time = 0;
    /**
     * Cleared after an error or in finish, so any later event is dropped.
     */
    private boolean reportEvents = true;
    private Uri videoUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reporters.clear();
        Intent intent = getIntent();
        videoUri = intent.getData();

        // Without a data URI nothing can play, so a toast is shown and the activity closes at
        // once; finish skips the counter update because videoView is still null.
        if (videoUri == null){
            showError(NO_VIDEO_URL);
            finish();
        }else{

            String google_ua = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                clickUrl = extras.getString(CLICK_URL_EXTRA);
                google_ua = extras.getString(GOOGLE_UA_EXTRA_KEY);

                Bundle vastUrls = extras.getBundle(EVENT_URLS_EXTRA);
                // A present event bundle marks the video as an ad even when it is empty; only
                // non-empty bundles get a VASTEvents reporter.
                if (vastUrls == null) {
                    isAd = false;
                } else {
                    isAd = true;
                    if (vastUrls.size() > 0) {
                        reporters.add(new VASTEvents(vastUrls));
                    }

                    Bundle wrapperUrls = extras.getBundle(WRAPPER_URLS_EXTRA);
                    if (wrapperUrls != null && wrapperUrls.size() > 0) {
                        reporters.add(new VASTEvents(wrapperUrls));
                    }

                    skipMillis = extras.getInt(SKIP_MILLIS_EXTRA, -1);
                    skipPercent = extras.getInt(SKIP_PERCENT_EXTRA, -1);
                }
            }

            // Without a supplied id a fixed default id is used, so the analytics reporter is
            // always added.
            if (google_ua == null) {
                google_ua = "UA-00000000-0";
            }

            ReportingEvents googleAnalytics = new DorromexGoogleAnalytics(this, google_ua);
            reporters.add(googleAnalytics);

            topView = new FrameLayout(this);
            topView.setBackgroundColor(Color.BLACK);

            // The listeners are fields initialized when the activity is constructed, so they are
            // already set when passed here.
            videoView = LayoutHelper.getVideoView(this, preparedListener, completeListener, errorListener);
            startVideoLoading();

            topView.addView(videoView);

            loading = LayoutHelper.getLoadingSpinner(this);
            topView.addView(loading);

            setContentView(topView);
            // Tapping anywhere on the root toggles the dashboard, which is built lazily on the
            // first tap or timer tick.
            topView.setOnClickListener(videoClickListener);
        }
    }

    /**
     * Also rerun after a redirect with a new videoUri, which is why it refreshes the title view
     * and the reporters' titles. The title comes from the URI's "title" parameter, falling back to
     * the whole URI string. For display it is cut to 40 characters plus "...", so a 55-character
     * title shows its first 40, while reporters get the full text.
     */
    private void startVideoLoading() {
        String uri = videoUri.toString();
        titleText = Uri.decode(Util.getParam(uri, "title"));

        if (titleText == null) {
            titleText = uri;
        }

        String fullTitleForReporting = titleText;

        if (titleText.length() > 40) {
            titleText = titleText.substring(0, 40) + "...";
        }

        videoView.setVideoURI(videoUri);
        videoView.start();
        getTitleView();

        for (ReportingEvents re : reporters) {
            re.setTitle(fullTitleForReporting);
        }
    }

    /**
     * Builds the dashboard once, adding pause, a hidden play button and the controls. The
     * dashboard field is assigned before hideDashboard runs, so that method's call back into
     * getDashBoard returns it rather than recursing. hideDashboard also creates the skip and
     * visit-site buttons and adds them to the root.
     */
    private View getDashBoard() {
        if (dashboard == null) {
            dashboard = LayoutHelper.getEmptyDashboard(this);

            dashboard.addView(getPauseButton());

            View play = getPlayButton();
            play.setVisibility(View.GONE);
            dashboard.addView(play);

            dashboard.addView(getControls());

            hideDashboard();

            topView.addView(dashboard);
        }

        return dashboard;
    }

    /**
     * For an ad, back is ignored while forceAd holds; after allowSkip it reports a skip at the
     * current percent and closes. Non-ads close normally.
     */
    @Override
    public void onBackPressed() {
        if (isAd) {
            if (!forceAd) {
                report(ReportingEvents.Event.EVENT_SKIP, getProgressPercent(), 0, null);
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private TextView getTimeView() {
        if (timeView == null) {
            timeView = LayoutHelper.getTimeView(this);
        }

        return timeView;
    }

    private TextView getDurationView() {
        if (durView == null) {
            durView = LayoutHelper.getDurationView(this);
        }

        return durView;
    }

    /**
     * Puts the current time, the title and the duration in one centered row, followed by the seek
     * bar.
     */
    private View getControls() {
        LinearLayout controls = LayoutHelper.getEmptyControls(this);

        LinearLayout text = new LinearLayout(this);
        text.setGravity(Gravity.CENTER);
        text.addView(getTimeView());
        text.addView(getTitleView());
        text.addView(getDurationView());
        controls.addView(text);

        controls.addView(getProgressBar());

        return controls;
    }

    /**
     * Play and pause occupy the same place in the dashboard, and each handler swaps which of the
     * two is visible.
     */
    private View getPlayButton() {
        if (play == null) {
            play = LayoutHelper.playPauseButton(this, android.R.drawable.ic_media_play);
            play.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            play();
                        }
                    }
            );
        }

        return play;
    }

    /**
     * The skip button reuses onBackPressed, so it reports a skip and closes only once the ad
     * allows skipping.
     */
    private View getSkipButton() {
        if (skip == null) {
            skip = LayoutHelper.skipButton(this, android.R.drawable.ic_media_next);

            skip.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }
            );

            topView.addView(skip);
        }

        return skip;
    }

    /**
     * The button is always created and added to the root, but only an ad with a click URL gets a
     * listener, which opens the URL with ACTION_VIEW and reports a click.
     */
    private View getVisitSite() {
        if (visitSite == null) {
            visitSite = LayoutHelper.visitSiteButton(this);
            topView.addView(visitSite);

            if (doesAdHaveClickThrough()) {
                visitSite.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
                        report(ReportingEvents.Event.EVENT_CLICK, 0, 0, clickUrl);
                    }
                });
            }
        }

        return visitSite;
    }

    private boolean doesAdHaveClickThrough() {
        return isAd && clickUrl != null;
    }

    /**
     * Records the current position as the start of a new played stretch, so updateCounter later
     * measures from here.
     */
    private void play() {
        videoView.start();
        last_start_time = videoView.getCurrentPosition();
        report(ReportingEvents.Event.EVENT_PLAY, getProgressPercent(), 0, null);
        getPlayButton().setVisibility(View.GONE);
        getPauseButton().setVisibility(View.VISIBLE);
    }

    /**
     * The counter update and pause event run only if the video was playing, so repeated pauses
     * neither add the same stretch twice nor report twice.
     */
    private void pause() {

        if (videoView.isPlaying()){
            updateCounter();
            report(ReportingEvents.Event.EVENT_PAUSE, getProgressPercent(), 0, null);
        }
        videoView.pause();
        getPauseButton().setVisibility(View.GONE);
        getPlayButton().setVisibility(View.VISIBLE);
    }

    /**
     * An ad is finished rather than kept when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
        activityPaused = true;

        if (isAd) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ReportingEvents reporter : reporters) {
            reporter.onStop();
        }
    }

    /**
     * Any pending tick is removed before posting, so repeated resumes keep a single timer chain.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (activityPaused) {
            activityPaused = false;
            showDashboard();
        }

        topView.removeCallbacks(progressTimer);
        topView.postDelayed(progressTimer, PROGRESS_TIMER_DELAY);
    }

    private View getPauseButton() {
        if (pause == null) {
            pause = LayoutHelper.playPauseButton(this, android.R.drawable.ic_media_pause);
            pause.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pause();
                        }
                    }
            );
        }

        return pause;
    }

    private int getProgressPercent() {
        return getProgressPercent(videoView.getCurrentPosition());
    }

    /**
     * Returns 100 within NO_TIME of the end or past it, otherwise the integer percent. With
     * duration 10000, position 2500 gives 25, and 9800 gives 100 because 200 is under 250. With
     * duration 0 any non-negative position yields 100, so no division by zero happens.
     */
    private int getProgressPercent(int progress) {
        if (duration - progress < NO_TIME || progress > duration) {
            return 100;
        } else {
            return (progress * 100) / duration;
        }
    }

    /**
     * Runs when the media is ready, including after a redirect reload. It resumes at the seek
     * bar's position, which is 0 on first load, so only a start from 0 reports EVENT_START. Every
     * prepare reports a play event and begins a new played stretch there.
     */
    final private OnPreparedListener preparedListener = new OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            int progress = getProgressBar().getProgress();
            duration = mp.getDuration();
            mp.seekTo(progress);
            mp.setScreenOnWhilePlaying(true);
            loading.setAnimation(null);
            loading.setVisibility(View.GONE);
            mp.setOnSeekCompleteListener(seekListener);

            // The seek bar counts in milliseconds, so its max is the duration.
            getProgressBar().setMax(duration);
            timeFormat = TimeFormat.getTimeFormat(duration);
            getDurationView().setText(TimeFormat.getTimeInFormat(duration, timeFormat));

            if (progress == 0) {
                report(ReportingEvents.Event.EVENT_START, 0, 0, null);
            }

            report(ReportingEvents.Event.EVENT_PLAY, getProgressPercent(), 0, null);
            last_start_time = progress;
        }
    };

    /**
     * Created lazily and disabled for ads, so the viewer cannot seek through them.
     */
    private SeekBar getProgressBar() {

        if (progress == null) {
            progress = new SeekBar(this);
            progress.setOnSeekBarChangeListener(seekBarListener);

            if (isAd) {
                progress.setEnabled(false);
            }
        }

        return progress;
    }

    /**
     * A complete event is sent only if the position is within NO_TIME of the end. An ad returns
     * RESULT_OK and closes; other videos stay open with the play button and dashboard shown.
     */
    final private MediaPlayer.OnCompletionListener completeListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

            if (getProgressPercent() == 100) {
                report(ReportingEvents.Event.EVENT_COMPLETE, 0, 0, null);
            }

            if (isAd) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                getPauseButton().setVisibility(View.GONE);
                getPlayButton().setVisibility(View.VISIBLE);
                showDashboard();
            }
        }
    };

    /**
     * Creates the view with the current title on first use and updates its text on later calls,
     * such as after a redirect reload.
     */
    private TextView getTitleView() {
        if (titleView == null) {
            titleView = LayoutHelper.getTitleView(this, titleText);
        } else {
            titleView.setText(titleText);
        }

        return titleView;
    }

    final private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        // Returning true tells MediaPlayer the error is handled, so it does not go on to the
        // completion listener. The network check runs off the UI thread and posts any reload or
        // finish back to it.
        @Override
        public boolean onError(MediaPlayer mp, final int what, final int extra) {
            // Before giving up, check whether the video URL redirects and retry with the new location
            Thread redirectCheck = new Thread() {

                @Override
                public void run() {
                    try {
                        HttpURLConnection huc = (HttpURLConnection) new URL(videoUri.toString()).openConnection();
                        // Redirects are not followed, so the 3xx code and its Location header stay
                        // visible.
                        huc.setInstanceFollowRedirects(false);
                        int code = huc.getResponseCode();
                        // Codes 300 to 309 with a Location header make the player reload from that
                        // target, and the thread ends without reporting an error.
                        if (code >= 300 && code < 310) {
                            String location = huc.getHeaderField("Location");
                            if (location != null) {
                                System.out.println("Redirect to:" + location);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        videoUri = Uri.parse(location);
                                        startVideoLoading();
                                    }
                                });
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Otherwise the error is reported with the player's codes and reporting is
                    // switched off, so no later event goes out. A toast is then shown and the
                    // activity finishes on the UI thread.
                    report(ReportingEvents.Event.EVENT_ERR, 0, 0, "MediaPlayer error:" + what + ", " + extra);
                    reportEvents = false;
                    showError(MEDIA_ERROR_MSG);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            VideoPlayerActivity.this.finish();
                        }
                    });
                }
            };

            redirectCheck.start();
            return true;
        }
    };

    /**
     * Clamps the target to 500 ms before the end: with duration 10000, a request for 9800 seeks to
     * 9500. Seeks are ignored until the duration is known.
     */
    private void seek(int pos) {
        if (duration > 0) {

            int lastFrame = duration - 500;

            if (pos > lastFrame) {
                videoView.seekTo(lastFrame);
            } else {
                videoView.seekTo(pos);
            }
        }
    }

    /**
     * After any seek, moves the bar to where the player actually landed, which may differ from the
     * requested point.
     */
    final private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            getProgressBar().setProgress(mp.getCurrentPosition());
        }
    };

    /**
     * Pauses while the user drags and seeks on release, resuming only if the video was playing
     * when the drag began; playing holds that state between the two callbacks.
     */
    final private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {
        boolean playing = false;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seek(seekBar.getProgress());

            if (playing) {
                VideoPlayerActivity.this.play();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            playing = videoView.isPlaying();
            VideoPlayerActivity.this.pause();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    final private OnClickListener videoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getDashBoard().isShown()) {
                hideDashboard();
            } else {
                showDashboard();
            }

        }
    };

    /**
     * Refreshes the seek bar and time label; within NO_TIME of the end the position is snapped to
     * the duration so the bar shows full.
     */
    private void updateProgress() {
        int pos = videoView.getCurrentPosition();

        if (getProgressPercent(pos) == 100) {
            pos = duration;
        }

        getProgressBar().setProgress(pos);

        if (timeFormat != null) {
            getTimeView().setText(TimeFormat.getTimeInFormat(pos, timeFormat));
        }
    }

    /**
     * Each call starts a minimum-priority thread that builds and sends one Event per reporter,
     * keeping network reporting off the UI thread. Nothing is sent once reportEvents is false.
     */
    private void report(final int eventType, final int percent, final int seconds, final String message) {
        if (reportEvents) {
            Thread async = new Thread() {
                @Override
                public void run() {
                    for (ReportingEvents r : reporters) {
                        ReportingEvents.Event e = new ReportingEvents.Event(r, eventType, percent, seconds, message);
                        e.report();
                    }
                }
            };

            async.setPriority(Thread.MIN_PRIORITY);
            async.start();
        }
    }

    /**
     * Posts the toast to the UI thread so it can be called from the error-check thread.
     */
    private void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoPlayerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each tick refreshes the dashboard if it is shown and reposts itself unless the activity is
     * paused. While the video plays, it also reports quartiles and checks the ad skip threshold.
     * The three flags live in this one runnable and record which quartile event has been sent.
     */
    private Runnable progressTimer = new Runnable() {

        private boolean reported25 = false;
        private boolean reported50 = false;
        private boolean reported75 = false;

        @Override
        public void run() {

            if (getDashBoard().isShown()) {
                updateProgress();
            }

            if (!activityPaused) {
                topView.postDelayed(progressTimer, PROGRESS_TIMER_DELAY);
            }
            if (videoView.isPlaying()) {
                int pos = videoView.getCurrentPosition();
                int percent = getProgressPercent(pos);

                // Quartile events fire on the first tick inside each quartile's band (25-49, 50-74,
                // 75 and up), so a tick that steps past the exact percent still reports it.
                if (percent >= 25 && percent < 50) {
                    if (!reported25) {
                        reported25 = true;
                        VideoPlayerActivity.this.report(ReportingEvents.Event.EVENT_25, 0, 0, null);
                    }
                    // Entering a band clears the other flags. For example, seeking back from 60 to
                    // 30 percent clears reported50, so reaching 50 percent again reports it again.
                    reported50 = false;
                    reported75 = false;
                } else if (percent >= 50 && percent < 75) {
                    if (!reported50) {
                        reported50 = true;
                        VideoPlayerActivity.this.report(ReportingEvents.Event.EVENT_50, 0, 0, null);
                    }
                    reported25 = false;
                    reported75 = false;
                } else if (percent >= 75) {
                    if (!reported75) {
                        reported75 = true;
                        VideoPlayerActivity.this.report(ReportingEvents.Event.EVENT_75, 0, 0, null);
                    }
                    reported25 = false;
                    reported50 = false;
                } else {
                    reported25 = false;
                    reported50 = false;
                    reported75 = false;
                }

                // Skipping is unlocked when the position reaches skipMillis, or, with no
                // millisecond threshold, when the percent reaches skipPercent. Once allowSkip
                // clears forceAd this block no longer runs.
                if (isAd && forceAd) {

                    if (skipMillis > -1) {
                        if (pos >= skipMillis) {
                            allowSkip();
                        }
                    } else if (skipPercent > -1) {
                        if (percent >= skipPercent) {
                            allowSkip();
                        }
                    }
                }
            }
        }
    };

    /**
     * Called from pause and finish.
     */
    private void updateCounter() {
        // Adds the time played since the last start, which then starts again from here. It must
        // run before the position changes through a seek or pause, or that stretch is lost.
        ms_played += videoView.getCurrentPosition() - last_start_time;
        last_start_time = videoView.getCurrentPosition();
    }

    /**
     * Closes the played stretch and reports a close event with the played time as a percent of the
     * duration and in whole seconds; 12345 ms played gives 12 seconds. Reporting is then turned
     * off so no event follows the close.
     */
    @Override
    public void finish() {
        if (videoView != null) {
            updateCounter();
        }
        report(ReportingEvents.Event.EVENT_CLOSE, getProgressPercent(ms_played), ms_played / 1000, null);
        reportEvents = false;
        super.finish();
    }

    /**
     * Also refreshes the progress at once. The skip button appears only for an ad already allowed
     * to skip, and the visit-site button only for an ad with a click URL.
     */
    private void showDashboard() {
        getDashBoard().setVisibility(View.VISIBLE);
        updateProgress();

        if (isAd && !forceAd) {
            getSkipButton().setVisibility(View.VISIBLE);
        }

        if (doesAdHaveClickThrough()) {
            getVisitSite().setVisibility(View.VISIBLE);
        }
    }

    private void hideDashboard() {
        getDashBoard().setVisibility(View.GONE);
        getSkipButton().setVisibility(View.INVISIBLE);
        getVisitSite().setVisibility(View.GONE);
    }

    /**
     * Clears forceAd so back and the skip button can leave the ad, and shows the skip button.
     */
    private void allowSkip() {
        forceAd = false;
        getSkipButton().setVisibility(View.VISIBLE);
    }
}
