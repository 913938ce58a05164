package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of a reference image. 
 *
 */
public class ReferenceImage implements Parcelable
{	
	/**
	 * Descriptor for a transition between 2 reference images. 
	 *
	 */
	public static class Link implements Parcelable  {
		public String to;
		public Transform transform;
		
		private Link() {}
		
		Link(Parcel parcel) {
			to = parcel.readString();
			transform = parcel.readParcelable(Transform.class.getClassLoader());
		}
		
		public static Link fromJson(JSONObject linkJson) throws JSONException {
			Link link = new Link();
			link.to = linkJson.getString("to");
			link.transform = Transform.fromJson(linkJson.getJSONObject("transform"));
			return link;
		}
		
		public int describeContents() {
			return 0;
		}
		
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(to);
			dest.writeParcelable(transform, 0);
		}
		
		/**
		 * Creator class, needed by Android runtime for deserialization.
		 *
		 */
		public static final Parcelable.Creator CREATOR = new ReferenceImageLinkCreator();
	}
	
	public String key;
	public String featuresUrl;
	public String imageUrl;
	public boolean hasSize = false;
	public float width;
	public float height;
	public boolean hasLinks = false;
	public List links = new ArrayList();
	
	public ReferenceImage() {
	}
	
	/**
	 * Reconstructor used to return this ReferenceImage from a Parcel
	 * @param source Parcel
	 */
	public ReferenceImage(Parcel source) {
		this.key = source.readString();
		this.featuresUrl = source.readString();
		this.imageUrl = source.readString();
		// The flag is read as an int, but writeToParcel writes hasSize as a byte. The two sides
		// must agree for the fields after it to line up.
		this.hasSize = (source.readInt() == 1) ? true : false;
		if(this.hasSize) {
			this.width = source.readFloat();
			this.height = source.readFloat();
		}
		this.hasLinks = (source.readInt() == 1) ? true : false;
		// The link count is only present when hasLinks is 1, matching writeToParcel.
		if(this.hasLinks) {
			int count = source.readInt();
			for(int i = 0; i < count ; i++) {
				ReferenceImage.Link link = 
					source.readParcelable(ReferenceImage.Link.class.getClassLoader());
				links.add(link);
			}
		}
	}
	
	/**
	 * Static method to create a ReferenceImage from a JSON representation
	 * @param referenceJson JSON object containing the attributes to set on the new ReferenceImage
	 * @return New ReferenceImage populated
	 */
	public static ReferenceImage fromJson(JSONObject referenceJson) throws JSONException {
		ReferenceImage reference = new ReferenceImage();
		
		reference.key = referenceJson.optString("key");
		reference.featuresUrl = referenceJson.optString("featuresUrl");
		reference.imageUrl = referenceJson.optString("imageUrl");
		
		// Check if reference has size information
		if(referenceJson.has("width") && referenceJson.has("height")) {
			reference.width = (float)referenceJson.optDouble("width", 1.0d);
			reference.height = (float)referenceJson.optDouble("height", 1.0d);
			reference.hasSize = true;	
		}
		
		// Get links, if any
		if(referenceJson.has("links")) {
			reference.hasLinks = true;
			JSONArray linksArray = referenceJson.getJSONArray("links");
			for(int i = 0; i < linksArray.length(); i++) {
				Link link = Link.fromJson(linksArray.getJSONObject(i));
				reference.links.add(link);
			}
		}		
		
		return reference;
	}
	
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		this.hasSize = true;
	}
	
	/**
	 * Describe content, required by Android runtime for parcelable implementation
	 */
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Compares only key and featuresUrl. Throws NullPointerException if either is null on this
	 * object.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		
		if(o instanceof ReferenceImage) {
			ReferenceImage other = (ReferenceImage)o;
			// Two reference images are the same if they have the same key and featureUrl
			if(this.key.equals(other.key)
				&& this.featuresUrl.equals(other.featuresUrl)) {
				equal = true;
			}
		}

		return equal;
	}
	
	/**
	 * Lists public fields only, found by reflection.
	 */
	public String toString() {
		StringBuilder str = new StringBuilder();
		Field[] fields = this.getClass().getFields();
		for(int i=0; i < fields.length; i++) {
			try {
				Object value = fields[i].get(this);
				str.append("\n ").append(fields[i].getName()).append(" = ");
				if(value == null) {
					str.append("null");
				} else {
					str.append(value.toString());
				}
			} catch(IllegalArgumentException ex) {
			} catch(IllegalAccessException ex) {
			}
		}
		return str.toString();
	}
	


	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
		dest.writeString(this.featuresUrl);
		dest.writeString(this.imageUrl);
		dest.writeByte((byte)(hasSize?1:0));
		if(hasSize) {
			dest.writeFloat(this.width);
			dest.writeFloat(this.height);
		}
		dest.writeInt(hasLinks ? 1 : 0);
		if(hasLinks) {
			dest.writeInt(links.size());
			for(Object link : links) {
				dest.writeParcelable((Parcelable) link, flags);
			}
		}
	}

	/**
     * Creator class, needed by Android runtime for deserialization.
     *
     */
    public static final Parcelable.Creator CREATOR = new ReferenceImageCreator();
}
