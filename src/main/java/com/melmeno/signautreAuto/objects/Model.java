package com.melmeno.signautreAuto.objects;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;

/*
 * 		Class use for car model, with the code of its brand
 * */
public class Model extends BaseAnnonce {
	
	public static final String LOG_TAG = Model.class.getSimpleName();
	
	public long mCodeMark = 0;
	
    /**
     * Reads a {"code", "libelle", "marque"} object. Other keys are skipped, and a value that is
     * not an object is skipped whole.
     */
    public void readFromJson(JsonReader reader) throws IOException {
		JsonToken next = reader.peek();
        if (next == JsonToken.BEGIN_OBJECT) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
            	if (name.equals("code")) {
            		mCode = reader.nextLong(0);
            	} else if (name.equals("libelle")) {
            		mLabel = reader.nextString("");
            	} else if (name.equals("marque")) {
            		mCodeMark = reader.nextLong(0);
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
		writer.beginObject().name("code").value(mCode).
			name("libelle").value(mLabel).
			name("marque").value(mCodeMark);
		writer.endObject();
	}

}
