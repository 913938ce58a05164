package com.talbemex.resolver;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class of the payoffs a resolve result carries
 * @see StandardPayoff
 * @see RichPayoff
 */
public class Payoff implements Parcelable {

    /**
     * Package-private constructors, so only this package can create payoffs.
     */
    Payoff() {
    }

    /**
     * Reads the base fields written by {@link #writeToParcel}; the base class has none
     */
    Payoff(Parcel source) {
    }

    /**
     * Copies the base fields, of which there are none.
     */
    Payoff(Payoff payoff) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing; a subclass writes its own fields after these and reads them back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
