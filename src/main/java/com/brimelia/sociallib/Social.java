package com.brimelia.sociallib;

/**
 * One share target of the SocialLib list: its SocialLib.ID_*, name and icon.
 */
public class Social {
	private int mSocialId;
	private String mSocialName;
	private int mSocialImage;

	public int getSocialId() {
		return mSocialId;
	}

	public void setSocialId(int socialId) {
		mSocialId = socialId;
	}

	public String getSocialName() {
		return mSocialName;
	}

	public void setSocialName(String socialName) {
		mSocialName = socialName;
	}

	public int getSocialImage() {
		return mSocialImage;
	}

	public void setSocialImage(int socialImage) {
		mSocialImage = socialImage;
	}
}
