package com.dorromex.android.video.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorromex.android.video.VideoPlayerActivity;
import com.dorromex.xml.vast.Ad;
import com.dorromex.xml.vast.Creative;
import com.dorromex.xml.vast.MediaFile;
import com.dorromex.xml.vast.Tracking;
import com.dorromex.xml.vast.VAST;
import com.mibeza.sdk.android.videoad.Settings;
import com.mibeza.sdk.android.videoad.MibeZa;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This class is the starting point of the entire Android Ads process.
 * <p>
 * The client calls the static initialization function to start the ad process.
 * <p>
 * Calls to:<br>
 * <li>{@link Activity}.startActivityForResult(...)
 * <li>MibeZa
 * <p>
 */
public class DorromexAds {

  /**
   * String for VAST Server in init() map passed in.
   */
  public static final String VAST_SERVER_PROPERTY = "vastserver";
  /**
   * String for Tremor AppId in init() map passed in.
   */
  protected static final String TREMOR_APPID_PROPERTY = "tremorkey";

  /**
   * Response code used when calling the process in providing this function.
   */
  public static final int AD_DONE_RESPONSE = 94322;

  /**
   * Location of event urls in bundle.
   */
  public static final String EVENT_URLS_EXTRA = "EventURLS";
  /**
   * Location of wrapper urls in bundle.
   */
  public static final String WRAPPER_URLS_EXTRA = "WrapperURLS";
  /**
   * Where to find the number of milliseconds into a video to show the skip button.
   */
  public static final String SKIP_MILLIS_EXTRA = "SkipMS";
  /**
   * Where to find the percentage into a video to show the skip button.
   */
  public static final String SKIP_PERCENT_EXTRA = "SkipPercent";

  /**
   * Passed to toArray so an empty list yields a zero-length array without allocating a new one
   * each time.
   */
  private static final String[] EMPTY_STRING_ARR = new String[0];
  /**
   * Both formats are set to a zero-offset zone in the static block, so "00:00:05" parses to 5000
   * rather than to an offset shifted by the device's local zone.
   */
  private static final DateFormat NO_MS_DATE_FORMAT = new SimpleDateFormat("HH:mm:ss");
  private static final String[] ACCEPTABLE_VIDEO_MIMES = {
      "video/mp4"};
  private static final DateFormat WITH_MS_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");
  /**
   * A fixed zero offset with no daylight rules keeps parsed times equal to plain elapsed
   * milliseconds.
   */
  private static final TimeZone ZERO_TIMEZONE =
      new SimpleTimeZone(0, "ZERO_TIMEZONE");
  static {
    NO_MS_DATE_FORMAT.setTimeZone(ZERO_TIMEZONE);
    WITH_MS_FORMAT.setTimeZone(ZERO_TIMEZONE);
  }

  /**
   * Index into the ad list of the current VAST response; it persists across showAd calls so each
   * call moves past the ads already tried, and init resets it to zero.
   */
  private static int adXmlCounter = 0;
  private static VAST vastObject = null;
  private static List<Ad> ads = null;
  private static boolean tremorShown = false;

  /**
   * Initialize method.
   * 
   * @param ctx
   *          -- The context.
   * @param properties
   *          -- The ad server info (Tremor key and/or VAST server).
   */
  public static void init(final Context ctx, final HashMap<String, String> properties) {
    // Reset before anything else so a re-initialised session starts again from the first ad.
    adXmlCounter = 0;
    vastObject = null;
    ads = null;

    String tremorKey = properties.get(TREMOR_APPID_PROPERTY);
    String vastServer = properties.get(VAST_SERVER_PROPERTY);

    // Tremor is optional, but at least one of the two properties must be present or init throws.
    if (tremorKey != null) {
      MibeZa.initialize(ctx.getApplicationContext(), tremorKey);

      Settings tremorSettings = new Settings();
      tremorSettings.preferredOrientation = Settings.PreferredOrientation.Landscape;
      MibeZa.updateSettings(tremorSettings);
      MibeZa.start();
    } else if (vastServer == null) {
      throw new IllegalArgumentException(
          "Parameter 'properties' must contain ad server info.");
    }

    // Allows Tremor to be shown once more after each init.
    tremorShown = false;

    if (vastServer != null) {
      // Fetching and parsing the VAST response is network work, so it runs off the calling thread;
      // until it finishes, areVASTAdsReady returns false and showAd falls through to Tremor.
      new Thread() {
        public void run() {
          try {
            vastObject = VAST.parseUrl(vastServer);
          } catch (Exception e) {
            // Any fetch or parse failure leaves no VAST ads, so only Tremor remains available.
            vastObject = null;
          }
        }
      }.start();
    }
  }

