package com.lorsalor.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Wraps one banner AdView and forwards receive, failure and present-screen events to an optional
 * LorsalorAdMobListener. Dismiss and leave-application events are dropped.
 */
public class LorsalorAdMob implements AdListener {
	
	private AdView adMobView = null;
	
	private LorsalorAdMobListener listener = null;
	
	/**
	 * The banner is created, loaded and added to the given layout in one step.
	 */
	public LorsalorAdMob(Activity activity, String adMobId, FrameLayout layoutToAddTheAd) {
		adMobView = new AdView(activity, AdSize.BANNER, adMobId);
		AdRequest request = new AdRequest();
		adMobView.loadAd(request);
		adMobView.setAdListener(this);
		layoutToAddTheAd.addView(adMobView);
	}
	
	/**
	 * Disable the ad from any further use.
	 */
	public void destroy() {
		if (adMobView != null) {
			adMobView.destroy();
		}
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
	}
	
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// Until setAdListener is called, every ad event is ignored.
		if (listener != null) {
			listener.onFailedToReceiveAd();
		}
	}
	
	@Override
	public void onLeaveApplication(Ad ad) {
	}
	
	@Override
	public void onPresentScreen(Ad ad) {
		if (listener != null) {
			listener.onPresentScreen();
		}
	}
	
	@Override
	public void onReceiveAd(Ad ad) {
		if (listener != null) {
			listener.onReceiveAd();
		}
	}
	
	/**
	 * Set listener
	 * @param listener
	 */
	public void setAdListener(LorsalorAdMobListener listener) {
		this.listener = listener;
	}
	
}
