package com.brimelia.sociallib.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.brimelia.sociallib.Constant.Extra;
import com.brimelia.sociallib.R;
import com.brimelia.sociallib.SocialLib;
import com.socialnetwork.SocialNetwork;

/**
 * Publishes the Extra.CONTENT share's message and link on the network the user signed in to, tells
 * the user how it went (result POST_SUCCESS or POST_ERROR), and closes.
 */
public class FacebookActivity extends Activity {

	protected SocialNetwork getNetwork() {
		return SocialNetwork.FACEBOOK;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle content = getIntent().getBundleExtra(Extra.CONTENT);
		boolean published = content != null
				&& getNetwork().publish(content.getString(Extra.POST_MESSAGE), content.getString(Extra.POST_LINK));
		setResult(published ? SocialLib.POST_SUCCESS : SocialLib.POST_ERROR);
		Toast.makeText(getApplicationContext(), published ? R.string.post_success : R.string.post_error, Toast.LENGTH_SHORT).show();
		finish();
	}
}
