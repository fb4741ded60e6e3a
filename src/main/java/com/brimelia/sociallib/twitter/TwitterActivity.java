/*
 * Runs FacebookActivity's publish-and-close flow unchanged, with getNetwork giving Twitter instead
 * of Facebook.
 */
package com.brimelia.sociallib.twitter;

import com.brimelia.sociallib.facebook.FacebookActivity;
import com.socialnetwork.SocialNetwork;

/**
 * FacebookActivity's publishing, on Twitter.
 */
public class TwitterActivity extends FacebookActivity {

	@Override
	protected SocialNetwork getNetwork() {
		return SocialNetwork.TWITTER;
	}
}
