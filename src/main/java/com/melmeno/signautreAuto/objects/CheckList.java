/*
 * Holds a titled list of text lines and moves it through JSON, as an object with a titre string
 * and a texte array of plain strings, and through an Android Parcel by position.
 */
package com.melmeno.signautreAuto.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

/*
 * 		Check list: a title and its text lines
 * */

public class CheckList implements Parcelable {
	
	public static final String LOG_TAG = CheckList.class.getSimpleName();
	
	public String mTitle = "";
	/**
	 * readFromJson appends to this list without clearing it, so reading twice into one object
	 * repeats the lines.
	 */
	public ArrayList<String> mText = new ArrayList<String>();
	
	public CheckList() {
	}
	
    /**
     * Reads title, then lines, the order writeToParcel uses; readStringList fills the list made by
     * the field initializer.
     */
    public CheckList(Parcel in) {
    	mTitle = in.readString();
    	in.readStringList(mText);
	}
    
    public void readFromJson(JsonReader reader) throws IOException {
	    JsonToken next = reader.peek();
	    if (next == JsonToken.BEGIN_OBJECT) {
	    	String name="";
			reader.beginObject();
			while (reader.hasNext()) {
				name = reader.nextName();
				if (name.equals("titre")) {
					mTitle = reader.nextString("");
				} else if (name.equals("texte")) {
					// texte has to hold an array of strings, whose entries are added in order.
					reader.beginArray();
					while (reader.hasNext()) {
						mText.add(reader.nextString(""));
					}
					reader.endArray();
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
		writer.beginObject().name("titre").value(mTitle);
		writer.name("texte").beginArray();
		// Lines are written as bare strings, not wrapped in objects, which is the form
		// readFromJson reads for texte.
		for (String txt : mText) writer.value(txt);
		writer.endArray();
		writer.endObject();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mTitle);
		out.writeStringList(mText);
	}

	public static final Parcelable.Creator<CheckList> CREATOR
			= new Parcelable.Creator<CheckList>() {
        public CheckList createFromParcel(Parcel in) {
            return new CheckList(in);
        }
 
        public CheckList[] newArray(int size) {
            return new CheckList[size];
        }
    };
    
}
