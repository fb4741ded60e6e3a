package com.lorsalor.ads;

/**
 * Banner events that LorsalorAdMob forwards.
 */
public interface LorsalorAdMobListener {
	void onReceiveAd();
	void onFailedToReceiveAd();
	void onPresentScreen();
}
