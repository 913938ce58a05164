package com.dorromex.android.utils;

import android.content.Context;
import android.content.res.Resources;

public class Res {

	/**
	 * Returns the resources id of a given resource name and the resources type
	 * 
	 * @param ctx
	 *            the context (normally an activity) of the calling class
	 * @param type
	 *            type of the resource (e.g. layout)
	 * @param resName
	 *            name of the resources (e.g. main)
	 * @return the id if the resource exists, else throws a NotFoundException
	 */
	public static int getResId(Context ctx, String type, String resName) {
		// getIdentifier returns 0 when no resource matches, so a lookup miss becomes an exception
		// instead of an id of 0.
		int returnMe = ctx.getResources().getIdentifier(resName, type,
				ctx.getPackageName());
		if (returnMe == 0)
			throw new Resources.NotFoundException(type + "/" + resName + " does not exist");
		return returnMe;
	}
}
