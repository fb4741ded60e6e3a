package com.brimelia.util.json;

/**
 * The kinds of token a JsonReader can peek at, named as android.util.JsonToken names them.
 */
public enum JsonToken {
	BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
