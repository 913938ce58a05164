/*
 * Wraps the platform WebView cookie store. initCookies must run first: it creates the sync
 * manager, drops session and expired cookies, and turns cookie acceptance on. getCookie then
 * prunes expired cookies before reading them for a URL.
 */
package com.pelvalia.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {
	
    private final static CookieHelper INSTANCE = new CookieHelper();

    /**
     * Private so the shared INSTANCE is the only object.
     */
    private CookieHelper() { /* Singleton */}
    
    public static CookieHelper getInstance() {
              return INSTANCE;
    }
    
    @SuppressWarnings("deprecation")
	public static void initCookies( Context context ) {
    	CookieSyncManager.createInstance(context);
    	CookieManager.getInstance().removeSessionCookie();
    	CookieManager.getInstance().removeExpiredCookie();
    	CookieManager.getInstance().setAcceptCookie(true);
    }

    @SuppressWarnings("deprecation")
	public String getCookie(String url) {
    	CookieManager.getInstance().removeExpiredCookie();
        return CookieManager.getInstance().getCookie(url);
    }
}
