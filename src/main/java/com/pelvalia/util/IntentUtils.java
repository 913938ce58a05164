/*
 * Helpers around PackageManager intent resolution, plus a query-string parser.
 * findResolveInfoForPackages tries package names in order through findResolveInfoForPackage, and
 * the ResolveInfo found can be passed to toExplicitIntent to pin a copy of the intent to that one
 * activity. canHandleIntent and canResolveIntent only test whether a launchable match exists.
 */
package com.pelvalia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of utilities to ease the tediousness of the Android Intent system
 */
public class IntentUtils {
    private static final String TAG = IntentUtils.class.getSimpleName();

    public static Intent toExplicitIntent(final Intent implicitIntent, final ResolveInfo resInfo) {
        Intent explicitIntent = null;
        // Returns null when either argument is null; nothing is resolved here.
        if ((resInfo != null) && (implicitIntent != null)) {
            explicitIntent = new Intent(implicitIntent);
            // The flags go on the copy; the caller's intent is left as it was.
            explicitIntent.addFlags(
                    Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            final ActivityInfo ai = resInfo.activityInfo;
            // The component is the resolved activity's package and class name, so the copy no
            // longer depends on intent-filter matching.
            explicitIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
        }
        return explicitIntent;
    }

    public static ResolveInfo findResolveInfoForPackage(final Context context, final Intent intent, final String pkgName) {
        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);

        if (activities != null) {
            for (final ResolveInfo info : activities) {
                // The first matching entry in PackageManager's result order wins; pkgName must not
                // be null, since equals is called on it.
                if (pkgName.equals(info.activityInfo.applicationInfo.packageName)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static ResolveInfo findResolveInfoForPackages(final Context context, final Intent intent,
            final String[] pkgNames) {

        // Package names are tried in array order and the first one that resolves wins; an empty
        // array gives null.
        for (final String pkgName : pkgNames) {
            final ResolveInfo resinfo = findResolveInfoForPackage(context, intent, pkgName);
            if (resinfo != null) {
                return resinfo;
            }
        }
        return null;
    }

    public static Map parseQueryParams(final Uri uri) {
        final Map params;
        if (uri == null) {
            params = new HashMap();
        } else {
            params = new HashMap();
            final String query = uri.getQuery();
            if (query != null) {
                final String[] keyValues = query.split("&");
                for (final String keyValue : keyValues) {
                    final String[] split = keyValue.split("=");
                    // Pairs without '=' or with nothing after it are skipped: for the query
                    // a=1&b&c= only a maps to 1, because "c=" splits to one element. A repeated
                    // key keeps its last value.
                    if (split.length >= 2) {
                        params.put(split[0], split[1]);
                    }
                }
            }
        }
        return params;
    }

    public static boolean canHandleIntent(final Context context, final Intent intent) {
        return canResolveIntent(context.getPackageManager(), intent);
    }

    public static boolean canResolveIntent(final PackageManager packageManager, final Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities whose filters accept CATEGORY_DEFAULT, the
        // ones startActivity can use for an implicit intent.
        return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }
}
