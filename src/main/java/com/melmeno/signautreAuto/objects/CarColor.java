/*
 * Maps a color's code and label to and from a JSON object keyed code and libelle, the same shape
 * writeToJson emits and readFromJson takes; Parcel support is inherited from BaseAnnonce.
 */
package com.melmeno.signautreAuto.objects;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;

/*
 * 		Class use for Car Color
 * */

public class CarColor extends BaseAnnonce {
	
	public static final String LOG_TAG = CarColor.class.getSimpleName();
	
    /**
     * Unknown keys are skipped, absent keys leave the fields unchanged, and anything other than an
     * object is consumed and ignored.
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
