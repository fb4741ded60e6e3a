/*
 * Binds each Social in the list to a row of the given layout. Its name goes into social_name, in
 * SocialLib's bold font when one is loaded, and its icon resource goes into social_image. Recycled
 * rows are reused as they are, so every view is set again on each call.
 */
package com.brimelia.sociallib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the share list: the target's icon and name, in SocialLib's item font when loaded.
 */
public class SocialAdapter extends ArrayAdapter<Social> {
	/**
	 * The row layout passed to the constructor, which getView inflates when no row can be
	 * recycled.
	 */
	private final int mResource;

	public SocialAdapter(Context context, int resource, List<Social> items) {
		super(context, resource, items);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		Social social = getItem(position);
		TextView name = (TextView) row.findViewById(R.id.social_name);
		name.setText(social.getSocialName());
		if (SocialLib.APP_FONT_BOLD != null) name.setTypeface(SocialLib.APP_FONT_BOLD);
		((ImageView) row.findViewById(R.id.social_image)).setImageResource(social.getSocialImage());
		return row;
	}
}
