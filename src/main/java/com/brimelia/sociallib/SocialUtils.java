/*
 * Holds process-wide sign-in state in static fields. InitSociallib stores the networks'
 * credentials. fb_login and tw_login pass those credentials to SocialNetwork's sign-in, record the
 * outcome in a per-network flag and then report success or error to the listener. InitSociallib
 * must therefore run before either login, or the sign-in receives null credentials. The isLogged
 * checks only read those flags, which start false in each new process.
 */
package com.brimelia.sociallib;

import android.app.Activity;
import android.content.Context;

import com.socialnetwork.SocialNetwork;

/**
 * Keeps the networks' credentials given to InitSociallib and whether the user is signed in to
 * each; signs in through the networks' services.
 */
public class SocialUtils {

	public interface ConnectionListener {
		void onProfilConnectSuccess();
		void onProfilConnectError();
		void onProfilConnectCancel();
	}

	static String sFacebookId;
	static String sTwitterKey;
	static String sTwitterSecret;
	private static boolean sFacebookLogged = false;
	private static boolean sTwitterLogged = false;

	public static void InitSociallib(Context context, String fbApiId, String twKey, String twSecret) {
		sFacebookId = fbApiId;
		sTwitterKey = twKey;
		sTwitterSecret = twSecret;
	}

	public static boolean fb_isLogged(Context context) {
		return sFacebookLogged;
	}

	public static boolean tw_isLogged(Context context) {
		return sTwitterLogged;
	}

	public static void fb_login(Activity activity, final ConnectionListener listener) {
		SocialNetwork.FACEBOOK.signIn(new SocialNetwork.Callback() {
			@Override
			public void onSignIn(boolean success) {
				// The flag is set before the listener runs, so a listener that calls fb_isLogged
				// already sees the new state.
				sFacebookLogged = success;
				if (success) listener.onProfilConnectSuccess();
				else listener.onProfilConnectError();
			}
		}, sFacebookId);
	}

	public static void tw_login(Activity activity, final ConnectionListener listener) {
		SocialNetwork.TWITTER.signIn(new SocialNetwork.Callback() {
			@Override
			public void onSignIn(boolean success) {
				sTwitterLogged = success;
				if (success) listener.onProfilConnectSuccess();
				else listener.onProfilConnectError();
			}
		}, sTwitterKey, sTwitterSecret);
	}
}
