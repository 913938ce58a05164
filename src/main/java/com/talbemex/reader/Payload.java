/*
 * Holds a watermark payload either as a numeric type and data pair or as a barcode string, and
 * lets Android pass it between components as a Parcelable. The string form always gets type
 * BARCODE_TYPE and data 0. writeToParcel writes type, data and string in that order, and CREATOR
 * must read them back in the same order.
 */
package com.talbemex.reader;

import android.os.Parcel;
import android.os.Parcelable;

public class Payload implements Parcelable
{
	private static final int BARCODE_TYPE = 0xFD;
	
	private int mPayloadType;
	private long mPayloadData;
	private String mPayloadString;
	
	public Payload(int payloadType, long payloadData) {
		mPayloadType		= payloadType;
		mPayloadData		= payloadData;
		mPayloadString	= null;
	}
	
	public Payload(String payloadString) {
		mPayloadType			= BARCODE_TYPE;
		mPayloadData			= 0;
		mPayloadString  	= payloadString;
	}
	
	public int getPayloadType()  {
		return mPayloadType;
	}
	
	public long getPayloadData() {
		return mPayloadData;
	}
	
	public String getPayloadDataAsString() {
		// Numeric payloads print their data in decimal, so data 42 gives "42".
		return mPayloadString ==  null ? String.valueOf(mPayloadData) : mPayloadString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(mPayloadType);
		parcel.writeLong(mPayloadData);
		parcel.writeString(mPayloadString);
	}
	
	public static final Parcelable.Creator<Payload> CREATOR
  	= new Parcelable.Creator<Payload>() {
		public Payload createFromParcel(Parcel in) {
			int payloadType = in.readInt();
			long payloadData = in.readLong();
			String payloadString = in.readString();
			
			// A non-null string selects the barcode constructor, which sets type and data back to
			// BARCODE_TYPE and 0.
			return 	(payloadString ==  null ? 
					new Payload(payloadType, payloadData) :
					new Payload(payloadString));
		}
		
		public Payload[] newArray(int size) {		
			return new Payload[size];
		}
	};
	
	public boolean equals(Payload inPayload) {
    // The string test counts two nulls as equal and never calls equals on null.
    return ((mPayloadData == inPayload.mPayloadData) &&
    	(mPayloadType == inPayload.mPayloadType) &&
    	(mPayloadString == null ? inPayload.mPayloadString == null : mPayloadString.equals(inPayload.mPayloadString)));
  }
  
  public String toString() {
  	// Both branches give "data:type", so data 42 with type 1 gives "42:1".
  	return (mPayloadString == null ? 
  			this.getPayloadData() + ":" + this.getPayloadType() : this.getPayloadDataAsString() + ":" + this.getPayloadType());
  }
}
