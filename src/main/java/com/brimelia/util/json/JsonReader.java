/*
 * Wraps android.util.JsonReader and passes the structural calls straight through. Each typed read
 * first consumes a JSON null and returns the caller's default in its place. Otherwise it reads the
 * value as the wrapped reader would. A null field therefore gives the default instead of the
 * IllegalStateException the wrapped reader throws for null.
 */
package com.brimelia.util.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Streaming JSON reader over android.util.JsonReader whose typed reads take a default that a JSON
 * null gives.
 */
public class JsonReader implements Closeable {

	private final android.util.JsonReader mReader;

	public JsonReader(Reader in) {
		mReader = new android.util.JsonReader(in);
	}

	public void setLenient(boolean lenient) {
		mReader.setLenient(lenient);
	}

	public JsonToken peek() throws IOException {
		// Maps the wrapped token to this package's enum by name. The two enums must keep identical
		// constant names, or valueOf throws IllegalArgumentException.
		return JsonToken.valueOf(mReader.peek().name());
	}

	public void beginObject() throws IOException {
		mReader.beginObject();
	}

	public void endObject() throws IOException {
		mReader.endObject();
	}

	public void beginArray() throws IOException {
		mReader.beginArray();
	}

	public void endArray() throws IOException {
		mReader.endArray();
	}

	public boolean hasNext() throws IOException {
		return mReader.hasNext();
	}

	public String nextName() throws IOException {
		return mReader.nextName();
	}

	public void skipValue() throws IOException {
		mReader.skipValue();
	}

	/**
	 * True, after consuming it, when the next value is a JSON null.
	 */
	private boolean skipNull() throws IOException {
		// Peeking does not consume the value, so a non-null value is left for the typed read that
		// follows.
		if (mReader.peek() == android.util.JsonToken.NULL) {
			mReader.nextNull();
			return true;
		}
		return false;
	}

	public String nextString(String defaultValue) throws IOException {
		return skipNull() ? defaultValue : mReader.nextString();
	}

	public long nextLong(long defaultValue) throws IOException {
		return skipNull() ? defaultValue : mReader.nextLong();
	}

	public int nextInt(int defaultValue) throws IOException {
		return skipNull() ? defaultValue : mReader.nextInt();
	}

	public double nextDouble(double defaultValue) throws IOException {
		return skipNull() ? defaultValue : mReader.nextDouble();
	}

	@Override
	public void close() throws IOException {
		mReader.close();
	}
}
