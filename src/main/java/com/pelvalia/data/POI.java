/*
 * Holds the data of one POI of a layer, with its content object and that object's viewport, and
 * moves all three through an Android Parcel. writeToParcel writes the fields in a fixed order, and
 * readFromParcel, which subclasses call to rebuild a POI, reads them back in exactly that order.
 * POIObject and Viewport follow the same scheme through their own parcel constructors, nested
 * inside the POI's parcel.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.core.animation.AnimationSet;
import com.pelvalia.util.GeoUtils;

/**
 * Base of the POIs a layer serves, filled by PoiParser. The kind (3 geo, 4 tracked) is set by the
 * subclass and kept apart from the icon type the JSON gives.
 */
public abstract class POI implements Parcelable
{
	/**
	 * The content object of a POI: a model, image, video or page shown in place of the icon.
	 */
	public static class POIObject implements Parcelable
	{
		public String url;
		public String reducedUrl;
		public String previewImage;
		public float size = 1;
		public String mimeType;
		public Viewport viewport;

		public POIObject() {
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them; changing one side without
		 * the other shifts every later value.
		 */
		POIObject(Parcel parcel) {
			url = parcel.readString();
			reducedUrl = parcel.readString();
			previewImage = parcel.readString();
			size = parcel.readFloat();
			mimeType = parcel.readString();
			// The viewport may be null: writeParcelable writes a null marker, and readParcelable
			// turns it back into null.
			viewport = parcel.readParcelable(Viewport.class.getClassLoader());
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(url);
			parcel.writeString(reducedUrl);
			parcel.writeString(previewImage);
			parcel.writeFloat(size);
			parcel.writeString(mimeType);
			parcel.writeParcelable(viewport, flags);
		}

		public static final Parcelable.Creator CREATOR = new POIObjectCreator();
	}

	/**
	 * Size and interaction flags of an HTML content object.
	 */
	public static class Viewport implements Parcelable
	{
		public int width;
		public int height;
		/**
		 * An HTML object is interactive but neither scalable nor scrollable unless these are set.
		 */
		public boolean scalable = false;
		public boolean scrollable = false;
		public boolean interactive = true;

		public Viewport() {
		}

		/**
		 * Each boolean goes through GeoUtils.readBoolean, which pairs with GeoUtils.writeBoolean
		 * in writeToParcel, so the two must change together.
		 */
		Viewport(Parcel parcel) {
			width = parcel.readInt();
			height = parcel.readInt();
			scalable = GeoUtils.readBoolean(parcel);
			scrollable = GeoUtils.readBoolean(parcel);
			interactive = GeoUtils.readBoolean(parcel);
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeInt(width);
			parcel.writeInt(height);
			GeoUtils.writeBoolean(parcel, scalable);
			GeoUtils.writeBoolean(parcel, scrollable);
			GeoUtils.writeBoolean(parcel, interactive);
		}

		public static final Parcelable.Creator CREATOR = new ViewportCreator();
	}

	public String id;
	/** 3 for a GeoPOI, 4 for a tracked FTPoi. */
	public int kind;
	/** The icon type (custom ciw index) from the JSON. */
	public int type;
	public String title;
	public String description;
	public String footnote;
	public String iconUrl;
	public String imageUrl;
	public POIObject poiObject;
	/** 1 icon, 2 image, video or page, 3 model. */
	public int mediaType;
	public Transform transform;
	public boolean hasAlt;
	public float alt;
	public boolean hasRelativeAlt;
	public float relativeAlt;
	public Action[] actions;
	public boolean inFocus;
	public boolean showSmallBiw = true;
	public boolean showBiwOnClick = true;
	public boolean biwCollapsed;
	public boolean focusable = true;
	public int sortOrder;
	public int anchor;
	public AnimationSet animations = new AnimationSet();

	/** Distance in metres, bearing in degrees and x east / y north of the device, set from the location. */
	public int distance;
	public int scaledDistance;
	public float bearing;
	public float x;
	public float y;
	protected final float[] distanceResults = new float[2];

	/**
	 * Must mirror writeToParcel field by field. Fields that are never parcelled (focusable,
	 * sortOrder, anchor, animations, bearing, x, y) keep their initial values in the rebuilt POI.
	 */
	protected void readFromParcel(Parcel parcel) {
		id = parcel.readString();
		kind = parcel.readInt();
		type = parcel.readInt();
		title = parcel.readString();
		description = parcel.readString();
		footnote = parcel.readString();
		iconUrl = parcel.readString();
		imageUrl = parcel.readString();
		poiObject = parcel.readParcelable(POIObject.class.getClassLoader());
		mediaType = parcel.readInt();
		transform = parcel.readParcelable(Transform.class.getClassLoader());
		hasAlt = GeoUtils.readBoolean(parcel);
		alt = parcel.readFloat();
		hasRelativeAlt = GeoUtils.readBoolean(parcel);
		relativeAlt = parcel.readFloat();
		// readParcelableArray returns a Parcelable[], which cannot be cast to Action[]. arraycopy
		// stores each element with a runtime type check instead.
		Parcelable[] parceledActions = parcel.readParcelableArray(Action.class.getClassLoader());
		// The parcel always holds an array, because writeToParcel writes an empty one for null
		// actions. A POI written with actions null therefore reads back with a zero-length array,
		// not null.
		actions = new Action[parceledActions.length];
		System.arraycopy(parceledActions, 0, actions, 0, actions.length);
		inFocus = GeoUtils.readBoolean(parcel);
		showSmallBiw = GeoUtils.readBoolean(parcel);
		showBiwOnClick = GeoUtils.readBoolean(parcel);
		biwCollapsed = GeoUtils.readBoolean(parcel);
		distance = parcel.readInt();
		scaledDistance = parcel.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeInt(kind);
		parcel.writeInt(type);
		parcel.writeString(title);
		parcel.writeString(description);
		parcel.writeString(footnote);
		parcel.writeString(iconUrl);
		parcel.writeString(imageUrl);
		parcel.writeParcelable(poiObject, flags);
		parcel.writeInt(mediaType);
		parcel.writeParcelable(transform, flags);
		GeoUtils.writeBoolean(parcel, hasAlt);
		parcel.writeFloat(alt);
		GeoUtils.writeBoolean(parcel, hasRelativeAlt);
		parcel.writeFloat(relativeAlt);
		// A null actions field is written as an empty array, so the reader can always take the
		// array's length.
		parcel.writeParcelableArray(actions != null ? actions : new Action[0], flags);
		GeoUtils.writeBoolean(parcel, inFocus);
		GeoUtils.writeBoolean(parcel, showSmallBiw);
		GeoUtils.writeBoolean(parcel, showBiwOnClick);
		GeoUtils.writeBoolean(parcel, biwCollapsed);
		parcel.writeInt(distance);
		parcel.writeInt(scaledDistance);
	}
}
