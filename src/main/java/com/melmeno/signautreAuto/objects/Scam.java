/*
 * Holds an identifier with a title and a text, read from and written to a JSON object keyed id,
 * titre and texte, and passed through an Android Parcel in the same order.
 */
package com.melmeno.signautreAuto.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;

public class Scam implements Parcelable {

	public static final String LOG_TAG = Scam.class.getSimpleName();
	
	public long mId = 0;
	public String mTitle = "";
	public String mText = "";
	
	public Scam() {}

    /**
     * Reads id, title, then text, mirroring writeToParcel; Parcel values have no names, so both
     * methods have to change together.
     */
    public Scam(Parcel in) {
		mId = in.readLong();
		mTitle = in.readString();
		mText = in.readString();
    }
    
    /**
     * Takes the three known keys, skips any others, keeps current values for absent ones, and
     * skips a value that is not an object.
     */
    public void readFromJson(JsonReader reader) throws IOException {
		JsonToken next = reader.peek();
        if (next == JsonToken.BEGIN_OBJECT) {
			String name="";
			reader.beginObject();
			while (reader.hasNext()) {
				name = reader.nextName();
				if (name.equals("id")) {
					mId = reader.nextLong(0);
				} else if (name.equals("titre")) {
					mTitle = reader.nextString("");
				} else if (name.equals("texte")) {
					mText = reader.nextString("");
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
        } else {
			reader.skipValue();
        }
	}
    
    public void writeToJson(JsonWriter writer) throws IOException {
		writer.beginObject().name("id").value(mId).
			name("titre").value(mTitle).
			name("texte").value(mText);
		writer.endObject();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mId);
		out.writeString(mTitle);
		out.writeString(mText);
	}

	/**
	 * Required by the Parcelable contract under this exact name; newArray only allocates null
	 * slots.
	 */
	public static final Parcelable.Creator<Scam> CREATOR
			= new Parcelable.Creator<Scam>() {
        public Scam createFromParcel(Parcel in) {
            return new Scam(in);
        }
 
        public Scam[] newArray(int size) {
            return new Scam[size];
        }
    };
	
}
