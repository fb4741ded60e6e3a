/*
 * Reads and writes a code/label pair as a JSON object with the keys code and libelle, so
 * writeToJson produces what readFromJson accepts; Parcel handling comes from BaseAnnonce.
 */
package com.melmeno.signautreAuto.objects;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;

/*
 * 		Class use for car brand
 * */
public class Brand extends BaseAnnonce {
	
	public static final String LOG_TAG = Brand.class.getSimpleName();
	
    /**
     * Keys other than code and libelle are skipped and missing keys leave the current values; a
     * value that is not an object is skipped whole.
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
			name("libelle").value(mLabel);
		writer.endObject();
	}

}
