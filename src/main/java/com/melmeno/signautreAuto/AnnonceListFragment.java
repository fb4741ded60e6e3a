/*
 * Shows a list of car listings taken from the favorites, the last list or the search results, and
 * lets the user sort it by price or by mileage. The static mList is the one backing store.
 * onCreate fills it from the HomeActivity lists or from saved state, the tasks replace it or
 * append to it, and AnnonceAdapter sorts it and copies it into the adapter. In search mode a tab
 * tap reloads page 1 from the server with a new sort code, and scrolling to the end fetches
 * further pages; in other modes the tabs sort locally. On tablets the checked row is tracked by
 * position and found again by listing number after each reorder.
 */
package com.melmeno.signautreAuto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.objects.UrlParameters;
import com.melmeno.signautreAuto.tools.ARTools;
import com.melmeno.signautreAuto.tools.Parser;
import com.brimelia.util.UITools;
import com.brimelia.util.image.LoaderView;
import com.brimelia.util.url.UrlInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AnnonceListFragment extends Fragment {
	
	public static final String LOG_TAG 								= AnnonceListFragment.class.getSimpleName();
	
	/**
	 * Argument and saved-state keys: ARG_FROM picks the source list, ARG_URL carries the
	 * UrlParameters used by every search request, and ARG_ACTIVATE_POSITION names a row to select
	 * once the view exists. The STATE_ keys are written in onSaveInstanceState.
	 */
	public static final String ARG_ACTIVATE_POSITION 				= "item_activated";
	public static final String ARG_FROM 							= "item_from";
	public static final String STATE_ACTIVATED_POSITION 			= "activated_position";
	public static final String ARG_URL 								= "list_url";
	public static final String STATE_LIST								= "saveList";
	
	 /**
     * The current activated item position. Only used on tablets.
     */
	private int mActivatedPosition			= ListView.INVALID_POSITION;
	/**
	 * Row requested through the arguments. onViewCreated applies it once and then sets it back to
	 * INVALID_POSITION, so a later view recreation does not select it or notify the activity
	 * again.
	 */
	private int mActivatedPositionStart		= ListView.INVALID_POSITION;
	
	/**
	 * Source of the list. Only FROM_LIST_SEARCH enables server sorting and endless paging. It is
	 * set only in onCreate, so it stays fixed for the fragment's life.
	 */
	private int 						mFrom 					= Constant.FROM_LIST_SEARCH;
	
	/**
	 * Numbers of favorites that the check request did not report as active; getView shows the sold
	 * marker for these rows.
	 */
	private ArrayList<Long> 			mListSold 				= new ArrayList<Long>();
	/**
	 * This list is static, so every instance of this fragment shares it. It outlives the fragment,
	 * is refilled in onCreate, and GetMoreAnnoncesTask appends pages to it once they are read.
	 */
	public static ArrayList<Annonce> 	mList					= new ArrayList<Annonce>();
	/**
	 * Sort code sent as the "tri" parameter. displayTab sets it to pc or pd for the price tab and
	 * to kc or kd for the kms tab, the first of each pair when increasing. The default pc matches
	 * the initial increasing-price state.
	 */
	private String						mSort					= "pc";
	
	private AnnonceAdapter 				mAdapter;
	
	private EndlessScrollListener 		mEndlessScrollListener;
	
	/**
	 * Latest page-1 search. displayTab reads its status to ignore tab taps while it runs, and
	 * onDestroy cancels it.
	 */
	private AsyncTask<Void, Void, Integer> 			mAnnonceTask	= null;
	/**
	 * Latest page fetch; the scroll listener starts no other fetch while this one is RUNNING.
	 */
	private AsyncTask<Integer, Void, Integer> 		mGetMoreTask	= null;
	
	private ListView 				mListView;	
	private View 					mPriceLayout;
	private ImageView 				mPriceImage;
	private View 					mKmsLayout;
	private ImageView 				mKmsImage;
	private UrlParameters 			mParameters;
	
	/**
	 * Which tab is active: false means price.
	 */
	private boolean 				mDisplayKms 			= false;
	
	/**
	 * Each tab keeps its own direction, so switching back to a tab restores the direction it had.
	 */
	private boolean mIncreaseKms				= true;
	private boolean mIncreasePrice				= true;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Called when an item of the list is selected.
		 */
		void onItemSelected(int from, int id);
		
		/**
		 * Called when an item is added to or removed from the favorites.
		 */
		void onFavorisUpdate();
		
		/**
		 * Called when the last favorite has been removed from the list.
		 */
		void onListEmpty();
	}
	
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks mListCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(int from, int position) {		}
		
		@Override
		public void onFavorisUpdate() {		}
		
		@Override
		public void onListEmpty() {		}
	};
	
	/**
	 * Starts as the no-op implementation, so callbacks made before attach or after detach do
	 * nothing.
	 */
	private Callbacks mCallbacks = mListCallbacks;
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public AnnonceListFragment() {
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(LOG_TAG, "onSaveInstanceState");
		// Written only when a row is checked; onViewCreated tests for the key before using it.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
				outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
		
		outState.putParcelableArrayList(STATE_LIST, mList);
		
		// The HomeActivity lists are static fields and do not survive a process restart, so they
		// are saved next to mList and read back in onCreate.
		outState.putParcelableArrayList("annonceList", HomeActivity.mAnnonceList);
		outState.putParcelableArrayList("lastList", HomeActivity.mLastAnnonceList);
		outState.putParcelableArrayList("favorisList", HomeActivity.mFavorisList);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore the lists come from the bundle rather than from HomeActivity, and
		// ARG_ACTIVATE_POSITION is not read again, so the first automatic selection happens only
		// once.
		if (savedInstanceState != null) {
			mList = savedInstanceState.getParcelableArrayList(STATE_LIST);
			HomeActivity.mAnnonceList = savedInstanceState.getParcelableArrayList("annonceList");
			HomeActivity.mLastAnnonceList = savedInstanceState.getParcelableArrayList("lastList");
			HomeActivity.mFavorisList = savedInstanceState.getParcelableArrayList("favorisList");
			// The arguments are kept with the fragment, so the list's origin and search come back.
			if (getArguments() != null) {
				mFrom = getArguments().getInt(ARG_FROM, Constant.FROM_LIST_SEARCH);
				mParameters = getArguments().getParcelable(ARG_URL);
			}
		} else {
			// Without ARG_FROM, mList keeps whatever an earlier instance left in it, and mFrom
			// stays FROM_LIST_SEARCH.
			if (getArguments() != null && getArguments().containsKey(ARG_FROM)) {
				mFrom = getArguments().getInt(ARG_FROM, Constant.FROM_LIST_SEARCH);
				
				// mFrom picks the source: favorites, the last list, or else search results. The
				// shared list is cleared first so rows from a previous instance do not remain.
				mList.clear();
				if (mFrom == Constant.FROM_LIST_FAVORIS) {
					mList.addAll(HomeActivity.mFavorisList);
					// Only the favorites list is checked against the server for sold listings; the
					// task reads mList on a background thread.
					new CheckAnnoncesTask().execute();
				} else if (mFrom == Constant.FROM_LIST_LAST) {
					mList.addAll(HomeActivity.mLastAnnonceList);
				} else {
					mList.addAll(HomeActivity.mAnnonceList);
				}
			}
			if (getArguments() != null && getArguments().containsKey(ARG_URL)) {
				mParameters = getArguments().getParcelable(ARG_URL);
				
			}
			if (getArguments() != null && getArguments().containsKey(ARG_ACTIVATE_POSITION)) {
				mActivatedPositionStart = getArguments().getInt(ARG_ACTIVATE_POSITION);
			}
		}
		
		Log.d(LOG_TAG, "****** AnnonceListFragment onCreate mActivatedPositionStart: " + mActivatedPositionStart + 
							" mList: " + mList.size());
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// FROM_LIST_LAST is reported under the results page name, like search results.
		ARTools.sendGooglePage(getActivity(), mFrom == Constant.FROM_LIST_FAVORIS ? "Liste_favoris" : "Liste_resultats");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_annonce_list, container, false);
		
		
		mPriceImage					= (ImageView) rootView.findViewById(R.id.annonce_image_price_sort);
		mPriceLayout				= rootView.findViewById(R.id.annonce_tab_price);
		// Tapping the active price tab flips its direction; tapping it while kms is active
		// switches tabs but keeps the old price direction. Example: price increasing, tap price,
		// direction becomes decreasing and mSort becomes pd. In search mode displayTab reloads
		// from the server; otherwise the adapter sorts locally before the tabs are redrawn.
		mPriceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mFrom == Constant.FROM_LIST_SEARCH) {
					if (!mDisplayKms) {
						mIncreasePrice = !mIncreasePrice ? true : false;
					} else {
						mDisplayKms = false;
					}
					displayTab();
				} else {
					if (!mDisplayKms) {
						mIncreasePrice = !mIncreasePrice ? true : false;
						mAdapter.refreshPrice(mIncreasePrice);
					} else {
						mDisplayKms = false;
						mAdapter.refreshPrice(mIncreasePrice);
					}
					displayTab();
				}
			}
		});
		
		mKmsImage						= (ImageView) rootView.findViewById(R.id.annonce_image_kms_sort);
		mKmsLayout						= rootView.findViewById(R.id.annonce_tab_kms);
		// Mirrors the price tab: a tap on the active kms tab flips the kms direction, and a tap
		// while price is active only switches to kms with its kept direction.
		mKmsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mFrom == Constant.FROM_LIST_SEARCH) {
					if (mDisplayKms) {
						mIncreaseKms = !mIncreaseKms ? true : false;
					} else {
						mDisplayKms = true;
					}
					displayTab();
				} else {
					if (mDisplayKms) {
						mIncreaseKms = !mIncreaseKms ? true : false;
						mAdapter.refreshKms(mIncreaseKms);
					} else {
						mDisplayKms = true;
						mAdapter.refreshKms(mIncreaseKms);
					}
					displayTab();
				}
			}
		});
		
		// The layout id goes to the ArrayAdapter constructor, but getView inflates its own row
		// layout based on mFrom.
		mAdapter 								= new AnnonceAdapter(getActivity(), R.layout.list_annonce_row);
		
		mEndlessScrollListener 					= new EndlessScrollListener();
		
		mListView = (ListView) rootView.findViewById(R.id.annonce_list);
		// Single choice on tablets keeps the selected row checked while its details are shown;
		// phones use no choice mode.
		mListView.setChoiceMode(Constant.IS_TABLET ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		mListView.setSelected(Constant.IS_TABLET ? true : false);
		mListView.setAdapter(mAdapter);
		// The favorites and last lists are complete locally, so only search results page through
		// the server.
		if (mFrom == Constant.FROM_LIST_SEARCH) {
			mListView.setOnScrollListener(mEndlessScrollListener);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				setActivatedPosition(position);
				mCallbacks.onItemSelected(mFrom, position);
			}
		});
		
		// Copies mList into the adapter for the first time, sorted by increasing price to match
		// the default tab state and mSort.
		mAdapter.refreshPrice(mIncreasePrice);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A restored check takes precedence and only re-checks the row. The start position also
		// notifies the activity, so its item is opened.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
		} else if (mActivatedPositionStart != ListView.INVALID_POSITION) {
			setActivatedPosition(mActivatedPositionStart);
			mCallbacks.onItemSelected(mFrom, mActivatedPositionStart);
			mActivatedPositionStart = ListView.INVALID_POSITION;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still loading is cancelled, and its dialog, which holds the activity's window,
		// is closed with the screen.
		if (mAnnonceTask != null) {
			// cancel(true) interrupts the background request; the dialog is closed here because
			// onPostExecute does not run for a cancelled task.
			mAnnonceTask.cancel(true);
			((GetAnnoncesTask) mAnnonceTask).mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = mListCallbacks;
	}
	
	public void doClick(int position) {
		// Follows the same path as a user tap: the item listener checks the position and passes it
		// to the activity; the id passed is -1.
		mListView.performItemClick(mListView.getChildAt(position), position, -1L);
	}
	
	public void refreshList() {
		// Re-sorts mList in the active tab's direction and copies it into the adapter, keeping the
		// checked listing.
		if (mDisplayKms) {
			mAdapter.refreshKms(mIncreaseKms);
		} else {
			mAdapter.refreshPrice(mIncreasePrice);
		}
	}
	
	public int getFrom() {
		return mFrom;
	}
	
	/**
	 * Checks the item at the given position (tablets only).
	 * INVALID_POSITION unchecks the currently activated item.
	 */
	public void setActivatedPosition(int position) {
		// Does nothing on phones, so mActivatedPosition stays INVALID_POSITION there.
		if (Constant.IS_TABLET) {
			if (position == ListView.INVALID_POSITION) {
				// Unchecks the position stored before this call.
				mListView.setItemChecked(mActivatedPosition, false);
			} else {
				mListView.setItemChecked(position, true);
			}
	
			mActivatedPosition = position;
		}
	}
	
	private void displayTab() {

		// In search mode the tabs are redrawn and a new search is started only when there is no
		// search task or the last one has finished; the other modes always go through.
		if (mFrom != Constant.FROM_LIST_SEARCH || mAnnonceTask == null || mAnnonceTask.getStatus() == AsyncTask.Status.FINISHED) {

			mKmsLayout.setBackgroundResource(R.color.tab_list_inactive);
			mPriceLayout.setBackgroundResource(R.color.tab_list_inactive);
			
			// Example: kms active and increasing gives mSort kc, the active up arrow on the kms
			// tab, and an inactive arrow on the price tab showing its kept direction.
			if (mDisplayKms) {
				mSort = mIncreaseKms ? "kc" : "kd";
				ARTools.sendGoogleEvent(getActivity(), mIncreaseKms ? "Tri_km_croi" : "Tri_km_dec");
				mKmsLayout.setBackgroundResource(R.color.tab_list_active);
				mPriceLayout.setBackgroundResource(R.color.tab_list_inactive);
	
				mKmsImage.setImageResource(mIncreaseKms ? R.drawable.sort_increase_active : R.drawable.sort_decrease_active);
				mPriceImage.setImageResource(mIncreasePrice ? R.drawable.sort_increase_inactive : R.drawable.sort_decrease_inactive);
			} else {
				mSort = mIncreasePrice ? "pc" : "pd";
				ARTools.sendGoogleEvent(getActivity(), mIncreasePrice ? "Tri_prix_croi" : "Tri_prix_dec");
	
				mKmsLayout.setBackgroundResource(R.color.tab_list_inactive);
				mPriceLayout.setBackgroundResource(R.color.tab_list_active);
	
				mKmsImage.setImageResource(mIncreaseKms ? R.drawable.sort_increase_inactive : R.drawable.sort_decrease_inactive);
				mPriceImage.setImageResource(mIncreasePrice ? R.drawable.sort_increase_active : R.drawable.sort_decrease_active);
			}
	
			if (mFrom == Constant.FROM_LIST_SEARCH) {
				// Reloads page 1 with the new mSort; the task's constructor also resets paging.
				mAnnonceTask = new GetAnnoncesTask().execute();
			}
		}
	}

	/**
	 * Shows a dialog, sends every favorite's number to the check request, and rebuilds mListSold
	 * from the numbers missing from the returned active list.
	 */
	class CheckAnnoncesTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;
		public CheckAnnoncesTask() {
			
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(getActivity(), R.style.Theme_Progress_Dialog); 
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage(getString(R.string.loading) + "...");
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			
			if (!ARTools.isConnected(getActivity())) {
				return false;
			}

			// The numbers are collected into an array for the "liste" parameter; an empty
			// favorites list gives an empty array.
			Long[] numeroList = new Long[mList.size()];
			for (int i = 0; i < mList.size(); i++) {
				numeroList[i] = mList.get(i).mNumero;
			}
			
			UrlInstance urlAnnonce 		= new UrlInstance(Constant.CHECK_ANNONCES)
											.set("liste", numeroList);
			ArrayList<Long> listActives 	= Parser.checkAnnonces(urlAnnonce);
			
			// Rebuilt from scratch on each run, on the background thread; getView reads it on the
			// UI thread after onPostExecute calls notifyDataSetChanged.
			mListSold.clear();
			for (Annonce a : mList) {
				if (!listActives.contains(a.mNumero)) {
					mListSold.add(a.mNumero);
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			if (mProgressDialog != null) mProgressDialog.dismiss();
			// Rows already drawn take up the sold markers.
			mAdapter.notifyDataSetChanged();
			
			// Without network mListSold is left as it was and the no-network popup is shown.
			if (!result) {
				ARTools.displayPopupNoNetwork(getActivity());
			}
			
		}
	}

	/**
	 * Fetches one more page of search results; args[0] is the page number the scroll listener has
	 * just advanced to.
	 */
	class GetMoreAnnoncesTask extends AsyncTask<Integer, Void, Integer> {
		private ArrayList<Annonce> mReadAnnonces;
		
		public GetMoreAnnoncesTask() {
			
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... args) {
			
			if (!ARTools.isConnected(getActivity())) {
				return -1;
			}
			
			// Same filters as GetAnnoncesTask but with the page number from args. The page size of
			// 25 equals the listener's visibleThreshold, which is what its row-count test relies
			// on.
			UrlInstance urlAnnonces = new UrlInstance(Constant.GET_ANNONCES)
				.set("numpage", args[0])
				.set("pagination", 25)
				.set("tri", mSort)
				.set("marque", mParameters.mBrand)
				.set("modele", mParameters.mModel)
				.set("energie", mParameters.mEnergy)
				.set("carrosserie", mParameters.mType)
				.set("couleur", -1)
				.set("prix1", 0L)
				.set("prix2", mParameters.mPricemax)
				.set("an", mParameters.mAnmini)
				.set("km", mParameters.mKmmaxi)
				.set("region", mParameters.mRegion)
				.set("boite", -1)
				.set("fulltext", mParameters.mFulltext)
				.set("finition", "")
				.set("garantie", -1);
			

			ArrayList<Annonce> readAnnonces = Parser.getAnnonces(urlAnnonces);
			// -1 means no network and 0 means an empty page. Neither one appends rows or refreshes
			// the adapter. Rows are appended in onPostExecute, on the UI thread that sorts mList.
			if (readAnnonces.size() > 0) {
				// Set only for a non-empty page; onPostExecute reads it only when the result is
				// above zero.
				mReadAnnonces = readAnnonces;
			}

			return readAnnonces.size();
		}

		@Override
		protected void onPostExecute(final Integer result) {
			// The whole list, including the newly appended page, is re-sorted locally in the
			// current tab's direction. Without network the page is asked again on the next scroll.
			if (result > 0) {
				// A full page raises totalItemCount, so the listener's currentPage * 25 <= total
				// test can pass again once the user reaches the end.
				mList.addAll(mReadAnnonces);
				refreshList();
			} else if (result < 0) {
				// An empty page (result 0) leaves currentPage advanced. Example: 25 rows shown and
				// currentPage now 2, and 2 * 25 = 50 exceeds 25, so no further page is requested
				// for this search.
				mEndlessScrollListener.currentPage -= 1;
			}
		}
	}
	
	/**
	 * Reloads page 1 of the search with the current sort, replaces mList with it, and copies it
	 * into the adapter without sorting it again.
	 */
	class GetAnnoncesTask extends AsyncTask<Void, Void, Integer> {
		private ProgressDialog mProgressDialog;
		
		/**
		 * Listing number of the row checked when the search starts. It is taken in the
		 * constructor, on the UI thread, before mList is replaced, so refreshPosition can find
		 * that listing again.
		 */
		private long checkedId = -1;
		
		public GetAnnoncesTask() {
			
			// Paging restarts at page 1 for the new sort order.
			mEndlessScrollListener.reset();
			if (mActivatedPosition != ListView.INVALID_POSITION) {
				checkedId = mAdapter.getItem(mActivatedPosition).mNumero;
			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(getActivity(), R.style.Theme_Progress_Dialog); 
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage(getString(R.string.loading) + "...");
			mProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... args) {
			
			if (!ARTools.isConnected(getActivity())) {
				return -1;
			}
			
			UrlInstance urlAnnonces = new UrlInstance(Constant.GET_ANNONCES)
				.set("numpage", 1)
				.set("pagination", 25)
				.set("tri", mSort)
				.set("marque", mParameters.mBrand)
				.set("modele", mParameters.mModel)
				.set("energie", mParameters.mEnergy)
				.set("carrosserie", mParameters.mType)
				.set("couleur", -1)
				.set("prix1", 0L)
				.set("prix2", mParameters.mPricemax)
				.set("an", mParameters.mAnmini)
				.set("km", mParameters.mKmmaxi)
				.set("region", mParameters.mRegion)
				.set("boite", -1)
				.set("fulltext", mParameters.mFulltext)
				.set("finition", "")
				.set("garantie", -1);
			

			ArrayList<Annonce> readAnnonces = Parser.getAnnonces(urlAnnonces);
			// An empty result leaves the old rows in mList, and onPostExecute then skips the
			// refresh, so the previous list stays on screen.
			if (readAnnonces.size() > 0) {
				synchronized (mList) {
					mList.clear();
					mList.addAll(readAnnonces);
				}
			}

			return readAnnonces.size();
		}

		@Override
		protected void onPostExecute(final Integer result) {
			if (mProgressDialog != null) mProgressDialog.dismiss();
			// The server order is kept as it is.
			if (result > 0) {
				mAdapter.refreshPosition(checkedId);
			}
		}
	}

	/**
	 * Holds a copy of mList's rows; each refresh clears it and adds them again in mList's order,
	 * and the row layout depends on mFrom.
	 */
	class AnnonceAdapter extends ArrayAdapter<Annonce> {

		private LayoutInflater mInflater;
		
		private int mPictureWidth;
		private int mItemHeight;
		
		public AnnonceAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater			= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Picture width and row height are computed once from the Constant sizes; the width
			// goes into each image request and the height into each row's layout params.
			mPictureWidth = UITools.getPixelDensity(getContext(), Constant.WIDTH_IMAGE_LIST);
			mItemHeight = UITools.getPixelDensity(getContext(), Constant.HEIGHT_IMAGE_LIST);
		}

		/**
		 * Each comparator orders by subtraction, so a negative result puts lhs first; the Decrease
		 * versions swap the operands. Collections.sort is stable, so equal values keep their
		 * previous order.
		 */
		public class KmsIncreaseComparable implements Comparator<Annonce> {
			@Override
			public int compare(Annonce lhs, Annonce rhs) {
				return lhs.mKms - rhs.mKms;
			}
		}
		public class KmsDecreaseComparable implements Comparator<Annonce> {
			@Override
			public int compare(Annonce lhs, Annonce rhs) {
				return rhs.mKms - lhs.mKms;
			}
		}
		public class PriceIncreaseComparable implements Comparator<Annonce> {
			@Override
			public int compare(Annonce lhs, Annonce rhs) {
				return lhs.mPrice - rhs.mPrice;
			}
		}
		public class PriceDecreaseComparable implements Comparator<Annonce> {
			@Override
			public int compare(Annonce lhs, Annonce rhs) {
				return rhs.mPrice - lhs.mPrice;
			}
		}

		public void refreshKms(boolean increase) {
			// Positions change when sorting, so the checked listing is remembered by number and
			// unchecked first; reCheck finds its new row afterwards. Example: the checked row 0 of
			// 10 moves to row 9 when the order is reversed, and row 9 is checked.
			long checkedId = unCheck();
			
			Collections.sort(mList, increase ? new KmsIncreaseComparable() : new KmsDecreaseComparable());
			clear();
			for (Annonce a : mList) {
				add(a);
			}

			reCheck(checkedId);
			notifyDataSetChanged();
		}

		public void refreshPrice(boolean increase) {
			long checkedId = unCheck();
			
			Collections.sort(mList, increase ? new PriceIncreaseComparable() : new PriceDecreaseComparable());
			clear();
			for (Annonce a : mList) {
				add(a);
			}

			reCheck(checkedId);
			notifyDataSetChanged();
		}
		
		/**
		 * Copies mList as it is, without sorting, then restores the check and moves the list to
		 * the selection.
		 */
		public void refreshPosition(long checkedId) {
			clear();
			for (Annonce a : mList) {
				add(a);
			}

			reCheck(checkedId);
			
			if (Constant.IS_TABLET) {
				// Posted so it runs after the adapter change. On tablets it selects the listing
				// found again, or row 0, tells the activity so the detail pane matches, and
				// scrolls to it; phones scroll to the top.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						// If the listing is missing from the new results, reCheck leaves
						// INVALID_POSITION and the first row is chosen.
						int position = (mActivatedPosition == ListView.INVALID_POSITION) ? 0 : mActivatedPosition;
						setActivatedPosition(position);
						mCallbacks.onItemSelected(mFrom, position);
						mListView.setSelection(position);
					}
				});
			} else {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(0);
					}
				});
			}
			
			notifyDataSetChanged();
		}

		private long unCheck() {
			// Returns -1 on phones or when nothing is checked; reCheck treats -1 as nothing to
			// restore.
			long mNumero = -1;
			if (Constant.IS_TABLET && mActivatedPosition != ListView.INVALID_POSITION) {
				mNumero = getItem(mActivatedPosition).mNumero; 
				setActivatedPosition(ListView.INVALID_POSITION);
			}
			return mNumero;
		} 
		
		private void reCheck(long checkedId) {
			if (Constant.IS_TABLET && checkedId != -1) {
				// Clears any check first, so if the number is not found no row stays checked.
				setActivatedPosition(ListView.INVALID_POSITION);
				for (int i = 0 ; i < getCount() ; i++) {
					if (getItem(i).mNumero == checkedId) {
						Log.d(LOG_TAG, "found: " + i);
						setActivatedPosition(i);
						break;
					}
				}
			}
		}
		
		/**
		 * Cached views stored in each row's tag, so a recycled row skips findViewById; soldLayout
		 * is set only for favorites rows.
		 */
		class ViewHolder { 
			LoaderView 	picture;
			TextView 	title;
			TextView 	energy;
			TextView 	kms;
			TextView 	year;
			TextView 	price;
			View 		favorisLayout;
			ImageView 	favoris;
			View 		soldLayout;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows keep the layout they were inflated with, which matches because mFrom
			// does not change after onCreate.
			if (convertView == null) {
				holder = new ViewHolder();

				if (mFrom == Constant.FROM_LIST_FAVORIS) {
					convertView = mInflater.inflate(R.layout.list_favoris_row, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
					
					holder.picture		= (LoaderView) convertView.findViewById(R.id.favoris_picture);

					holder.title 		= (TextView) convertView.findViewById(R.id.favoris_title);
					holder.energy 		= (TextView) convertView.findViewById(R.id.favoris_energy);
					holder.kms 			= (TextView) convertView.findViewById(R.id.favoris_kms);
					holder.year 		= (TextView) convertView.findViewById(R.id.favoris_year);
					holder.price 		= (TextView) convertView.findViewById(R.id.favoris_price);
					holder.favorisLayout= convertView.findViewById(R.id.favoris_delete_layout);
					holder.favoris		= (ImageView) convertView.findViewById(R.id.favoris_delete);
					holder.soldLayout 	= convertView.findViewById(R.id.favoris_layout_sold);

				} else {
					convertView = mInflater.inflate(R.layout.list_annonce_row, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
					
					holder.picture		= (LoaderView) convertView.findViewById(R.id.annonce_picture);

					holder.title 		= (TextView) convertView.findViewById(R.id.annonce_title);
					holder.energy 		= (TextView) convertView.findViewById(R.id.annonce_energy);
					holder.kms 			= (TextView) convertView.findViewById(R.id.annonce_kms);
					holder.year 		= (TextView) convertView.findViewById(R.id.annonce_year);
					holder.price 		= (TextView) convertView.findViewById(R.id.annonce_price);
					holder.favorisLayout= convertView.findViewById(R.id.annonce_save_layout);
					holder.favoris		= (ImageView) convertView.findViewById(R.id.annonce_save);
				}
				
				// The check image is stored on its click area, so the save handler gets it through
				// v.getTag().
				holder.favorisLayout.setTag(holder.favoris);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Annonce item = getItem(position);
			if (item != null) {
				
				// A recycled row gets a new image request and listener on every bind.
				holder.picture.setImage(ARTools.getProxyImageDestWidth(item.getImage(), mPictureWidth));
				
				// Display the loaded image with a fade-in animation
				holder.picture.setImageListener(new LoaderView.ImageListener() {
					@Override
					public void onImageDisplay(ImageView iv, Bitmap bmp) {
						iv.setImageBitmap(bmp);
						iv.startAnimation(AnimationUtils.loadAnimation(iv.getContext(), R.anim.fade_in));
					}
				});
				
				holder.title.setText(item.getTitle());
				holder.energy.setText(item.mEnergy);
				holder.kms.setText(item.getFormattedKms());
				holder.year.setText(String.valueOf(item.mYear));
				
				if (mFrom == Constant.FROM_LIST_FAVORIS) {
					// INVISIBLE keeps the marker's space, so rows keep the same layout whether
					// sold or not.
					holder.soldLayout.setVisibility(mListSold.contains(item.mNumero) ? View.VISIBLE : View.INVISIBLE);
					
					// A new listener is made on each bind so that it holds the item the row shows
					// now, not the one it showed before recycling.
					holder.favorisLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The position is read before refreshList, because unCheck sets
							// mActivatedPosition to INVALID_POSITION and reCheck restores it only
							// if the checked listing is still there. Example: five favorites and
							// row 4 checked and removed; position is 4, the list shrinks to four,
							// and min(4, 3) = 3 selects the new last row.
							int position = mActivatedPosition;
							HomeActivity.removeFavoris(getActivity(), item);
							mList.remove(item);
							refreshList();
							if (mList.isEmpty()) {
								mCallbacks.onListEmpty();
							} else {
								// After a favorite is removed, the same position is reselected and
								// now points at the next item (or the new last one). Position 0 is
								// used when nothing was activated.
								if (mActivatedPosition < 0) {
									mActivatedPosition = Math.max(0, Math.min(position, mList.size() - 1));
								} 
								setActivatedPosition(mActivatedPosition);
								if (Constant.IS_TABLET) {
									mCallbacks.onItemSelected(mFrom, mActivatedPosition);
								}
							}
							
						}
					});
					
				} else {
					// Read again on each bind, so a recycled row shows the favorite state of its
					// current item.
					holder.favoris.setImageResource(HomeActivity.isFavoris(getContext(), item) ? 
							R.drawable.selector_check_active : R.drawable.selector_check_inactive);
					
					holder.favorisLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageView saveImg = (ImageView) v.getTag();
							if (HomeActivity.isFavoris(getContext(), item)) {
								HomeActivity.removeFavoris(getActivity(), item);
								saveImg.setImageResource(R.drawable.selector_check_inactive);
							} else {
								HomeActivity.saveFavoris(getActivity(), item);
								saveImg.setImageResource(R.drawable.selector_check_active);
							}
							// The host is told after each toggle, whichever way it went.
							mCallbacks.onFavorisUpdate();
						}
					});
				}
				
				holder.price.setText(String.valueOf(item.mPrice));
				
			}

			return convertView;
		}
	}

	
	/**
	 * Starts the next page fetch when the user reaches the bottom of a list whose row count shows
	 * that every page so far was full.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Rows expected per page; it matches the pagination of 25 sent by the tasks.
		 */
		private int visibleThreshold = 25;
		private int currentPage = 1;
		
		public EndlessScrollListener() { }
		
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}
		
		public void reset() {
			currentPage			= 1;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// An empty list never triggers paging.
			if (totalItemCount == 0) return;
			
			// Only one page request runs at a time; a finished task lets the next one start.
			if (mGetMoreTask == null || (mGetMoreTask != null && mGetMoreTask.getStatus() != AsyncTask.Status.RUNNING)) {
				// Example: currentPage 1 with 25 rows gives 25 <= 25; once the last visible row
				// reaches the end, currentPage becomes 2 and page 2 is requested. A first page of
				// 18 rows gives 25 > 18, so nothing more is fetched.
				if (currentPage * visibleThreshold <= totalItemCount) {
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
						// The page counter moves forward before the fetch starts, so the task
						// receives the new page number as "numpage". reset() puts it back to 1
						// when a fresh search starts, and a fetch without network steps it back.
						currentPage += 1;

						mGetMoreTask = new GetMoreAnnoncesTask();
						mGetMoreTask.execute(currentPage);
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
	}
	
}
