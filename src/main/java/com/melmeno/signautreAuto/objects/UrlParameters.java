package com.melmeno.signautreAuto.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object for parameters of the $_GET
 */
public class UrlParameters implements Parcelable {

    /** Log tag */
    public static final String LOG_TAG = UrlParameters.class.getSimpleName();

    /**
     * The marque
     */
    public long mBrand = 0;
    /**
     * The modele
     */
    public long mModel = 0;
    /**
     * The energie
     */
    public long mEnergy = -1;
    /**
     * The typ
     */
    public long mType = -1;


    // FOR THE FORM
    /**
     * The prixmaxi
     */
    public long mPricemax = 999999;
    /**
     * The anmini
     */
    public long mAnmini = 1900;
    /**
     * The kmmaxi
     */
    public long mKmmaxi = 999999;
    /**
     * The region
     */
    public long mRegion = 99;
    /**
     * The fulltext
     */
    public String mFulltext = "";

    /**
     * Empty contructor
     */
    public UrlParameters() {

    }

    /**
     * Unserialising the parameters
     * @param in The parcel
     */
    public UrlParameters(final Parcel in) {
        // The read order must match writeToParcel exactly, since a Parcel has no field names.
        // Reordering either side swaps values silently.
        this.mBrand = in.readLong();
        this.mModel = in.readLong();
        this.mEnergy = in.readLong();
        this.mType = in.readLong();
        this.mPricemax = in.readLong();
        this.mAnmini = in.readLong();
        this.mKmmaxi = in.readLong();
        this.mRegion = in.readLong();
        // A null mFulltext written by writeString comes back as null, not "".
        this.mFulltext = in.readString();
    }

    /**
     * Reset the object into initial value
     */
    public void clear() {
        // INIT the structure
        mBrand = 0;
        // These values must stay equal to the field initializers, so a cleared object matches a
        // new one.
        mModel = 0;
        mEnergy = -1;
        mType = -1;
        // FOR THE FORM
        mPricemax = 999999;
        // The form defaults are the widest bounds, so the search starts with no price, year,
        // mileage or region limit.
        mAnmini = 1900;
        mKmmaxi = 999999;
        mRegion = 99;
        mFulltext = "";
    }

    @Override
    public int describeContents() {
        // Nothing in this parcel is a file descriptor, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Keep this order in step with the Parcel constructor. Adding a field means adding it at
        // the same position in both.
        out.writeLong(this.mBrand);
        out.writeLong(this.mModel);
        out.writeLong(this.mEnergy);
        out.writeLong(this.mType);
        out.writeLong(this.mPricemax);
        out.writeLong(this.mAnmini);
        out.writeLong(this.mKmmaxi);
        out.writeLong(this.mRegion);
        out.writeString(this.mFulltext);
    }

    /**
     * Android uses this to rebuild the object from a Bundle or Intent extra.
     */
    public static final Creator<UrlParameters> CREATOR = new Creator<UrlParameters>() {
        @Override
        public UrlParameters createFromParcel(final Parcel in) {
            return new UrlParameters(in);
        }

        @Override
        public UrlParameters[] newArray(final int size) {
            return new UrlParameters[size];
        }
    };
    // End Parcelable

}
