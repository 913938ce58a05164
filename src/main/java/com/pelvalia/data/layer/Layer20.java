package com.pelvalia.data.layer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.data.Filter;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.util.GeoUtils;

import java.util.ArrayList;

/**
 * Parcelable description of a layer, filled by LayerBuilder from JSON. Equality and hash use only
 * name, so name must be set before the object is compared or put in a hashed collection.
 */
public class Layer20 implements Parcelable {
    static final String TAG = Layer20.class.getSimpleName();

    String name; //The unique name of the Layer.
    String title; //The (readable) name of the Layer to be exposed in user interfaces.
    String publisher; //The name of the Publisher of the Layer.
    /**
     * The e-mail address of the Publisher of the Layar.
     */
    String publisherEmail;
    /**
     * Integer indicating the type of Layer. Defaults to 0.
     */
    int type;
    /**
     * A short description of what the Layer is about.
     */
    String shortDescription;
    /**
     * Description exposed from the Layar details view.
     */
    String detailDescription;
    /**
     * General description of the Layer.
     */
    String description;
    /**
     * The URL of the icon of the Layer.
     */
    String icon;
    /**
     * The ARGB color of the banner background area of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int bannerBgColor;
    /**
     * The ARGB color of the banner text area of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int bannerTxtColor;
    /**
     * The ARGB color of the ciw inner color of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int innerColor;
    /**
     * The ARGB color of the ciw middle color of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int middleColor;
    /**
     * The ARGB color of the ciw outer color of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int outerColor;
    /**
     * The ARGB color of the ciw spot color of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int spotColor;
    /**
     * The ARGB color of the launch & biw title label of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int titleColor;
    /**
     * The ARGB color of the biw text of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int textColor;
    /**
     * The ARGB color of the biw background area of the Layer.
     * When the transparency byte of the ARGB value is missing, 0xff is assumed instead.
     */
    int biwBgColor;
    /**
     * The link URL of the Layer.
     */
    String linkUrl;
    /**
     * The status of the Layer.
     */
    int status;
    /**
     * Time of the Layer when it was last modified.
     */
    long modifiedTime;
    /**
     * Time of the Layer when it was being published
     */
    long publicationDate;
    /**
     * When set, on Layer launch the Filter list is shown.
     */
    boolean showFilterOnLaunch;
    /**
     * Country code of the Layer.
     */
    String countryCode;
    String authDescription; //The description text to explain the user why we need to log in
    boolean hasBiwBg;
    boolean hasBannerIcon;

    boolean replaceFilters;

    boolean[][] poiTypeFlags;
    Bitmap[][] poiBitmaps;
    Filter[] filters;
    /**
     * Default radius used until build() or applyQueryParameters() sets one from a RANGE_SLIDER
     * filter.
     */
    public int searchRadius = 1500;
    /**
     * If true, the search range is not limited.
     */
    public boolean rangeUnlimited = false;
    /**
     * If true, search radius is visible by default.
     */
    public boolean visibleByDefault = false;

    boolean takeMeThereEnabled;

    boolean authRequired;
    /**
     * Key/Value pair url fields
     */
    String authParams;
    /**
     * Label of the login action.
     */
    String authLabel;
    /**
     * URL used to log in.
     */
    String authUrl;
    /**
     * The URL prefix of POIs used to show the login link.
     */
    String poiDomainUrl;

    /**
     * Hosted screenshot url
     */
    String hostedScreenshotUrl;

    /**
     * Hosted screenshot button txt
     */
    String hostedButtonText;

    boolean featureTrackingEnabled;


    /**
     * A screenshot of the layer.
     */
    public String screenshotUrl;

    /**
     * Empty rather than null, so callers can iterate it without a null check when no reference
     * images were given.
     */
    public ReferenceImage[] referenceImages = new ReferenceImage[0];

    /**
     * The actual pois loaded within this layer.
     */
    private final ArrayList pois = new ArrayList();

    Layer20() {
    }

    public LayerBuilder edit() {
        return new LayerBuilder(this);
    }