  public static boolean areVASTAdsReady() {
    return vastObject != null;
  }

  /**
   * Show ad. Let's see what is available.
   */
  public static boolean showAd(Activity activity) {
    if (vastObject != null) {
      String mediaUrl = null;
      String clickUrl = null;
      Bundle eventUrls = new Bundle();
      LinkedList<String> wrapperImpressions = null;
      String wrapperError = null;
      int skipTime = -1;
      int skipPercent = -1;

      // Copied once per VAST response, so that wrapped ads appended below stay in this list for
      // the next call and never grow the parsed VAST object.
      if (ads == null) {
        ads = new LinkedList<Ad>(vastObject.ads);
      }
      boolean linearAdFound = false;
      
      // Stops at the first inline ad that has a linear creative with media files; adXmlCounter is
      // left pointing past it for the next call.
      while (adXmlCounter < ads.size() && !linearAdFound) {
        final Ad ad = ads.get(adXmlCounter++);

        // Merge wrapper ad results in with
        // inline ad.
        if (ad.wrapper != null) {
          if (ad.wrapper.wrappedVASTObject != null) {
            // Wrapped ads are appended to the end of the list, so they are visited after the
            // remaining top-level ads.
            ads.addAll(ad.wrapper.wrappedVASTObject.ads);
          }
          // A later wrapper overwrites the error URL of an earlier one, while impressions from
          // every wrapper accumulate.
          wrapperError = ad.wrapper.Error;
          if (ad.wrapper.impressions != null) {
            for (int i = 0; i < ad.wrapper.impressions.size(); i++) {
              wrapperImpressions = putStringInList(wrapperImpressions,
                      ad.wrapper.impressions.get(i).value);
            }
          }
          // A wrapper has no playable media of its own, so the loop moves on to the next ad.
          continue;
        }
        if (ad.inLine != null) {
          for (final Creative creative : ad.inLine.creatives) {
            if ((creative.linear != null) && (creative.linear.mediaFiles != null)
                && (creative.linear.mediaFiles.size() > 0)) {
              files: for (final MediaFile mediaFile : creative.linear.mediaFiles) {
                for (final String currAcceptableMime : ACCEPTABLE_VIDEO_MIMES) {
                  // An mp4 file is taken as soon as it is seen; otherwise the first file of any
                  // type is kept as a fallback.
                  if (currAcceptableMime.equalsIgnoreCase(mediaFile.type)) {
                    mediaUrl = mediaFile.url;
                    break files;
                  }
                  if (mediaUrl == null) {
                    mediaUrl = mediaFile.url;
                  }
                }
              }
              if (creative.linear.skipoffset != null
                  && creative.linear.skipoffset.length() > 0) {
                String skip = creative.linear.skipoffset;
                skipTime = getSkipTime(skip);
                // getSkipTime returns -1 for anything that is not a clock time; only then is a
                // trailing '%' read as a percentage, e.g. "25%" or "25.5%" gives 25.
                if (skipTime == -1 && skip.charAt(skip.length() - 1) == '%') {
                  skipPercent = (int) Double.parseDouble(skip.substring(0, skip.length() - 1));
                }
              }
              if (ad.inLine.impressions != null) {
                LinkedList<String> eventImpressions = null;
                for (int i = 0; i < ad.inLine.impressions.size(); i++) {
                  eventImpressions = putStringInList(eventImpressions,
                          ad.inLine.impressions.get(i).value);
                }
                if (eventImpressions != null) {
                  eventUrls.putStringArray("Impression", eventImpressions
                      .toArray(EMPTY_STRING_ARR));
                }
              }
              // Event keys share the names used by VASTEvents, so the player can look up the same
              // URLs.
              putStringInBundle(eventUrls, "Error", ad.inLine.Error);
              eventUrls = injectTrackingEvents(creative.linear.trackingEvents,
                  eventUrls);
              if ((creative.linear.videoClicks != null)
                  && (creative.linear.videoClicks.ClickThrough != null)) {
                clickUrl = creative.linear.videoClicks.ClickThrough.trim();
                // A blank click-through counts as none, and click tracking is then recorded only
                // when there is a click-through to follow.
                if (clickUrl.length() == 0) {
                  clickUrl = null;
                } else if ((creative.linear.videoClicks.ClickTracking != null)
                    && (creative.linear.videoClicks.ClickTracking.size() > 0)) {
                  putStringInBundle(eventUrls, "ClickTracking",
                                    creative.linear.videoClicks.ClickTracking.get(0).url);
                }
              }
              linearAdFound = true;
              break;
            }
          }
        }
      }

      // A missing media URL means no playable VAST ad was found in this pass, so the method falls
      // through to Tremor.
      if (mediaUrl != null) {
        Intent vpi =
            new Intent(activity, VideoPlayerActivity.class);

        vpi.setData(Uri.parse(mediaUrl.trim()));
        vpi.putExtra("ClickThroughUrl", clickUrl);
        vpi.putExtra(EVENT_URLS_EXTRA, eventUrls);
        if ((wrapperError != null) || (wrapperImpressions != null)) {
          Bundle wrapperBundle = new Bundle(2);
          if (wrapperError != null) {
            putStringInBundle(wrapperBundle, "Error", wrapperError);
          }
          if (wrapperImpressions != null) {
            wrapperBundle.putStringArray("Impression", wrapperImpressions
                .toArray(EMPTY_STRING_ARR));
          }
          vpi.putExtra(WRAPPER_URLS_EXTRA, wrapperBundle);
        }
        // A percentage offset takes precedence; only one of the two skip extras is ever sent.
        if (skipPercent != -1) {
          vpi.putExtra(DorromexAds.SKIP_PERCENT_EXTRA, skipPercent);
        } else if (skipTime != -1) {
          vpi.putExtra(DorromexAds.SKIP_MILLIS_EXTRA, skipTime);
        }
        // The result comes back to the caller's onActivityResult with AD_DONE_RESPONSE as the
        // request code.
        activity.startActivityForResult(vpi, AD_DONE_RESPONSE);

        return true;
      }
    }

    // No VAST ads. Do I have Tremor?
    if (!tremorShown) {
      try {
        // Tremor is tried at most once per init; a false return still counts as not shown, so it
        // can be tried again.
        tremorShown = MibeZa.showAd(activity, AD_DONE_RESPONSE);
        return tremorShown;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  /**
   * Convert the skip offset into time based on the 3 formats that it is allowed to be in. 1.
   * hh:mm:ss (down to the second) 2. hh:mm:ss.xxx (down to milliseconds) 3. ##% (where ## is some
   * number) if 3, returns -1, we'll handle that differently
   * 
   * @param s
   * @return the skip offset in milliseconds, or -1
   */
  private static final int getSkipTime(String s) {
    // Example: "00:01:30" gives 90000, "00:00:05.500" gives 5500, and "50%" fails both formats and
    // gives -1.
    int skipMillis = -1;
    try {
      skipMillis = (int) WITH_MS_FORMAT.parse(s).getTime();
    } catch (ParseException pe) {
      try {
        skipMillis = (int) NO_MS_DATE_FORMAT.parse(s).getTime();
      } catch (ParseException pe2) {
        // anything else is 100% and we'll just get the percentage
      }
    }
    return skipMillis;
  }

  // Inject tracking entry into the bundle with Key=event, Value=data.
  private static final Bundle injectTrackingEvents(final List<Tracking> trackings,
      final Bundle b) {
    if (trackings != null) {
      for (final Tracking tracking : trackings) {
        if (tracking.event != null) {
          // A repeated event name replaces the earlier URL, so only the last tracking entry for
          // each event is kept.
          putStringInBundle(b, tracking.event, tracking.data);
        }
      }
    }
    return b;
  }

  private static final void putStringInBundle(final Bundle b, final String key,
      final String data) {
    // Null keys or values are skipped, so a missing event stays absent from the bundle.
    if ((key != null) && (data != null)) {
      b.putString(key.trim(), data.trim());
    }
  }

  /**
   * Returns null until the first non-null string is added, which lets callers use null as "no
   * entries".
   */
  private static final LinkedList<String> putStringInList(LinkedList<String> list,
      final String data) {
    if (data != null) {
      if (list == null) {
        list = new LinkedList<String>();
      }
      list.add(data.trim());
    }
    return list;
  }
}
