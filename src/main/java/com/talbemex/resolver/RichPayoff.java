package com.talbemex.resolver;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rich Payoff class
 * Subclass of {@link Payoff}
 */
public class RichPayoff extends Payoff {

    public enum TemplateType { Overlay, Modal }

    public enum Field { Type, Token, Url, To, Subject, Message, StartUtc, EndUtc, Title, Location, Description, PhoneNumber, RichPayoffId, MapUrl, ItemToShare };

    public static final Parcelable.Creator<RichPayoff> CREATOR = new Parcelable.Creator<RichPayoff>() {

        @Override
        public RichPayoff createFromParcel(Parcel source) {
            // Base Payoff fields are read first because writeToParcel calls the superclass before
            // writing its own fields, so the stream begins with them.
            Payoff payoff = new Payoff(source);
            // The reads below must keep exactly the order and types used in writeToParcel, or
            // every later field shifts.
            String sID = source.readString();
            String sVersion = source.readString();
            // An empty string is written when no template type is set
            String sType = source.readString();
            // valueOf throws IllegalArgumentException for a name that is not a TemplateType
            // constant, so only names written by writeToParcel are expected here.
            TemplateType eType = (sType == null || sType.isEmpty()) ? null : TemplateType.valueOf(sType);
            // A primary flag is stored as an int, with any nonzero value taken as true.
            boolean bPrimary = source.readInt() != 0;
            String sLocation = source.readString();
            String sDescription = source.readString();
            String sControlsJSON = source.readString();
            String sActionsJSON = source.readString();
            String sPath = source.readString();
            return new RichPayoff(payoff, sID, sVersion, eType, bPrimary, sLocation, sDescription, sControlsJSON, sActionsJSON, sPath);
        }

        @Override
        public RichPayoff[] newArray(int size) {
            return new RichPayoff[size];
        }
    };

    private String msID;
    private String msVersion;
    private TemplateType meType;
    private boolean mbPrimary;
    private String msLocation;
    private String msDescription;
    private String msControlsJSON;
    private String msActionsJSON;
    private String msPath;

    RichPayoff(Payoff payoff, String sID, String sVersion, TemplateType eType, boolean bPrimary, String sLocation, String sDescription, String sControlsJSON, String sActionsJSON, String sPath) {
        super(payoff);
        msID = sID;
        msVersion = sVersion;
        meType = eType;
        mbPrimary = bPrimary;
        msLocation = sLocation;
        msDescription = sDescription;
        msControlsJSON = sControlsJSON;
        msActionsJSON = sActionsJSON;
        msPath = sPath;
    }

    /**
     * Returns the Rich Payoff ID
     * @return the Rich Payoff ID
     */
    public String getID() {
        return msID;
    }

    /**
     * Returns the Rich Payoff version
     * @return the version
     */
    public String getVersion() {
        return msVersion;
    }

    /**
     * Returns the enumerated template type to be used when displaying the Rich Payoff
     * @return template type see {@link com.talbemex.resolver.RichPayoff.TemplateType}
     */
    public TemplateType getType() {
        return meType;
    }

    /**
     * Returns whether this Rich Payoff is the primary one for the resolve result
     * @return {@code true} if this Rich Payoff is the primary one for the resolve result
     */
    public boolean isPrimary() {
        return mbPrimary;
    }

    /**
     * Returns the Location of the Rich Payoff
     * @return the Location
     */
    public String getLocation() {
        return msLocation;
    }

    /**
     * Returns the Rich Payoff Description
     * @return the Description
     */
    public String getDescription() {
        return msDescription;
    }

    /**
     * Returns a string representation of the Controls JSON
     * @return Controls JSON
     */
    public String getControlsJSON() {
        // The stored value is the bare Actions or Controls content, so it is wrapped under a named
        // key to form a full JSON object; a null field becomes the literal text null.
        return "{" + "\"Controls\": " + msControlsJSON + "}";
    }

    /**
     * Returns a string representation of the Actions JSON
     * @return Actions JSON
     */
    public String getActionsJSON() {
        return "{" + "\"Actions\": " + msActionsJSON + "}";
    }

    /**
     * Returns a string representation of the Controls and Actions JSON
     * @return Controls and Actions JSON
     */
    public String getControlsActionsJSON() {
        // Both stored fragments are joined into one object, e.g. {"Controls": [...],"Actions":
        // [...]}.
        return "{" + "\"Controls\": " + msControlsJSON + ",\"Actions\": " + msActionsJSON + "}";
    }

    /**
     * Returns the Rich Payoff path
     * @return the path
     */
    public String getPath() {
        return msPath;
    }

    void setPath(String sPath) {
        msPath = sPath;
    }

    /**
     * Looks up the action bound to the given control and returns the requested field of it
     * @return the field value, or {@code null} if not found
     */
    public String getActionField(String sControlID, Field eField) {
        // A missing control ID or field gives null, the same as a control with no action.
        if (sControlID == null || eField == null)
            return null;
        JSONObject joActionsJSON;
        try {
            // Parsing goes through getActionsJSON so the stored fragment gets its "Actions"
            // wrapper; malformed content gives null.
            joActionsJSON = new JSONObject(getActionsJSON());
        } catch (JSONException e1) {
            e1.printStackTrace();
            return null;
        }
        JSONObject joAction = null;
        JSONArray jaActions = null;
        // An Actions value that is not an array, including null, is treated as no actions.
        jaActions = joActionsJSON.optJSONArray("Actions");
        if (jaActions == null)
            return null;
        for (int n = 0; n < jaActions.length(); n++) {
            try {
                // Any non-object entry ends the whole search with null rather than skipping that
                // entry.
                joAction = jaActions.getJSONObject(n);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // Only the first action whose ControlId matches is used; later duplicates are ignored.
            if (joAction != null && joAction.optString("ControlId").equals(sControlID))
                return joAction.optString(eField.name(), null);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msID);
        dest.writeString(msVersion);
        // A null type is written as an empty string, which createFromParcel maps back to null.
        dest.writeString(meType == null ? "" : meType.name());
        dest.writeInt(mbPrimary ? 1 : 0);
        dest.writeString(msLocation);
        dest.writeString(msDescription);
        dest.writeString(msControlsJSON);
        dest.writeString(msActionsJSON);
        dest.writeString(msPath);
    }
}
