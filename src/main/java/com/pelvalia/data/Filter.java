package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements Parcelable {
	
	// Standard filters.
	public static final Filter GEO     = new Filter("geo");      
	public static final Filter RADIUS  = new Filter("radius");   
	public static final Filter KEYWORD = new Filter("keyword");		  
	
   public String name ; 
   public JSONObject parameters;
   
   public Filter(String aName)
   {
      name = aName;
   }
   
   public static boolean isStandard(Filter aFilter)
   {
	   // Compares by identity, so a new Filter named "geo" is not standard.
	   return (aFilter == GEO || aFilter == RADIUS || aFilter == KEYWORD); 
   }

	public int describeContents() {
    	return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        // A filter without parameters, such as a standard one, writes null. The parcel constructor
        // also leaves parameters null when the stored text is not valid JSON.
        parcel.writeString(parameters == null ? null : parameters.toString());
        
    }

    public static final Parcelable.Creator CREATOR = new FilterCreator();
	
	Filter(Parcel parcel)
	{
		name = parcel.readString();
		
		String json = parcel.readString();
		try {
			parameters = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
