/*
 * Shows the detail sheet of one car listing inside a fragment. onCreate looks up the listing
 * number at the given position in AnnonceListFragment.mList and starts GetAnnonceTask, which
 * fetches and parses the detail off the UI thread. onPostExecute then does one of three things: it
 * reports a network failure to the host activity, shows a sold panel when the returned numero is
 * 0, or passes the result to displayAnnonce. displayAnnonce fills the views, wires the favorites
 * and contact actions and sets up the picture pager. On tablets, onResume and onPause start and
 * stop a Handler-driven slideshow that shares mCurrentImage, mPicturesPager and mItem with the
 * pager's touch listener. The host activity must implement Callbacks, because onAttach throws
 * otherwise.
 */
package com.melmeno.signautreAuto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeno.signautreAuto.dialog.DialogList;
import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.objects.AnnonceDetail;
import com.melmeno.signautreAuto.objects.BaseAnnonce;
import com.melmeno.signautreAuto.tools.ARTools;
import com.melmeno.signautreAuto.tools.Parser;
import com.brimelia.util.Tools;
import com.brimelia.util.image.LoaderView;
import com.brimelia.util.url.UrlInstance;
import com.brimelia.util.widget.HscrollViewPager;

import java.util.ArrayList;
import java.util.Locale;

public class AnnonceDetailFragment extends Fragment {
	public static final String LOG_TAG = AnnonceDetailFragment.class.getSimpleName();
	/**
	 * Argument keys read in onCreate: the listing's index in AnnonceListFragment.mList, the screen
	 * it was opened from, and the title shown if the listing turns out to be sold.
	 */
	public static final String ARG_ITEM_POSITION = "item_position";
	public static final String ARG_ITEM_FROM = "item_from";
	public static final String ARG_ITEM_TITLE = "item_title";
	
	/**
	 * Stays null until a fetched detail has been displayed; the slideshow runnable checks it
	 * before touching the photos.
	 */
	private AnnonceDetail mItem;
	
	private TextView mPictureCounter;
	private HscrollViewPager mPicturesPager;
	
	/**
	 * Shared no-op implementation used before onAttach and after onDetach, so results that arrive
	 * while detached notify nobody instead of a stale activity.
	 */
	private static Callbacks mDetailCallbacks = new Callbacks() {
		@Override public void onNetworkFailed() { }
		@Override public void onAnnonceDisplayed(int position) {}
		@Override public void onFavorisDetailUpdate() {}
	};
	
	private Callbacks mCallbacks = mDetailCallbacks;
	/**
	 * When the value equals FROM_LIST_FAVORIS, displayAnnonce hides the save button instead of
	 * wiring it.
	 */
	private int mFrom = Constant.FROM_LIST_SEARCH;
	/**
	 * Stays -1 when no position argument is given; it is handed back unchanged through
	 * onAnnonceDisplayed.
	 */
	private int mPosition = -1;
	private String mTitle = "";
	
	public interface Callbacks {
		void onNetworkFailed();
		void onAnnonceDisplayed(int position);
		void onFavorisDetailUpdate();
	}
	
	/**
	 * Delay in milliseconds given to postDelayed: 5000 means five seconds between slides.
	 */
	private final static int NB_SECOND_SWITCH_TAB = 5000;
	/**
	 * The Handler is created with the fragment, so posted runnables run on the main thread and may
	 * touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Both runnables are created lazily by startRepeatingTask and reused afterwards, so
	 * removeCallbacks can find the pending instance.
	 */
	private Runnable mPageSwitcher = null;
	private Runnable mGetCurrent = null;
	/**
	 * Index of the image the slideshow moves on from: mPageSwitcher increments it and mGetCurrent
	 * resets it to the pager's page after a swipe.
	 */
	private int mCurrentImage = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(LOG_TAG, "****** AnnonceDetailFragment onCreate");
		
		// containsKey is checked first so that the default origin stays in place when the caller
		// passes nothing.
		if( getArguments() != null && getArguments().containsKey(ARG_ITEM_FROM)) 
			mFrom = getArguments().getInt(ARG_ITEM_FROM, Constant.FROM_LIST_SEARCH);
		
