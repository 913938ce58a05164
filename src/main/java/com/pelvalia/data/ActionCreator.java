/*
 * Rebuilds an Action from a parcel by reading each field in exactly the order Action.writeToParcel
 * writes them, so the two methods must change together.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionCreator implements Parcelable.Creator {
	public Action createFromParcel(Parcel parcel) {
		Action action = new Action();
		action.uri = parcel.readString();
		action.label = parcel.readString();
		action.contentType = parcel.readString();
		// Throws if the stored name is not a HttpMethod constant.
		action.method = HttpMethod.valueOf(parcel.readString());
		action.params = parcel.readString();
		action.activityType = parcel.readInt();
		// Booleans travel as ints, 1 for true and 0 for false; any other stored value reads back
		// as false.
		action.showActivity = (parcel.readInt() == 1) ? true : false;
		action.activityMessage = parcel.readString();
		action.closeBiw = (parcel.readInt() == 1) ? true : false;
		action.autoTriggerRange = parcel.readInt();
		action.autoTrigger = (parcel.readInt() == 1) ? true : false;
		action.autoTriggerOnly = (parcel.readInt() == 1) ? true : false;
		
		return action;
	}
	
	public Action[] newActionArray(int size) {
		return new Action[size];
	}
	
	/**
	 * Delegates to newActionArray so that the Parcelable contract gets a typed Action array.
	 */
	public Action[] newArray(int size) {
		return newActionArray(size);
	}
}
