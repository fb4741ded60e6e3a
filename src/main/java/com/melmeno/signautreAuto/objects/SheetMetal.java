/*
 * Maps a sheet metal entry to and from a JSON object with the keys "code" and "libelle", stored in
 * the inherited mCode and mLabel fields. Reading and writing use the same keys, so written output
 * can be read back.
 */
package com.melmeno.signautreAuto.objects;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;

/**
 * Bean Object : sheet metal
 */
public class SheetMetal extends BaseAnnonce {

    /** Log tag */
    public static final String LOG_TAG = SheetMetal.class.getSimpleName();

    public void readFromJson(final JsonReader json) throws IOException {
        final JsonToken token = json.peek();
        // Any non-object value is skipped whole, leaving both fields unchanged.
        if (JsonToken.BEGIN_OBJECT == token) {
            // Read object
            json.beginObject();
            // Give attribute value
            while (json.hasNext()) {
                String name = json.nextName();
                // The different accept fields
                if (name.equals("code")) {
                    mCode = json.nextLong(0L);
                } else if (name.equals("libelle")) {
                    mLabel = json.nextString("");
                } else {
                    // Unknown keys are skipped so the reader stays on the next name.
                    json.skipValue();
                }
            }
            // Consumes the closing brace so the caller resumes after this object.
            json.endObject();

        } else {
            json.skipValue();
        }
    }

    public void writeToJson(final JsonWriter json) throws IOException {
        json.beginObject()

                .name("code").value(mCode)

                .name("libelle").value(mLabel);

        json.endObject();
    }
}
