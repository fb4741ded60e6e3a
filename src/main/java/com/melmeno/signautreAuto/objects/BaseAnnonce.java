/*
 * Holds a numeric code with its label and carries both through an Android Parcel; Brand, CarColor
 * and Energy extend it with JSON reading and writing.
 */
package com.melmeno.signautreAuto.objects;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 		Base class for code/label items (brand, energy, color...)
 * */
public class BaseAnnonce implements Parcelable {

	public static final String LOG_TAG = BaseAnnonce.class.getSimpleName();

	public long mCode = 0;
	public String mLabel = "";
	
	public BaseAnnonce() {}

    /**
     * Reads in the order writeToParcel writes: code, then label.
     */
    public BaseAnnonce(Parcel in) {
    	mCode = in.readLong();
    	mLabel = in.readString();
    }
    
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mCode);
		out.writeString(mLabel);
	}
	
	/**
	 * Builds a plain BaseAnnonce whatever subclass wrote the Parcel, since Brand, CarColor and
	 * Energy declare no CREATOR of their own.
	 */
	public static final Parcelable.Creator<BaseAnnonce> CREATOR
			= new Parcelable.Creator<BaseAnnonce>() {
        public BaseAnnonce createFromParcel(Parcel in) {
            return new BaseAnnonce(in);
        }
 
        public BaseAnnonce[] newArray(int size) {
            return new BaseAnnonce[size];
        }
    };
	
}
