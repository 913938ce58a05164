/*
 * Turns a share URI into an Android intent for the service named in its service query parameter.
 * Facebook and Twitter have their own paths, and anything else goes to the system chooser. Each
 * path reads the link and description parameters, plus the title for Facebook, from the same URI
 * and starts exactly one activity.
 */
package com.pelvalia.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvalia.ShareOnFacebookActivity;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.util.IntentUtils;

public class ShareIntents {
  private static final String TAG = ShareIntents.class.getSimpleName();

  /**
   * Candidate Twitter client packages handed to IntentUtils when looking for an installed client.
   */
  private static final String[] TWITTER_PACKAGES = {
    "com.twitter.android", // Default twitter client
    "com.seesmic", // Seesmic client
    "com.thedeck.android.app", // The Deck client
    "com.handmark.tweetcaster", // Tweet Caster client
    "com.handmark.tweetcaster.premium", // Tweet Caster premium client
    "com.twidroid", // Twidroyd client
    "com.levelup.touiteur", // Touiteur client
    "com.twidroydlegacy", // Twidroyd LEGACY client
  };

  /**
   * Builds extras for ShareOnFacebookActivity
   */
  private static Bundle buildFacebookExtras(Uri queryUri) {
    // Missing query parameters are stored as null extras.
    final Bundle extras = new Bundle();
    extras.putString("link", queryUri.getQueryParameter("link"));
    extras.putString("description", queryUri.getQueryParameter("description"));
    extras.putString("title", queryUri.getQueryParameter("title"));
    return extras;
  }

  public static void share(final Activity activity, final Uri shareUri) {
    final String service = shareUri.getQueryParameter("service");
    // Comparing from the literal side keeps a missing service parameter, which is null, on the
    // default path.
    if ("facebook".equalsIgnoreCase(service)) {
      shareOnFacebook(activity, shareUri);
    } else if ("twitter".equalsIgnoreCase(service)) {
      shareOnTwitter(activity, shareUri);
    } else { // Unknown Service, trying default
      shareDefault(activity, shareUri);
    }
  }

  private static void shareOnFacebookWeb(final Activity activity, final String uri) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    // The whole link is percent-encoded so that it stays a single value of the u parameter.
    final String encodedUrl = Uri.encode(uri);
    // NO_HISTORY keeps the launched screen out of the back stack once the user leaves it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.setData(Uri.parse("http://m.facebook.com/sharer.php?u=" + encodedUrl));
    activity.startActivity(intent);
  }

  private static void shareText(final Activity activity, final String subject, final String text) {
    final Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    share.putExtra(Intent.EXTRA_SUBJECT, subject);
    share.putExtra(Intent.EXTRA_TEXT, text);
    // The chooser lets the user pick any app that handles text/plain, and it is titled with the
    // share_via string.
    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via)));
  }

  /**
   * Uses an installed Twitter client if one is found, otherwise the Twitter web intent.
   */
  private static void shareOnTwitter(final Activity activity, final Uri shareUri) {
    Intent shareText = new Intent(Intent.ACTION_SEND);
    shareText.setType("text/plain");
    shareText.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    final String description = shareUri.getQueryParameter("description");
    final String url = shareUri.getQueryParameter("link");
    final ResolveInfo resolveInfo = IntentUtils.findResolveInfoForPackages(activity, shareText, TWITTER_PACKAGES);
    StringBuilder text = new StringBuilder();
    if (!TextUtils.isEmpty(description)) {
      text.append(description);
    }
    // When no installed client matched, the share falls back to Twitter's web intent, which passes
    // the url, a fixed layar hashtag and the description as separate query parameters.
    if (resolveInfo == null) {
      Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
      Uri.Builder uriBuilder = Uri.parse("https://twitter.com/intent/tweet").buildUpon();
      if (!TextUtils.isEmpty(url)) {
        uriBuilder.appendQueryParameter("url", url);
      }
      uriBuilder.appendQueryParameter("hashtags", "layar");
      uriBuilder.appendQueryParameter("text", text.toString());
      twitterIntent.setData(uriBuilder.build());
      twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      activity.startActivity(twitterIntent);
    } else {
      // An installed client gets a single text field: description "Hi" and link "x" become "Hi x
      // #layar", and with neither of them it is just " #layar".
      if (!TextUtils.isEmpty(url)) text.append(" " + url);
      text.append(" #layar");
      // Making the intent explicit targets the found client directly instead of showing a chooser.
      final Intent twitterIntent = IntentUtils.toExplicitIntent(shareText, resolveInfo);
      twitterIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
      activity.startActivity(twitterIntent);
    }
  }

  /**
   * Without extra info in the player config, the Facebook mobile site is used,
   * otherwise ShareOnFacebookActivity is started.
   */
  private static void shareOnFacebook(Activity activity, Uri shareUri) {
    if (PlayerConfig.getInstance().getExtraInfo() == null) {
      final String url = shareUri.getQueryParameter("link");
      shareOnFacebookWeb(activity, url);
    } else {
      Intent fbIntent = new Intent(activity, ShareOnFacebookActivity.class);
      fbIntent.putExtras(buildFacebookExtras(shareUri));
      fbIntent.putExtra("show_description", true);
      activity.startActivity(fbIntent);
    }
  }

  private static void shareDefault(final Activity activity, final Uri uri) {
    final String description = uri.getQueryParameter("description");
    // With description "Hi" and link "x", the subject is "Hi" and the body is "Hi x".
    final String text = description + " " + uri.getQueryParameter("link");
    shareText(activity, description, text);
  }
}
