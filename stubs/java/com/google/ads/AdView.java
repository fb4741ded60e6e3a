/*
 * STAND-IN for the AdMob SDK's AdView: a plain banner with no ad network behind it. loadAd answers
 * later on the main thread: an ad unit id gets a banner ad, an empty one fails with
 * INVALID_REQUEST. A click on the banner presents its screen. After destroy nothing is sent.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final String mAdUnitId;
	private AdListener mListener;
	private boolean mDestroyed = false;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 221, 0));
		setTextColor(Color.BLACK);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mDestroyed && mListener != null) mListener.onPresentScreen(AdView.this);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed || mListener == null) return;
				if (mAdUnitId == null || mAdUnitId.isEmpty()) {
					mListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					setText("Ad");
					mListener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
	}
}