		if( getArguments() != null && getArguments().containsKey(ARG_ITEM_POSITION)) {
			mPosition = getArguments().getInt(ARG_ITEM_POSITION);
			
			// The task starts only when the position is below the list size; otherwise nothing is
			// fetched and no detail is ever displayed. It runs before the view exists, which is
			// why onPostExecute checks getView.
			if( mPosition < AnnonceListFragment.mList.size() )
				new GetAnnonceTask().execute(AnnonceListFragment.mList.get(mPosition).mNumero);
		}
		
		if( getArguments() != null && getArguments().containsKey(ARG_ITEM_TITLE)) {
			mTitle = getArguments().getString(ARG_ITEM_TITLE);
		}
		
		Log.d(LOG_TAG, "****** AnnonceDetailFragment onCreate mPosition: " + mPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_annonce_detail, container, false);

		// On tablets the grey separator bars above and below the detail are removed.
		if( Constant.IS_TABLET ) {
			rootView.findViewById(R.id.annonce_detail_greybar_top).setVisibility(View.GONE);
			rootView.findViewById(R.id.annonce_detail_greybar_bottom).setVisibility(View.GONE);
		}
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast when the host cannot receive onNetworkFailed, onAnnonceDisplayed and
		// onFavorisDetailUpdate.
		if( !(activity instanceof Callbacks) ) throw new IllegalStateException("Activity must implement fragment's callbacks.");
		
