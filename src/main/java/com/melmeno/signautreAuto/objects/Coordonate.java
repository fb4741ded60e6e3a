/*
 * Holds an address text with its latitude and longitude, read from JSON where the coordinates sit
 * under geometry.location, written back as one flat JSON object, and passed through an Android
 * Parcel in a fixed order.
 */
package com.melmeno.signautreAuto.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;

/*
 * 		Address with its latitude/longitude
 * */
public class Coordonate implements Parcelable {
	
	public static final String LOG_TAG = Coordonate.class.getSimpleName();

	public String mFormattedAddress = "";
	public double mLat = 0;
	public double mLng = 0;

	public Coordonate(){}
	
    /**
     * Reads address, latitude, then longitude in the order writeToParcel writes them; changing one
     * side alone misaligns the values.
     */
    public Coordonate(Parcel in) {
		mFormattedAddress = in.readString();
		mLat = in.readDouble();
		mLng = in.readDouble();
    }
    
    /**
     * Reads formatted_address and the nested geometry.location.lat and lng. Every other key at
     * each level is skipped, and keys that are missing leave the current values. A value that is
     * not an object is skipped whole.
     */
    public void readFromJson(JsonReader reader) throws IOException {
		JsonToken next = reader.peek();
		String name="";
        if (next == JsonToken.BEGIN_OBJECT) {
			reader.beginObject();
			while (reader.hasNext()) {
					name = reader.nextName();
					if (name.equals("formatted_address")) {
						mFormattedAddress = reader.nextString("");
					} else if (name.equals("geometry")) {
						// Opens geometry without peeking first, so this branch expects an object
						// there.
						reader.beginObject();
						while (reader.hasNext()) {
							name = reader.nextName();
							if (name.equals("location")) {
								// lat and lng are read only from here; a location holding just one
								// of them changes just that coordinate.
								reader.beginObject();
								while (reader.hasNext()) {
									name = reader.nextName();
									if (name.equals("lat")) {
										mLat = reader.nextDouble(0.0);
									} else if (name.equals("lng")) {
										mLng = reader.nextDouble(0.0);
									} else {
										reader.skipValue();
									}
								}
								reader.endObject();
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
        } else {
			reader.skipValue();
        }
	}
    
    /**
     * Writes lat and lng beside formatted_address at the top level rather than under
     * geometry.location.
     */
    public void writeToJson(JsonWriter writer) throws IOException {
		writer.beginObject().name("formatted_address").value(mFormattedAddress).
			name("lat").value(mLat).name("lng").value(mLng);
		writer.endObject();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mFormattedAddress);
		out.writeDouble(mLat);
		out.writeDouble(mLng);
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild a Coordonate from a Parcel.
	 */
	public static final Parcelable.Creator<Coordonate> CREATOR
			= new Parcelable.Creator<Coordonate>() {
        public Coordonate createFromParcel(Parcel in) {
            return new Coordonate(in);
        }
 
        public Coordonate[] newArray(int size) {
            return new Coordonate[size];
        }
    };
	
}
