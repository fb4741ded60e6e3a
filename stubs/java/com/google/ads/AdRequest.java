/*
 * STAND-IN for the AdMob SDK's AdRequest and its error codes.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