		mCallbacks = (Callbacks)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reverting to the no-op callbacks keeps a late task result from calling into a detached
		// activity.
		mCallbacks = mDetailCallbacks;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    ARTools.sendGooglePage(getActivity(), "Fiche_detail");
	    // The slideshow runs only on tablets and only while resumed; onPause removes the pending
	    // page switch.
	    if( Constant.IS_TABLET )
	    	startRepeatingTask();
	}
		  
	@Override
	public void onPause() {
	    super.onPause();
	    if( Constant.IS_TABLET )
	    	stopRepeatingTask();
	}
	
	/**
	 * Does nothing once the fragment's view is gone; a null detail only hides the progress
	 * indicator and leaves the rest hidden.
	 */
	private void displayAnnonce(AnnonceDetail ad) {
		View rootView = getView();
		
		if( rootView != null ) {
			rootView.findViewById(R.id.annonce_detail_progress).setVisibility(View.INVISIBLE);
			mItem = ad;
			if( mItem != null ) {
				final Annonce itemAnnonce = mItem.getAnnonce();
				
				View scrollView = rootView.findViewById(R.id.annonce_detail_scroll);
				scrollView.setVisibility(View.VISIBLE);
				((TextView)rootView.findViewById(R.id.annonce_detail_title)).setText(mItem.getTitle());
				
				final ImageView saveView = ((ImageView)rootView.findViewById(R.id.annonce_detail_save));
				// opened from the favorites list
				if( mFrom == Constant.FROM_LIST_FAVORIS )
					saveView.setVisibility(View.INVISIBLE);
				else {
					// The initial icon reflects whether the listing is already saved.
					saveView.setImageResource(HomeActivity.isFavoris(getActivity(), itemAnnonce) ? R.drawable.tag_save_active : R.drawable.tag_save_inactive);
					saveView.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							ImageView saveImg = (ImageView)v;
							// The saved state is checked again at click time, not taken from the
							// initial icon, so repeated taps toggle correctly.
							if( HomeActivity.isFavoris(getActivity(), itemAnnonce) ) {
									HomeActivity.removeFavoris(getActivity(), itemAnnonce);
									saveImg.setImageResource(R.drawable.tag_save_inactive);
							}
							else {
								HomeActivity.saveFavoris(getActivity(), itemAnnonce);
								saveImg.setImageResource(R.drawable.tag_save_active);
							}
							// Tells the host that favorites changed, whichever way the toggle
							// went.
							mCallbacks.onFavorisDetailUpdate();
						}
					});
				}
				
				mPictureCounter = (TextView)rootView.findViewById(R.id.annonce_detail_pictures_counter);
				
				View framePictureView = rootView.findViewById(R.id.annonce_detail_frame_pictures);
				View noImgView = rootView.findViewById(R.id.annonce_detail_no_img);
				
				// The placeholder gets the same fixed height as the pager, so the layout keeps the
				// same height with or without photos.
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constant.PAGER_PICTURE_HEIGHT, 1f);
				noImgView.setLayoutParams(ll);
				
				// With no photos the pager is never set up, and mPicturesPager stays null for the
				// slideshow.
				if( mItem.mPhotosGD.size() == 0 ) {
					framePictureView.setVisibility(View.GONE);
					noImgView.setVisibility(View.VISIBLE);
				} else {
					framePictureView.setVisibility(View.VISIBLE);
					noImgView.setVisibility(View.GONE);
					
					mPicturesPager = (HscrollViewPager)rootView.findViewById(R.id.annonce_detail_pictures);
					
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constant.PAGER_PICTURE_HEIGHT, Gravity.CENTER_HORIZONTAL);
					mPicturesPager.setLayoutParams(fl);
					mPicturesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						  @Override public void onPageScrollStateChanged(int arg0) { }
						  @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
						  // Each page change, whether from a swipe or from the slideshow's
						  // setCurrentItem, updates the "n/total" counter.
						  @Override public void onPageSelected(int position) { onRefreshPage(position); }
					});
					mPicturesPager.setAdapter(new PicturesPagerAdapter());
					mPicturesPager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							int action = event.getAction();
						     switch (action) {
							      case MotionEvent.ACTION_UP:
							    	// Lifting the finger restarts the slideshow delay, replacing
							    	// the pending switch (a tap without ACTION_MOVE left it in
							    	// place). Returning false below leaves the swipe itself to the
							    	// pager.
							    	mHandler.removeCallbacks(mPageSwitcher);
							    	mHandler.postDelayed(mPageSwitcher, NB_SECOND_SWITCH_TAB);
							    	// read the displayed image once the swipe has settled
							    	mHandler.removeCallbacks(mGetCurrent);
							    	mHandler.postDelayed(mGetCurrent, 500);
							    	break;
							      // Dragging stops the automatic slideshow; the ACTION_UP branch
							      // reschedules it.
							      case MotionEvent.ACTION_MOVE:
							    	stopRepeatingTask();
							        break;
							      default:
							    	break;
						     }

						     // Returning false lets the pager receive the event and handle the
						     // swipe.
						     return false;
						}
					});
					
					// The counter is set for the first page, because the listener fires only on
					// later changes.
					onRefreshPage(0);
				}
				
				((TextView)rootView.findViewById(R.id.annonce_detail_kilometers)).setText(mItem.getFormattedKms());
				((TextView)rootView.findViewById(R.id.annonce_detail_price)).setText(mItem.getFormattedPrice());
				
				((TextView)rootView.findViewById(R.id.annonce_detail_sheet_metal)).setText(mItem.mSheetMetal);
				((TextView)rootView.findViewById(R.id.annonce_detail_energy)).setText(mItem.mEnergy);
				((TextView)rootView.findViewById(R.id.annonce_detail_year)).setText(String.valueOf(mItem.mYear));
				((TextView)rootView.findViewById(R.id.annonce_detail_gear)).setText(mItem.mGear);
				((TextView)rootView.findViewById(R.id.annonce_detail_engine)).setText(mItem.getEngine());
				((TextView)rootView.findViewById(R.id.annonce_detail_color)).setText(mItem.mColor);

				// The equipment title and block are both hidden when the list is empty.
				rootView.findViewById(R.id.annonce_equipments_title).setVisibility(mItem.mEquipments.size() == 0 ? View.GONE : View.VISIBLE);
				rootView.findViewById(R.id.layout_info_5).setVisibility(mItem.mEquipments.size() == 0 ? View.GONE : View.VISIBLE);
				
				LinearLayout layoutEquipmentsLeft = (LinearLayout)rootView.findViewById(R.id.annonce_equipments_left);
				LinearLayout layoutEquipmentsRight = (LinearLayout)rootView.findViewById(R.id.annonce_equipments_right);
				
				// Earlier rows are cleared so that a second display of the same fragment does not
				// duplicate them.
				layoutEquipmentsLeft.removeAllViews();
				layoutEquipmentsRight.removeAllViews();
				
				TextView equipmentView;
				// The font is loaded from the assets once and shared by every equipment row.
				Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
				int index = 0;
				for( String equipment : mItem.mEquipments ) {
					equipmentView = new TextView(getActivity());
					equipmentView.setText(equipment);
					equipmentView.setTypeface(typeface);
					equipmentView.setTextSize(12);
					equipmentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					
					// Items alternate between the two columns: for A, B, C the left column gets A
					// and C, the right gets B.
					if( (index & 1) == 0)
						layoutEquipmentsLeft.addView(equipmentView);
					else
						layoutEquipmentsRight.addView(equipmentView);
					
					index++;
				}
				
				View commentTitleView = rootView.findViewById(R.id.annonce_comments_title);
				TextView commentView = (TextView)rootView.findViewById(R.id.annonce_comments);
				
				// A null or empty comment hides both the heading and the text.
				if( mItem.mComments == null || mItem.mComments.equals("") ) {
					commentTitleView.setVisibility(View.GONE);
					commentView.setVisibility(View.GONE);
				} else {
					commentTitleView.setVisibility(View.VISIBLE);
					commentView.setVisibility(View.VISIBLE);
					
					// The comment text is lowercased using French locale rules before display.
					commentView.setText(mItem.mComments.toLowerCase(Locale.FRANCE));
				}
				
				View garantyTitleView = rootView.findViewById(R.id.annonce_garanty_title);
				TextView garantyView = (TextView)rootView.findViewById(R.id.annonce_garanty);
				
				// The warranty section is shown only when mGaranty has entries, formatted by
				// getFormattedGaranty.
				if( mItem.mGaranty.size() == 0 ) {
					garantyTitleView.setVisibility(View.GONE);
					garantyView.setVisibility(View.GONE);
				} else {
					garantyTitleView.setVisibility(View.VISIBLE);
					garantyView.setVisibility(View.VISIBLE);
					garantyView.setText(mItem.getFormattedGaranty());
				}
				
				((TextView)rootView.findViewById(R.id.annonce_vendor_name)).setText(mItem.mVendor);
				((TextView)rootView.findViewById(R.id.annonce_vendor_address)).setText(mItem.mAdress);
				((TextView)rootView.findViewById(R.id.annonce_vendor_city)).setText(mItem.mCp + " " + mItem.mCity);
				
				View contactViewLayout = rootView.findViewById(R.id.annonce_contact_layout);
				// INVISIBLE rather than GONE keeps the contact block's space when there is no
				// contact name.
				if( mItem.mContact == null || mItem.mContact.equals("") ) {
					contactViewLayout.setVisibility(View.INVISIBLE);
				} else {
					contactViewLayout.setVisibility(View.VISIBLE);
					((TextView)rootView.findViewById(R.id.annonce_contact_name)).setText(mItem.mContact);
				}
				
				View contactView = rootView.findViewById(R.id.annonce_contact);
				View infoContactView = rootView.findViewById(R.id.annonce_info_contact);
				View imageContactView = rootView.findViewById(R.id.annonce_vendor_image);

				// Both views are made visible before the branch, because each branch hides one of
				// them.
				imageContactView.setVisibility(View.VISIBLE);
				infoContactView.setVisibility(View.VISIBLE);
				
				// Professional vendors hide the vendor image and get a tappable info link; private
				// sellers keep the image and lose the link.
				if( mItem.isVendorPro() ) {
					((TextView)rootView.findViewById(R.id.annonce_vendor_type)).setText(R.string.professionnal);
					
					imageContactView.setVisibility(View.GONE);
					
					infoContactView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), VendorInfoActivity.class);
							// The whole detail object goes to VendorInfoActivity as the "vendor"
							// extra.
							intent.putExtra("vendor", mItem);
							startActivity(intent);
						}
					});
				} else {
					((TextView)rootView.findViewById(R.id.annonce_vendor_type)).setText(R.string.particular);
					
					infoContactView.setVisibility(View.GONE);
				}
				
				contactView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the choices for the contact dialog: mCode 0 marks a phone number
						// and 1 an email, and onDialogClosed dispatches on that code.
						ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
						BaseAnnonce item;
						
						// Adds phone numbers
						if( mItem.mPhone1 != null && !mItem.mPhone1.equals("") ) {
							item = new BaseAnnonce();
							item.mCode = 0;
							item.mLabel = mItem.mPhone1.trim();
							
							listLabels.add(item);
						}
						
						if( mItem.mPhone2 != null && !mItem.mPhone2.equals("") ) {
							item = new BaseAnnonce();
							item.mCode = 0;
							item.mLabel = mItem.mPhone2.trim();
							
							listLabels.add(item);
						}
						
						// Adds email
						if( mItem.mEmail != null && !mItem.mEmail.equals("") && Tools.isEmailValid(mItem.mEmail) ) {
							item = new BaseAnnonce();
							item.mCode = 1;
							item.mLabel = mItem.mEmail.trim();
							
							listLabels.add(item);
						}
						
						// With no phone and no valid email, a toast is shown instead of an empty
						// dialog.
						if( listLabels.isEmpty() )
							Toast.makeText(getActivity(), R.string.no_contact_information, Toast.LENGTH_SHORT).show();
						else {
							DialogList dl = new DialogList();
							dl.setTitle(getString(R.string.contact_vendor).toUpperCase(Locale.FRENCH));
							dl.setList(listLabels, true, false);
							dl.enableFastScroll();
							dl.setClickListener(new DialogList.OnActionClickListener() {
								@Override
								public void onDialogClosed(BaseAnnonce item) {
									try {
										// Phone entries need telephony support; otherwise a toast
										// explains why no call starts.
										if( item.mCode == 0 ) {
											if( !Tools.hasTelephony(getActivity()) )
												Toast.makeText(getActivity(), R.string.no_telephony_available, Toast.LENGTH_SHORT).show();
											else {
												ARTools.sendGoogleEvent(getActivity(), "Contact_tel");
												Tools.makeACall(getActivity(), item.mLabel);
											}
										} else if( item.mCode == 1 ) {
											ARTools.sendGoogleEvent(getActivity(), "Contact_email");
											Tools.sendEmail(getActivity(), item.mLabel, getString(R.string.app_name), "");
										}
										
										
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}
							});
							dl.show(getFragmentManager(), "contact" );
							
							ARTools.sendGooglePage(getActivity(), "Popup_contact");
						}
					}
				});
				
				// Reports the list position once all views are filled.
				mCallbacks.onAnnonceDisplayed(mPosition);
			}
		}
	}
	
	/**
	 * Shows "page/total" only for more than one photo: with 3 photos, page 0 reads "1/3"; a single
	 * photo hides the counter.
	 */
	private void onRefreshPage(int currentPage) {
		if( mItem.mPhotosGD.size() > 1 )
			mPictureCounter.setText((currentPage + 1) + "/" + mItem.mPhotosGD.size());
		else
			mPictureCounter.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Fetches one listing's detail by its number in the background; its result drives
	 * displayAnnonce or one of the failure paths.
	 */
	class GetAnnonceTask extends AsyncTask<Long, Void, AnnonceDetail> {
		private ProgressDialog mProgressDialog;

		public GetAnnonceTask() {}

		@Override
		protected void onPreExecute() {
			// The blocking progress dialog is used only on tablets.
			if( Constant.IS_TABLET ) {
				mProgressDialog = new ProgressDialog(getActivity(), R.style.Theme_Progress_Dialog);
			    mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    mProgressDialog.setMessage(getString(R.string.loading) + "...");
			    mProgressDialog.show();
			}
		}
		
		@Override
		protected AnnonceDetail doInBackground(Long... args) {
			// Offline returns null without a request, which onPostExecute reports as a network
			// failure.
			if( !ARTools.isConnected(getActivity()) )
				return null;
			
			// The listing number is set as the "numero" parameter of the GET_ANNONCE URL.
			UrlInstance urlAnnonce = new UrlInstance(Constant.GET_ANNONCE).set("numero", args[0]);
			Log.d(LOG_TAG, "GetAnnoncesTask url: " + urlAnnonce.toString());
			
			return Parser.getAnnonceDetail(urlAnnonce);
		}
		
		@Override
		protected void onPostExecute(AnnonceDetail result) {
			if( mProgressDialog != null )
				mProgressDialog.dismiss();
			
			// The dialog is dismissed first, then the result is dropped if the fragment no longer
			// has a view.
			if( getView() == null ) return;
			
			if( result == null )
				mCallbacks.onNetworkFailed();
				
			else if( result.mNumero == 0 ) {
				getView().findViewById(R.id.annonce_detail_progress).setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.annonce_sold_linear).setVisibility(View.VISIBLE);
				TextView tv = ((TextView)getView().findViewById(R.id.annonce_sold_title));
				tv.setText(mTitle);
			}
			else
				displayAnnonce(result);
		}
	}
	
	/**
	 * Creates the two runnables on first use, then reschedules the page switch. Removing first
	 * means that repeated calls, such as each onResume, leave only one pending switch.
	 */
	public void startRepeatingTask() {		
		if( mGetCurrent == null ) {
			mGetCurrent = new Runnable() {
				@Override
				public void run() {
					mCurrentImage = mPicturesPager.getCurrentItem(); // remember the image currently displayed
				}
			};
		}
		if( mPageSwitcher == null ) {
			mPageSwitcher = new Runnable() {
				
				@Override
				public void run() {
					// The detail may not have arrived yet, so the switch is retried after the same
					// delay.
					if( mItem == null ) {
						// No response yet => try again later
						mHandler.postDelayed(mPageSwitcher, NB_SECOND_SWITCH_TAB);
						return;							
					}
					
					/* switch to the next image */
					mCurrentImage++;
						
					/* back to first image when reach max */
					if ( mCurrentImage >= mItem.mPhotosGD.size() )
						mCurrentImage = 0;
	
					/* slide to next image, with transition */
					if( mPicturesPager != null ) {
						// The pager fades out, jumps straight to the target page when the fade
						// ends, then fades back in.
						Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override public void onAnimationStart(Animation animation) {}
							@Override public void onAnimationRepeat(Animation animation) {}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// The jump uses false to skip the pager's own scroll animation, so
								// only the fade is seen.
								mPicturesPager.setCurrentItem(mCurrentImage, false);
								mPicturesPager.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
							}
						});
						mPicturesPager.startAnimation(anim);
					}

					/* switch again after some time */
					if( mItem.mPhotosGD.size() > 1 )
						mHandler.postDelayed(mPageSwitcher, NB_SECOND_SWITCH_TAB);
				}
			};
		}
		
		mHandler.removeCallbacks(mPageSwitcher);
		mHandler.postDelayed(mPageSwitcher, NB_SECOND_SWITCH_TAB);
	}
	
	/**
	 * Only the pending page switch is removed.
	 */
	public void stopRepeatingTask() {
	    mHandler.removeCallbacks(mPageSwitcher);
	}
	
	/**
	 * Provides one page per large photo for mPicturesPager.
	 */
	class PicturesPagerAdapter extends PagerAdapter {
		boolean firstInstantiate = true;
		int imgWidth;

		public PicturesPagerAdapter() {
			// On tablets the requested image width is half the screen width: 1280 shifted right by
			// one gives 640.
			imgWidth = Constant.IS_TABLET ? Constant.SCREEN_WIDTH >> 1 : Constant.SCREEN_WIDTH;
		}
		
		@Override
		public int getCount() {
			// Assumes mItem is set, which holds because the adapter is created only inside
			// displayAnnonce.
			return mItem.mPhotosGD.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			// inflate the layout
			View v = View.inflate(getActivity(), R.layout.picture_pager, null);
			LoaderView pictureLV = (LoaderView)v.findViewById(R.id.pager_image);
			
			// Load image according to its position
			pictureLV.setImage(ARTools.getProxyImageDestWidth(mItem.mPhotosGD.get(position), imgWidth));
			
			v.setTag(position);
			// The page view is added to the pager and returned as the page key, which
			// isViewFromObject compares by identity.
			collection.addView(v, 0);
			
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved.
			return null;
		}
	}
}
