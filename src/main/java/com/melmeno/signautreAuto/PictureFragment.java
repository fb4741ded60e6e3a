/*
 * Shows one picture of the pager. onCreate reads the page position and image URL from the
 * arguments, and onViewCreated loads that image through the proxy at a fixed height. Taps are
 * passed to the host activity's onPictureClicked together with the page position.
 */
package com.melmeno.signautreAuto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmeno.signautreAuto.tools.ARTools;
import com.brimelia.util.image.LoaderView;

/**
 * One page of the picture pager. It shows the "imageUrl" picture, slide "position" of the pager.
 */
public class PictureFragment extends Fragment {

	public static final String LOG_TAG = PictureFragment.class.getSimpleName();

	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	int position = 0;
	String mUrl;

	/**
	 * Starts as the no-op mPictureCallbacks and is replaced by the host activity in onAttach.
	 */
	private Callbacks mCallbacks = mPictureCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = 0;

		// Both arguments are required: onViewCreated loads "imageUrl".
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			mUrl = getArguments().getString("imageUrl");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.picture_pager, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Attaching to an activity that does not implement Callbacks fails immediately, before any
		// tap can be delivered.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LoaderView pictureLv = (LoaderView) view.findViewById(R.id.pager_image);
		// The image is requested through the proxy scaled to PAGER_PICTURE_HEIGHT, 540 unless that
		// static is reassigned.
		pictureLv.setImage(ARTools.getProxyImageDestHeight(mUrl, Constant.PAGER_PICTURE_HEIGHT));
		pictureLv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports this page's position so the host knows which picture was tapped.
				mCallbacks.onPictureClicked(position);
			}
		});

	}

	public static interface Callbacks {
		public void onPictureClicked(int position);
	}

	private static Callbacks mPictureCallbacks = new Callbacks() {
		@Override
		public void onPictureClicked(int position) {
		}
	};

}
