/*
 * Sends VAST tracking pings for one played ad. The Bundle given to the constructor maps event
 * names to URLs, using the keys that DorromexAds.showAd writes: Impression as a string array,
 * Error and ClickTracking as strings, and each Linear tracking event under its own event name.
 * Each ReportingEvents callback looks up its key and passes the URL to hitServer, which sends an
 * HTTP GET on the calling thread. The firstPass flag makes impressions fire only on the first
 * start after construction, onStop or setTitle.
 */
package com.dorromex.android.video.ads;

import android.os.Bundle;

import com.dorromex.android.video.ReportingEvents;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The class responsible for handling an actual VAST ad, based on VASTUrls being passed in as
 * Strings
 * 
 */
public class VASTEvents implements ReportingEvents {

  /**
   * These keys match the bundle built by DorromexAds, where Error and ClickTracking hold single
   * strings.
   */
  protected static final String ERROR_KEY = "Error";
  protected static final String CLICKTRACK_KEY = "ClickTracking";

  protected static final String IMPRESSION_KEY = "Impression";
  /**
   * The lowercase keys are VAST tracking event names, stored under each Tracking element's event
   * attribute.
   */
  protected static final String START_KEY = "start";

  protected static final String FIRST_QTR_KEY = "firstQuartile";

  protected static final String MIDPOINT_KEY = "midpoint";

  protected static final String THIRD_QTR_KEY = "thirdQuartile";

  protected static final String COMPLETE_KEY = "complete";

  protected static final String PAUSE_KEY = "pause";

  protected static final String RESUME_KEY = "resume";

  protected static final String SKIP_KEY = "skip";

  /**
   * Stays true until impressions are sent, and onStop and setTitle reset it so that a new playback
   * reports them again.
   */
  private boolean firstPass = true;
  private Bundle VASTUrls;
  private String error_url;

  /**
   * Constructor.
   * @param VASTUrls
   */
  public VASTEvents(Bundle VASTUrls) {
    this.VASTUrls = VASTUrls;
    // A missing Error key leaves error_url null, and hitServer then ignores error().
    this.error_url = VASTUrls.getString(ERROR_KEY);
    if (error_url != null) {
      // TODO: Set Error code as a parameter?
      error_url = error_url.replace("[ERRORCODE]", "400");
    }
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#started()
   */
  @Override
  public void started() {
    if (firstPass) {
      String[] impressions = VASTUrls.getStringArray(IMPRESSION_KEY);
      if (impressions != null) {
        for (String impressionURL : impressions) {
          hitServer(impressionURL);
        }
      }
      firstPass = false;
    }
    // The start ping is sent on every call, unlike impressions.
    hitServer(VASTUrls.getString(START_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#firstQuartile()
   */
  @Override
  public void firstQuartile() {
    hitServer(VASTUrls.getString(FIRST_QTR_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#midPoint()
   */
  @Override
  public void midPoint() {
    hitServer(VASTUrls.getString(MIDPOINT_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#thirdQuartile()
   */
  @Override
  public void thirdQuartile() {
    hitServer(VASTUrls.getString(THIRD_QTR_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#complete()
   */
  @Override
  public void complete() {
    hitServer(VASTUrls.getString(COMPLETE_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#play(int)
   */
  @Override
  public void play(int at) {
    // Only a play at a position above 0 sends the resume ping; a play at 0 sends nothing.
    if (at > 0) {
      hitServer(VASTUrls.getString(RESUME_KEY));
    }
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#pause(int)
   */
  @Override
  public void pause(int at) {
    hitServer(VASTUrls.getString(PAUSE_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#skip(int)
   */
  @Override
  public void skip(int at) {
    hitServer(VASTUrls.getString(SKIP_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#close(int, int)
   */
  @Override
  public void close(int at, int total) {}

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#error(java.lang.String)
   */
  @Override
  public void error(String errorString) {
    hitServer(error_url);
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#click(java.lang.String)
   */
  @Override
  public void click(String url) {
    hitServer(VASTUrls.getString(CLICKTRACK_KEY));
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#onStop()
   */
  @Override
  public void onStop() {
    firstPass = true;
  }

  /*
   * (non-Javadoc)
   * @see com.dorromex.android.video.ReportingEvents#setTitle(java.lang.String)
   */
  @Override
  public void setTitle(String title) {
    firstPass = true;
  }

  private static void hitServer(String pingURL) {
    // Skips null and any string shorter than seven characters, such as an empty value.
    if (pingURL != null && pingURL.length() >= 7) {
      System.out.println("VAST REQUEST! Hit Server:" + pingURL);
      try {
        // Runs synchronously on the caller's thread, and any failure is printed and not rethrown.
        new DefaultHttpClient().execute(new HttpGet(pingURL));
      } catch (Exception e) {
        System.err.println("Could not ping:" + pingURL);
      }
    }
  }

}
