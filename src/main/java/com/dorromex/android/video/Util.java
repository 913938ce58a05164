package com.dorromex.android.video;

public class Util {
	/**
	 * Trivial method for extracting params from a url
	 * 
	 * @param url
	 *            the url to search for params
	 * @param s
	 *            the parameter name, without the trailing '='
	 * @return the parameter value, or null if the parameter is absent
	 */
	protected static String getParam(String url, String s) {
		String result = null;
		// An & match is tried first, so a parameter after & is found before one directly after ?.
		int index = url.indexOf("&" + s + "=");
		if (index == -1)
			index = url.indexOf("?" + s + "=");
		if (index != -1) {
			// The +2 skips the leading delimiter and the '='; for "?id=7&x=1" with s "id" this
			// yields "7&x=1", then "7".
			result = url.substring(index + s.length() + 2);
			int andIndex = result.indexOf('&');
			if (andIndex != -1)
				result = result.substring(0, andIndex);

		}

		return result;
	}
}