    public ReferenceImage[] getReferenceImages() {
        return referenceImages;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any added, removed or reordered
     * field must be changed in both places, or every later field is read from the wrong offset.
     */
    private Layer20(Parcel in) {
        name = in.readString();
        type = in.readInt();
        title = in.readString();
        publisher = in.readString();
        publisherEmail = in.readString();
        shortDescription = in.readString();
        detailDescription = in.readString();
        description = in.readString();
        bannerBgColor = in.readInt();
        bannerTxtColor = in.readInt();
        hasBannerIcon = GeoUtils.readBoolean(in);
        innerColor = in.readInt();
        middleColor = in.readInt();
        outerColor = in.readInt();
        spotColor = in.readInt();
        titleColor = in.readInt();
        textColor = in.readInt();
        biwBgColor = in.readInt();
        hasBiwBg = GeoUtils.readBoolean(in);
        linkUrl = in.readString();
        icon = in.readString();
        status = in.readInt();
        modifiedTime = in.readLong();
        publicationDate = in.readLong();
        showFilterOnLaunch = GeoUtils.readBoolean(in);
        countryCode = in.readString();


        // Each row is written as its own length followed by its flags, because rows may differ in
        // length.
        int poiTypeFlagsLength = in.readInt();
        poiTypeFlags = new boolean[poiTypeFlagsLength][];
        for (int i = 0; i < poiTypeFlagsLength; i++) {
            int individualPoiTypeFlagsLength = in.readInt();
            poiTypeFlags[i] = new boolean[individualPoiTypeFlagsLength];
            in.readBooleanArray(poiTypeFlags[i]);
        }
        //we never write any bitmaps, so we do not need them here.

        Parcelable[] pFilters = in.readParcelableArray(Filter.class.getClassLoader());
        filters = new Filter[pFilters.length];
        for (int i = 0; i < pFilters.length; i++) {
            filters[i] = (Filter) pFilters[i];
        }

        screenshotUrl = in.readString();
        rangeUnlimited = GeoUtils.readBoolean(in);
        visibleByDefault = GeoUtils.readBoolean(in);
        replaceFilters = GeoUtils.readBoolean(in);

        takeMeThereEnabled = GeoUtils.readBoolean(in);

        authRequired = GeoUtils.readBoolean(in);
        authLabel = in.readString();
        authDescription = in.readString();
        poiDomainUrl = in.readString();
        authUrl = in.readString();
        authParams = in.readString();

        hostedScreenshotUrl = in.readString();
        hostedButtonText = in.readString();

        Parcelable[] refImages = in.readParcelableArray(ReferenceImage.class.getClassLoader());
        // A null or empty array keeps the default empty array, so referenceImages is never null
        // after unparcelling.
        if (refImages != null && refImages.length != 0) {
            referenceImages = new ReferenceImage[refImages.length];
            for (int i = 0; i < refImages.length; i++) {
                referenceImages[i] = (ReferenceImage) refImages[i];
            }
        }

        featureTrackingEnabled = GeoUtils.readBoolean(in);

        // Written last, so it must stay the last read.
        searchRadius = in.readInt();
    }

    /**
     * Built without LayerBuilder, so it gets empty poiTypeFlags and filters itself.
     */
    public static final Layer20 createQrCodeLayer() {
        Layer20 layer = new Layer20();
        layer.poiTypeFlags = new boolean[0][];
        layer.filters = new Filter[0];

        layer.name = "__QR-CODE_LAYER__";
        layer.title = "QR-Code";
        layer.featureTrackingEnabled = true;

        return layer;
    }

    public ArrayList getPois() {
        return pois;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Throws NullPointerException when this layer has no name. A different subclass instance with
     * the same name still counts as equal.
     */
    @Override
    public boolean equals(Object another) {
        if (!(another instanceof Layer20))
            return false;
        else
            return this.name.equals(((Layer20) another).name);
    }

    public int getBannerBgColor() {
        return bannerBgColor;
    }

    public int getBannerTxtColor() {
        return bannerTxtColor;
    }

    public int getInnerColor() {
        return innerColor;
    }

    /**
     * Matches equals by hashing only name, and also throws when name is null.
     */
    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBiwBgColor() {
        return biwBgColor;
    }

    public int getStatus() {
        return status;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public String getAuthParams() {
        return authParams;
    }

    public String getAuthLabel() {
        return authLabel;
    }

    public String getAuthDescription() {
        return authDescription;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getPoiDomainUrl() {
        return poiDomainUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getHostedScreenshotUrl() {
        return hostedScreenshotUrl;
    }

    public String getHostedButtonText() {
        return hostedButtonText;
    }

    @Override
    public String toString() {
        return TAG + ": " + getName();
    }

    public boolean isTakeMeThereEnabled() {
        return takeMeThereEnabled;
    }

    public boolean isFeatureTrackingEnabled() {
        return featureTrackingEnabled;
    }

    /**
     * Field order here defines the parcel layout that the Parcel constructor reads back.
     * poiTypeFlags must be non-null, and poiBitmaps and pois are never written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeInt(type);
        out.writeString(title);
        out.writeString(publisher);
        out.writeString(publisherEmail);
        out.writeString(shortDescription);
        out.writeString(detailDescription);
        out.writeString(description);
        out.writeInt(bannerBgColor);
        out.writeInt(bannerTxtColor);
        GeoUtils.writeBoolean(out, hasBannerIcon);
        out.writeInt(innerColor);
        out.writeInt(middleColor);
        out.writeInt(outerColor);
        out.writeInt(spotColor);
        out.writeInt(titleColor);
        out.writeInt(textColor);
        out.writeInt(biwBgColor);
        GeoUtils.writeBoolean(out, hasBiwBg);
        out.writeString(linkUrl);
        out.writeString(icon);
        out.writeInt(status);
        out.writeLong(modifiedTime);
        out.writeLong(publicationDate);
        GeoUtils.writeBoolean(out, showFilterOnLaunch);
        out.writeString(countryCode);

        // Each row length goes before that row's flags so the reader can size the array before
        // readBooleanArray fills it.
        out.writeInt(poiTypeFlags.length);
        for (boolean[] poiTypeIndividualFlags : poiTypeFlags) {
            out.writeInt(poiTypeIndividualFlags.length);
            out.writeBooleanArray(poiTypeIndividualFlags);
        }
        //we never write any bitmaps, so do not write them.

        out.writeParcelableArray(filters, flags);

        out.writeString(screenshotUrl);
        GeoUtils.writeBoolean(out, rangeUnlimited);
        GeoUtils.writeBoolean(out, visibleByDefault);
        GeoUtils.writeBoolean(out, replaceFilters);

        GeoUtils.writeBoolean(out, takeMeThereEnabled);

        GeoUtils.writeBoolean(out, authRequired);
        out.writeString(authLabel);
        out.writeString(authDescription);
        out.writeString(poiDomainUrl);
        out.writeString(authUrl);
        out.writeString(authParams);

        out.writeString(hostedScreenshotUrl);
        out.writeString(hostedButtonText);

        out.writeParcelableArray(referenceImages, flags);

        GeoUtils.writeBoolean(out, featureTrackingEnabled);

        out.writeInt(searchRadius);
    }

    public boolean isReplaceFilters() {
        return replaceFilters;
    }

    public Filter[] getFilters() {
        return filters;
    }


    public boolean isShowFilterOnLaunch() {
        return showFilterOnLaunch;
    }

    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new Layer20(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Layer20[size];
        }
    };
}
