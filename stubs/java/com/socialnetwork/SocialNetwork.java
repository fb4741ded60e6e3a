/*
 * STAND-IN for the Facebook and Twitter sign-in and publishing services, which cannot be reached
 * here. Signing in succeeds when every credential the network needs is given (non-empty) and is
 * refused otherwise; the answer comes later on the main thread, as a real sign-in's would.
 * Publishing works only once signed in and records the post in POSTS.
 */
package com.socialnetwork;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class SocialNetwork {

	public interface Callback {
		void onSignIn(boolean success);
	}

	public static final SocialNetwork FACEBOOK = new SocialNetwork();
	public static final SocialNetwork TWITTER = new SocialNetwork();

	/** Published posts, "message link". */
	public final List<String> POSTS = new ArrayList<String>();
	private boolean mSignedIn = false;

	public void signIn(final Callback callback, final String... credentials) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				for (String credential : credentials) {
					ok &= credential != null && !credential.isEmpty();
				}
				mSignedIn = ok;
				callback.onSignIn(ok);
			}
		});
	}

	public boolean publish(String message, String link) {
		if (!mSignedIn) return false;
		POSTS.add(message + " " + link);
		return true;
	}
}
