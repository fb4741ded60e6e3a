/*
 * Shows a titled list of BaseAnnonce labels in a dialog and reports the row the user picks.
 * setList fills the row list, optionally sorting it. onCreateView may prepend a placeholder row,
 * then binds the list through an adapter that also builds a first-letter index for fast scrolling.
 * A tap dismisses the dialog and passes the tapped item to the listener, while the cross closes it
 * without a callback.
 */
package com.melmeno.signautreAuto.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melmeno.signautreAuto.Constant;
import com.melmeno.signautreAuto.R;
import com.melmeno.signautreAuto.objects.BaseAnnonce;
import com.brimelia.util.Tools;
import com.brimelia.util.UITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

public class DialogList extends DialogFragment {
	public interface OnActionClickListener {
		public void onDialogClosed(BaseAnnonce ba);
	}

	/**
	 * Rows in display order. The adapter's getView and the item click handler both index into this
	 * list, so a row's position always maps to the same element.
	 */
	private LinkedList<BaseAnnonce> mListLabels = new LinkedList<BaseAnnonce>();
	
	boolean mEnableFast = false;
	boolean mAddDefault = false;
	String mTitle;

	OnActionClickListener mListener;
	
	public void setClickListener(OnActionClickListener listener) {
		mListener = listener;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void enableFastScroll() {
		mEnableFast = true;
	}
	
	/**
	 * When doSort is true, the caller's list itself is sorted in place before its items are
	 * appended. A second call adds rows instead of replacing them.
	 */
	public void setList(ArrayList<BaseAnnonce> labels, boolean doSort, boolean addDefault) {
		if (doSort) Collections.sort(labels, new BaseAnnonceComparable());
		mAddDefault = addDefault;
		mListLabels.addAll(labels);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			if (Constant.IS_TABLET) {
				getDialog().getWindow().setLayout(UITools.getPixelDensity(getActivity(), 600), WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide);
		} 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(STYLE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_list, container);

		// List
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		// Fast scrolling uses the adapter's SectionIndexer to show letters while dragging.
		if (mEnableFast) listView.setFastScrollEnabled(true);

		// Title
		TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
		titleView.setText(mTitle);
		
		// Cross
		View crossView = view.findViewById(R.id.dialog_cross);
		crossView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The placeholder has code -1 and the "choose" string. It is inserted after any sorting,
		// so it sits at the top and shifts every other row down by one.
		if (mAddDefault) {
			BaseAnnonce ba = new BaseAnnonce();
			ba.mCode = -1;
			ba.mLabel = getString(R.string.choose);
			mListLabels.addFirst(ba);
		}
		
		ListAdaptor listAdaptor = new ListAdaptor(getActivity(), mListLabels, inflater);
		listView.setAdapter(listAdaptor);

		// Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// The position indexes mListLabels directly, so tapping the placeholder passes its
				// code -1 entry to the listener.
				if (mListener != null) mListener.onDialogClosed(mListLabels.get(position));
			}
		});

		return view;
	}

	/**
	 * Adapter over the same rows that also supplies the letter sections used by fast scroll.
	 */
	class ListAdaptor extends ArrayAdapter<BaseAnnonce> implements SectionIndexer {
		LayoutInflater mInflater;
		HashMap<String, Integer> alphaIndexer;
		String[] sections;

		public ListAdaptor(Context context, LinkedList<BaseAnnonce> items, LayoutInflater inflater) {
			super(context, R.layout.dialog_list_row, items);

			mInflater = inflater;

			alphaIndexer = new HashMap<String, Integer>();
			int size = items.size();

			for (int x = 0; x < size; x++) {
				String ch = items.get(x).mLabel.substring(0, 1);
				// Upper-casing with a fixed French locale puts "audi" and "Alfa" under the same
				// section A.
				ch = ch.toUpperCase(Locale.FRENCH);
				// Each letter keeps the first position carrying it. With [Alfa, Audi, BMW], A maps
				// to 0 and B to 2.
				if (!alphaIndexer.containsKey(ch)) alphaIndexer.put(ch, x);
			}

			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// Letters are sorted in natural String order, so section index i in getSections
			// matches sections[i] in getPositionForSection.
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			// Inflates a row only when no recycled view is offered; otherwise it reuses the old
			// one and overwrites its text and color.
			if (convertView == null) {
				rowView = mInflater.inflate(R.layout.dialog_list_row, parent, false);
			} else {
				rowView = convertView;
			}
			BaseAnnonce ba = mListLabels.get(position);
			
			TextView textView = (TextView) rowView.findViewById(R.id.dialog_row_label);
			textView.setText(ba.mLabel);
			
			// A row with code 0 is drawn in the translucent grey when the device has no telephony,
			// and in the plain grey otherwise.
			if (ba.mCode == 0
					&& !Tools.hasTelephony(getActivity())) {
				textView.setTextColor(getContext().getResources().getColor(R.color.dark_grey_alpha));
			} else {
				textView.setTextColor(getContext().getResources().getColor(R.color.dark_grey));
			}
			
			return rowView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Turns a section index into that letter's first row. With sections [A, B] from [Alfa,
			// Audi, BMW], section 1 gives position 2.
			return alphaIndexer.get(sections[section]);
		}

		@Override
		public int getSectionForPosition(int position) {
			return 1;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
	}

	public class BaseAnnonceComparable implements Comparator<BaseAnnonce> {
		@Override
		public int compare(BaseAnnonce o1, BaseAnnonce o2) {
			// Plain String.compareTo is case-sensitive and puts uppercase before lowercase, so
			// "BMW" sorts ahead of "audi".
			return o1.mLabel.compareTo(o2.mLabel);
		}
	}
}
