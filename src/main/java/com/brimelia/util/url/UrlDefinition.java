package com.brimelia.util.url;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A web service address and the query parameters it takes, in order. Fixed parameters carry their
 * value here; the others get theirs in a UrlInstance.
 */
public class UrlDefinition {

	enum Type { INT, LONG, STRING, LONG_ARRAY }

	final String mBaseUrl;
	final Map<String, Object> mFixed = new LinkedHashMap<String, Object>();
	final Map<String, Type> mParameters = new LinkedHashMap<String, Type>();

	public UrlDefinition(String baseUrl) {
		mBaseUrl = baseUrl;
	}

	public UrlDefinition fix(String name, Object value) {
		mFixed.put(name, value);
		return this;
	}

	public UrlDefinition defInt(String name) {
		mParameters.put(name, Type.INT);
		return this;
	}

	public UrlDefinition defLong(String name) {
		mParameters.put(name, Type.LONG);
		return this;
	}

	public UrlDefinition defString(String name) {
		mParameters.put(name, Type.STRING);
		return this;
	}

	public UrlDefinition defLongArray(String name) {
		mParameters.put(name, Type.LONG_ARRAY);
		return this;
	}
}
