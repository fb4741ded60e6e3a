package com.brimelia.util.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The values of one call of a UrlDefinition; toString gives the URL: the fixed parameters first,
 * then the set ones in the order they were defined. String values are URL-encoded and long arrays
 * are joined with commas.
 */
public class UrlInstance {

	private final UrlDefinition mDefinition;
	private final Map<String, Object> mValues = new HashMap<String, Object>();

	public UrlInstance(UrlDefinition definition) {
		mDefinition = definition;
	}

	public UrlInstance set(String name, Object value) {
		if (!mDefinition.mParameters.containsKey(name)) {
			throw new IllegalArgumentException("Unknown parameter " + name + " for " + mDefinition.mBaseUrl);
		}
		mValues.put(name, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(mDefinition.mBaseUrl);
		char separator = '?';
		for (Map.Entry<String, Object> fixed : mDefinition.mFixed.entrySet()) {
			sb.append(separator).append(fixed.getKey()).append('=').append(encode(String.valueOf(fixed.getValue())));
			separator = '&';
		}
		for (Map.Entry<String, UrlDefinition.Type> parameter : mDefinition.mParameters.entrySet()) {
			if (!mValues.containsKey(parameter.getKey())) continue;
			Object value = mValues.get(parameter.getKey());
			sb.append(separator).append(parameter.getKey()).append('=');
			separator = '&';
			if (value == null) continue;
			if (parameter.getValue() == UrlDefinition.Type.LONG_ARRAY) {
				Object[] items = (Object[]) value;
				for (int i = 0; i < items.length; i++) {
					if (i > 0) sb.append(',');
					sb.append(items[i]);
				}
			} else {
				sb.append(encode(String.valueOf(value)));
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
