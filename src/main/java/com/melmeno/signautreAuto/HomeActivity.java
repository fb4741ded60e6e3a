/*
 * Runs the app's home screen: it sets device-wide flags in Constant, restores the last search
 * criteria from Cache, and shows a splash screen while three worker threads load the reference
 * lists, the local option lists and the slideshow annonces. Each worker sets its own loaded flag
 * and calls startApp, which builds the home screen once, after all three flags are true. From the
 * home screen, each search field opens a dialog. GetAnnoncesTask runs the search, stores the
 * criteria, and opens the result list: as a separate activity on phones and smaller tablets, or as
 * fragment panels on extra-large tablets. The static annonce, slideshow and favorites lists are
 * shared with the other screens through this class.
 */
package com.melmeno.signautreAuto;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeno.signautreAuto.dialog.CustomDialogFragment;
import com.melmeno.signautreAuto.dialog.DialogCustomer;
import com.melmeno.signautreAuto.dialog.DialogEdit;
import com.melmeno.signautreAuto.dialog.DialogList;
import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.objects.BaseAnnonce;
import com.melmeno.signautreAuto.objects.Brand;
import com.melmeno.signautreAuto.objects.CarColor;
import com.melmeno.signautreAuto.objects.CheckList;
import com.melmeno.signautreAuto.objects.Energy;
import com.melmeno.signautreAuto.objects.Model;
import com.melmeno.signautreAuto.objects.Scam;
import com.melmeno.signautreAuto.objects.SheetMetal;
import com.melmeno.signautreAuto.objects.UrlParameters;
import com.melmeno.signautreAuto.tools.ARTools;
import com.melmeno.signautreAuto.tools.Cache;
import com.melmeno.signautreAuto.tools.Parser;
import com.google.analytics.tracking.android.EasyTracker;
import com.brimelia.util.Tools;
import com.brimelia.util.UITools;
import com.brimelia.util.url.UrlInstance;
import com.brimelia.util.widget.HscrollViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The list, picture and detail fragments report back through these three callback interfaces.
 * Through them, a tap opens a detail panel, an empty list or a network failure is handled, and a
 * favorite change refreshes the list.
 */
public class HomeActivity extends ActionBarActivity
                          implements AnnonceListFragment.Callbacks, PictureFragment.Callbacks, AnnonceDetailFragment.Callbacks {
	private static final String LOG_TAG = HomeActivity.class.getSimpleName();
	
	// nombre de dernieres annonces en home
	private static final int NB_LAST_ANNONCES = 5;
	/**
	 * Delay in milliseconds: 5000 ms, so the slideshow moves on every five seconds, and restarts
	 * five seconds after the user lifts a finger from the pager.
	 */
	private static final int NB_SECOND_SWITCH_TAB = 5000;

	/**
	 * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate. The two must
	 * use the same strings or the lists come back null.
	 */
	public static final String STATE_ANNONCE_LIST = "annonceList";
	public static final String STATE_FAVORIS_LIST = "favorisList";
	public static final String STATE_LAST_LIST = "lastList";

	/**
	 * The three lists are static, so they outlive any single activity instance and can be read by
	 * other screens. mAnnonceList holds the last search result, mLastAnnonceList the slideshow (at
	 * most NB_LAST_ANNONCES after a search), and mFavorisList the favorites persisted in
	 * favoris.json. Worker threads and the search task replace their contents under a lock on the
	 * list object itself.
	 */
	public static ArrayList<Annonce> mAnnonceList = new ArrayList<Annonce>();
	public static ArrayList<Annonce> mLastAnnonceList = new ArrayList<Annonce>();
	public static ArrayList<Annonce> mFavorisList = new ArrayList<Annonce>();
	/**
	 * The annonce last opened in the detail panel. It is set in onItemSelected and read by the
	 * share action while a detail is displayed.
	 */
	private Annonce mAnnonceShare;

	/**
	 * Startup gate: mStartAppLaunched makes sure initHome is posted once. The three loaded flags
	 * are written by worker threads, and startApp requires all of them to be true.
	 */
	private boolean mStartAppLaunched = false;
    private boolean mLocalLoaded = false;
    private boolean mReferentielLoaded = false;
    private boolean mLastAnnonceLoaded = false;

    /**
     * Option lists read from the local area, kms and price JSON files by loadLocalJson. They are
     * instance fields, so a recreated activity starts with empty lists that the loader fills
     * again.
     */
    private ArrayList<BaseAnnonce> mListArea = new ArrayList<BaseAnnonce>();
    private ArrayList<BaseAnnonce> mListKms = new ArrayList<BaseAnnonce>();
    private ArrayList<BaseAnnonce> mListPrice = new ArrayList<BaseAnnonce>();
    /**
     * Reference lists filled in place by loadReferentiels on a worker thread. The brand, model,
     * energy and sheet-metal dialogs read them later on the UI thread.
     */
    private ArrayList<Brand> mListBrand = new ArrayList<Brand>();
    private ArrayList<Model> mListModel = new ArrayList<Model>();
    private ArrayList<Energy> mListEnergy = new ArrayList<Energy>();
    private ArrayList<CarColor> mListColor = new ArrayList<CarColor>();
    private ArrayList<SheetMetal> mListSheetMetal = new ArrayList<SheetMetal>();
    private ArrayList<Scam> mListScam = new ArrayList<Scam>();
    private ArrayList<CheckList> mListCheckList = new ArrayList<CheckList>();

	/**
	 * Created with the activity on the main thread, so every runnable posted to it runs on the UI
	 * thread, where touching the pager is allowed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Both runnables are created lazily in startRepeatingTask. mPageSwitcher advances the
	 * slideshow and reposts itself. mGetCurrent copies the pager's page into mCurrentAnnonce after
	 * a manual swipe.
	 */
	private Runnable mPageSwitcher = null;
	private Runnable mGetCurrent = null;
	private HscrollViewPager mPager;
	/**
	 * Starts at -1 so the first switcher run increments it to 0 and shows the first slide.
	 */
	private int mCurrentAnnonce = -1;
	
    /**
     * Current search criteria. Each BaseAnnonce carries the code sent to the server in mCode and
     * the text shown in the form in mLabel. An empty label makes setSearch show the field's
     * placeholder instead.
     */
    private String mKeywords;
    
    private BaseAnnonce mBrand;
    private BaseAnnonce mModel;
    private BaseAnnonce mKms;
    private BaseAnnonce mPrice;
    private BaseAnnonce mSheetMetal;
    private BaseAnnonce mEnergy;
    private BaseAnnonce mYear;
    private BaseAnnonce mArea;
    
    /**
     * Source of the list last opened, one of the Constant.FROM_LIST_* codes. On tablets,
     * onCreateOptionsMenu uses it to choose between the favorites menu and the list menu.
     */
    private int mListFrom = Constant.FROM_LIST_SEARCH;
    
    /**
     * Snapshot of the criteria, passed to the list screen and to the share action. It is rebuilt
     * only in initApp and in GetAnnoncesTask, so dialog edits reach it only when a search is run.
     */
    private UrlParameters mParameters = new UrlParameters();

	/**
	 * Fills Constant's device flags and reloads the stored search criteria. onCreate calls it
	 * before any screen is built.
	 */
	@SuppressLint("NewApi")
	public void initApp(Context context) {
		// hasPermanentMenuKey is only available from API 14. A device without a hardware menu key
		// is taken to have an on-screen navigation bar.
		if (Build.VERSION.SDK_INT >= 14) {
    		ViewConfiguration config = ViewConfiguration.get(context);
    		boolean hasMenuKey = config.hasPermanentMenuKey();
    		Constant.HAS_NAVIGATION_BAR = !hasMenuKey;
    	}

		// init screen dimensions   	
    	if (Constant.SCREEN_WIDTH == 0) {
        	// Screen size is measured only while the static value is still zero, so a value set
        	// earlier in the same process is kept.
        	Constant.SCREEN_WIDTH = UITools.getScreenWidth(context);
    	}
    	if (Constant.SCREEN_HEIGHT == 0) {
        	Constant.SCREEN_HEIGHT = UITools.getScreenHeight(context);
    	}
    	
    	// init is tablet
    	Constant.IS_TABLET = ARTools.isTablet(context);
    	
        Log.d(LOG_TAG, "HAS_NAVIGATION_BAR: " + Constant.HAS_NAVIGATION_BAR);
        Log.d(LOG_TAG, "SCREEN_WIDTH: " + Constant.SCREEN_WIDTH + " SCREEN_HEIGHT = " + Constant.SCREEN_HEIGHT);
        Log.d(LOG_TAG, "IS_TABLET: " + Constant.IS_TABLET);
        
        // init search fields
    	mBrand = Cache.getLastAnnonceField(context, "last_annonce_brand", 0);
    	// The third argument is the default used when nothing is stored: 0 for brand, model and
    	// area; 999999 as the ceiling for kms and price; -1 for sheet metal and energy; 1900 for
    	// the year. The clean-fields and reset handlers in setSearch pass the same values to
    	// initBaseAnnonce, so a cleared field and a never-set field send the same code.
    	mModel = Cache.getLastAnnonceField(context, "last_annonce_model", 0);
    	mKeywords = Cache.getLastAnnonceKeywords(context);
    	mKms = Cache.getLastAnnonceField(context, "last_annonce_kms", 999999);
    	mPrice = Cache.getLastAnnonceField(context, "last_annonce_price", 999999);
    	mSheetMetal = Cache.getLastAnnonceField(context, "last_annonce_sheet_metal", -1);
    	mEnergy = Cache.getLastAnnonceField(context, "last_annonce_energy", -1);
    	mYear = Cache.getLastAnnonceField(context, "last_annonce_year", 1900);
    	mArea = Cache.getLastAnnonceField(context, "last_annonce_area", 0);
    	
    	// Cleared first so no value from an earlier search survives. It is then copied from the
    	// restored criteria, so sharing or opening a list before any new search uses the stored
    	// search.
    	mParameters.clear();
    	mParameters.mBrand = mBrand.mCode;
    	mParameters.mModel = mModel.mCode;
    	mParameters.mEnergy = mEnergy.mCode;
    	mParameters.mType = mSheetMetal.mCode;
    	mParameters.mPricemax = mPrice.mCode;
    	mParameters.mAnmini = mYear.mCode;
    	mParameters.mKmmaxi = mKms.mCode;
    	mParameters.mRegion = mArea.mCode;
    	mParameters.mFulltext = mKeywords;
	}
	   
    /**
     * Builds a "no choice" criterion: the given code with an empty label. The empty label is what
     * makes setSearch draw the placeholder text in light grey.
     */
    private BaseAnnonce initBaseAnnonce(int defaultValue) {
        BaseAnnonce item = new BaseAnnonce();
        item.mCode = defaultValue;
        item.mLabel = "";
        return item;
    }
    
	/**
	 * Only the three static annonce lists go into the bundle. The search criteria come back from
	 * Cache through initApp, and the reference and local lists are loaded again by their threads.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.i(LOG_TAG, "HomeActivity onSaveInstanceState");
		savedInstanceState.putParcelableArrayList(STATE_ANNONCE_LIST, mAnnonceList);
		savedInstanceState.putParcelableArrayList(STATE_LAST_LIST, mLastAnnonceList);
		savedInstanceState.putParcelableArrayList(STATE_FAVORIS_LIST, mFavorisList);
		super.onSaveInstanceState(savedInstanceState);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "HomeActivity onCreate: " + (savedInstanceState != null));

        // Called with the application context, so the stored criteria are read before either
        // branch below. The restore branch reaches setSearch through initHome without passing
        // through the splash.
        initApp(getApplicationContext());
		// A restored activity skips the splash and the slideshow loader and builds the home screen
		// straight from the saved annonce lists; the search dialogs' lists, which are not saved,
		// are loaded again. initApp runs first because setSearch reads the search fields.
		if (savedInstanceState != null) {
			// restore saved data
			mAnnonceList = savedInstanceState.getParcelableArrayList(STATE_ANNONCE_LIST);
			mLastAnnonceList = savedInstanceState.getParcelableArrayList(STATE_LAST_LIST);
			mFavorisList = savedInstanceState.getParcelableArrayList(STATE_FAVORIS_LIST);
			initHome();
			loadReferentiels();
			loadLocalJson();
		} else {
	        // Fresh start: the action bar is hidden and the splash layout shown. initHome later
	        // replaces the layout and shows the bar again.
	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setTitle("");
	        actionBar.setDisplayUseLogoEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(false);
	        actionBar.hide();
	        setContentView(R.layout.splash);
			
			// loadDatas starts the loaders. The home screen appears only when startApp sees all
			// three loaded flags.
			loadDatas();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics tracking is opened here and closed in onStop, so each visible period of the
		// activity is reported as one session.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		// The home page view is sent only on phones, where neither tablet flag is set.
		if (!Constant.IS_TABLET_XLARGE && !Constant.IS_TABLET) {
            ARTools.sendGooglePage(HomeActivity.this, "HomePage");
		}
		// Paired with stopRepeatingTask in onPause, so the slideshow does not advance while the
		// activity is in the background. Before initHome creates the pager, the switcher just
		// reschedules itself every five seconds without moving anything.
		startRepeatingTask();
	}
	
    @Override
	public void onPause() {
		super.onPause();
		stopRepeatingTask();
	}

    /**
     * On phones the system default applies. On tablets each press closes one layer. On extra-large
     * tablets the order is the visible detail, then the list panel, then the default. On other
     * tablets it is the detail (restoring the home panel), then the list panel, then the default.
     */
    @Override
    public void onBackPressed() {
    	if (!Constant.IS_TABLET) {
    		// smartphone
    	    super.onBackPressed();            
    	} else {
    		// tablet
    	    if (Constant.IS_TABLET_XLARGE) {
    	    	// Returns true only when a visible detail fragment was hidden, so a press that
    	    	// closes the detail does not also remove the list.
    	    	if (hideFragmentDetail()) {
    	            Log.d(LOG_TAG, "FRAGMENT DETAIL REMOVED************");        	                	    		
        	    	disableListItem();
        	    	updateActionBar();
    	    	} else if (removeFragmentList()) {
    	            Log.d(LOG_TAG, "FRAGMENT LIST REMOVED************");    	    		
        	    	updateActionBar();
    	    	} else {
    	    	    super.onBackPressed();            
    	    	}
    	    } else {
        	    // On tablets that are not extra-large, the detail covers the home fragment, so a
        	    // hidden home fragment means a detail is on screen.
        	    if (isDetailDisplayed()) {
        	    	returnFromDetail();
        	    } else if (removeFragmentList()) {
    	            Log.d(LOG_TAG, "FRAGMENT LIST REMOVED************");    	    		
    	    		updateActionBar();
        	    } else {
        	    	super.onBackPressed();        	    	
        	    }
    	    }
    	}
	}

    /**
     * Does nothing unless removeFragmentDetail actually removed a fragment. Otherwise it clears
     * the list selection, shows the home fragment again, schedules a menu rebuild and hides the up
     * arrow.
     */
    private void returnFromDetail() {
    	if (removeFragmentDetail()) {
            Log.d(LOG_TAG, "FRAGMENT DETAIL REMOVED************");        	                	    		
	    	disableListItem();
	    	showHome();
	    	updateActionBar();
	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(false);
    	}
    }
    
    /**
     *  When a fragment has been added or removed close to the option menu,
     *  refresh the action bar menu with a little delay. (required only in tablet)
     */
    private void updateActionBar() {
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
		    	// Invalidating makes the framework call onCreateOptionsMenu again, which picks the
		    	// menu from the panels present at that moment.
		    	supportInvalidateOptionsMenu();		
			}
		}, 800);
    }

    /**
     * Position -1 is passed to the list fragment as "no activated row".
     */
    private void disableListItem() {
		// deselect activated item
		activateListItem(-1);    	
    }

    private void activateListItem(int position) {
    	// The list fragment must be attached to the annonce_list container when this runs, because
    	// the result is used without a null check.
    	final AnnonceListFragment list = (AnnonceListFragment) getSupportFragmentManager().findFragmentById(R.id.annonce_list);
    	list.setActivatedPosition(position);
    }
    

	/**
	 * Shows the home fragment hidden by the detail on smaller tablets, with the fragment-open
	 * transition.
	 */
	private void showHome() {
	    final FragmentManager fm = getSupportFragmentManager();
		Fragment homeFragment = fm.findFragmentById(R.id.annonce_home);
		
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.show(homeFragment);
        ft.commit();
	}
	
	/**
	 * Asks the list panel to redraw its rows. It is used when the detail panel changes a favorite.
	 */
	private void refreshCurrentList() {
        AnnonceListFragment listFragment = (AnnonceListFragment) getSupportFragmentManager().findFragmentById(R.id.annonce_list);
        listFragment.refreshList();	
	}
	
	/**
	 * Looks for the detail fragment in the annonce_layout container. It returns true only if a
	 * fragment was found and removed, so callers know whether to restore the home panel and menu.
	 */
	private boolean removeFragmentDetail() {
		boolean result = false;
        final FragmentManager fm = getSupportFragmentManager();
        AnnonceDetailFragment detailFragment = (AnnonceDetailFragment) fm.findFragmentById(R.id.annonce_layout);
        // remove fragment
        if (detailFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
            ft.remove(detailFragment);
            ft.commit();
            result = true;
        }
        return result;
	}
	
	/**
	 * Hides instead of removing, so on extra-large tablets the detail fragment stays attached
	 * until onItemSelected replaces it. A fragment that is already hidden returns false.
	 */
	private boolean hideFragmentDetail() {
		boolean result = false;
        final FragmentManager fm = getSupportFragmentManager();
        AnnonceDetailFragment detailFragment = (AnnonceDetailFragment) fm.findFragmentById(R.id.annonce_detail);
        // hide fragment
        if (detailFragment != null && !detailFragment.isHidden()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
            ft.hide(detailFragment);
            ft.commit();
            result = true;
        }
        return result;
	}
	
	
	/**
	 * Clears the activated row before removing the fragment, then removes it with the slide-right
	 * animation. It returns false when no list panel exists.
	 */
	private boolean removeFragmentList() {
		boolean result = false;
        final FragmentManager fm = getSupportFragmentManager();
        AnnonceListFragment listFragment = (AnnonceListFragment) fm.findFragmentById(R.id.annonce_list);
        // remove fragment
        if (listFragment != null) {
        	// deselect activated item
            listFragment.setActivatedPosition(-1);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
            ft.remove(listFragment);
            ft.commit();
            result = true;
        }
        return result;
	}
	
	/**
	 * Closes the side panels before a new list or search. Phones have none. Extra-large tablets
	 * hide the detail and remove the list. Other tablets remove the detail, bring back the home
	 * fragment if one was removed, then remove the list.
	 */
	private void cleanPanel() {
		if (Constant.IS_TABLET) {
			if (Constant.IS_TABLET_XLARGE) {
		        // hide detail panel
			    hideFragmentDetail();
		        // remove list panel
				removeFragmentList();
			} else {
				if (removeFragmentDetail()) {
					showHome();
				}
				removeFragmentList();
			}
		}
	}

    /**
     * Records the source in mListFrom for the menu. On extra-large tablets it clears the panels
     * and places a new list fragment in annonce_list, whose item_activated is always 0. All other
     * devices start AnnonceListActivity with the requested position, asking for a result so
     * favorite changes can be noticed.
     */
    private void openList(int from, int position) {
    	mListFrom  = from;
    	if (Constant.IS_TABLET_XLARGE) {
        	cleanPanel();
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle arguments = new Bundle();
            arguments.putParcelable("list_url", mParameters);
            arguments.putInt("item_from", from);
            arguments.putInt("item_activated", 0);
        	Fragment listFragment = new AnnonceListFragment();
        	listFragment.setArguments(arguments);
            ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
            ft.replace(R.id.annonce_list, listFragment);
            ft.commit();
            updateActionBar();
        } else {
    		Log.d(LOG_TAG, "********************** openList: " + from);
        	Intent intent = new Intent(HomeActivity.this.getApplicationContext(), AnnonceListActivity.class);
    		intent.putExtra("list_url", mParameters);
            intent.putExtra("item_from", from);
        	intent.putExtra("item_activated", position);
        	// The request code is matched in onActivityResult.
        	startActivityForResult(intent, Constant.RESULT_FROM_LIST_ANNONCE);
        }
    }
    
	/**
	 * The cached slideshow and favorites are read synchronously first, so the home screen has
	 * content before the network answers. Offline, only a popup is shown and no loader starts.
	 * Online, the three loaders run on their own threads.
	 */
	private void loadDatas() {
		// for a better user expérience load the last mAnnonceList from local storage 
		Cache.loadFromCache(getApplicationContext(), "home_slide_annonces.json", mLastAnnonceList);
		// for a better user expérience load the favorites from local storage 
		Cache.loadFromCache(getApplicationContext(), "favoris.json", mFavorisList);
		
		// after loading local conf, update it 
		boolean doRefresh = false;
		if (!ARTools.isConnected(getApplicationContext())) {
	    	final CustomDialogFragment.OnCustomActionClickListener clickListener = 
	    			new CustomDialogFragment.OnCustomActionClickListener() {
						@Override
						public void onLeftButtonClick() {
						}
						@Override
						public void onCentralButtonClick() {
					        // The central button of the offline popup ends the whole process. The
					        // other two buttons do nothing.
					        System.exit(0);
						}
						@Override
						public void onRightButtonClick() {
						}
			};
		    ARTools.displayPopup(HomeActivity.this, null, getString(R.string.close), null, clickListener);
		} else {
			// load referentiels, local lists and last annonces for slide home page
			loadReferentiels();
			loadLocalJson();
			loadLastAnnonces();
			if (Cache.haveToRefresh(getApplicationContext())) {
				doRefresh = true;
			} 
		}
		Log.d(LOG_TAG, "loadDatas refresh: " + doRefresh);
		// startApp checks the three loaded flags, so this call does nothing unless the loader
		// threads have already finished. Offline, the flags stay false, the home screen is never
		// built, and the splash stays behind the popup. Online, the last loader to finish calls
		// startApp itself.
		if (!doRefresh) {
			startApp();
		}
	}
	
	/**
	 * Synchronized because each of the three loader threads calls it when it finishes. The check
	 * and the setting of mStartAppLaunched happen under the same lock, so initHome is posted once
	 * even if two threads finish together. initHome runs through runOnUiThread because the callers
	 * are background threads.
	 */
	private synchronized void startApp() {
	    Log.d(LOG_TAG, "mSlideShowLoaded: " + mLastAnnonceLoaded + " mReferentielLoaded: " + mReferentielLoaded + " mLocalLoaded: " + mLocalLoaded);
		// After a restore, onCreate calls initHome directly and never starts loadLastAnnonces, so
		// mLastAnnonceLoaded stays false and the later calls from the other two loaders cannot
		// build the home screen a second time.
		if (mLastAnnonceLoaded && mReferentielLoaded && mLocalLoaded) {
            Log.d(LOG_TAG, "start AutoReflex...");
		    if (!mStartAppLaunched) {
		        mStartAppLaunched = true;
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		    			initHome();
		    		}
		    	});
		    }
		}
	}
	
	/**
	 * Switches from the splash to the home layout. It sets up the action bar with the vendor
	 * custom view, detects the extra-large layout, sizes and wires the slideshow pager, fills the
	 * search form, and shows the customer view.
	 */
	private void initHome() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setCustomView(R.layout.action_bar_vendor);

    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.black)));
        actionBar.show();
        setContentView(R.layout.activity_home);
        ARTools.lockScreen(this);
        
        // check if layout is large (tablet)
        if (findViewById(R.id.annonce_detail) != null) {
        	// The extra-large flag is inferred from the inflated layout: only a layout holding an
        	// annonce_detail container sets it. It is only ever set to true here.
        	Constant.IS_TABLET_XLARGE = true;
        }
        Log.d(LOG_TAG, "Constant.IS_TABLET_XLARGE: " + Constant.IS_TABLET_XLARGE);
        
        if (!Constant.IS_TABLET && !Constant.IS_TABLET_XLARGE) {
            findViewById(R.id.home_title).setVisibility(View.GONE);
        }
        
		TextView dateView = (TextView) findViewById(R.id.home_date);
        long lastAnnonceTime = Cache.getLastAnnonceTime(getApplicationContext());
        // A stored time of 0 means no search has succeeded yet, so the "last search" block is
        // hidden instead of showing a date.
        if (lastAnnonceTime == 0) {
        	findViewById(R.id.home_last_search_layout).setVisibility(View.GONE);
        } else {
    		Date last = new Date(lastAnnonceTime);
    		dateView.setText(Constant.dateFormat_home.format(last));
        }

		mPager = (HscrollViewPager) findViewById(R.id.home_pager);

		// One slide takes a third of the screen width on extra-large tablets, half on tablets (the
		// shift by 1), and the full width on phones.
		int imageWidth;
        if (Constant.IS_TABLET_XLARGE) {
            imageWidth = Constant.SCREEN_WIDTH / 3;
        } else if (Constant.IS_TABLET) {
            imageWidth = Constant.SCREEN_WIDTH >> 1;
        } else {
            imageWidth = Constant.SCREEN_WIDTH;
        }
        // Height is the width times 600/800, a 4:3 picture. Multiplying before dividing keeps
        // integer precision: a 1080-pixel phone gives 1080*600/800 = 810, and a 1280-pixel tablet
        // gives 640 wide and 480 high.
        Constant.PAGER_PICTURE_HEIGHT = imageWidth * 600 / 800;
        Log.d(LOG_TAG, "imgWidth: " + imageWidth + " PAGER_PICTURE_HEIGHT: " + Constant.PAGER_PICTURE_HEIGHT);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Constant.PAGER_PICTURE_HEIGHT, 1.0f);
		// The fixed height with weight 1.0 replaces the layout's own parameters, so the pager is
		// always exactly PAGER_PICTURE_HEIGHT tall.
		mPager.setLayoutParams(layoutParams);
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setAnnonce(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The adapter reads the static mLastAnnonceList directly, so replacing that list's
		// contents changes the slides after notifyDataSetChanged.
		mPager.setAdapter(new SlideShowPagerAdapter(getSupportFragmentManager()));
		// Touch handling pauses the slideshow during a manual swipe. On ACTION_UP the pending
		// switch is replaced by one five seconds later, and mGetCurrent reads the page 500 ms
		// later, so the next automatic move continues from where the swipe stopped. Returning
		// false lets the pager still handle the gesture.
		mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                	case MotionEvent.ACTION_UP : {
                		// start autoscroll again in a few second, replacing the pending switch
                		mHandler.removeCallbacks(mPageSwitcher);
                		mHandler.postDelayed(mPageSwitcher, NB_SECOND_SWITCH_TAB);
                		mHandler.removeCallbacks(mGetCurrent);
                		mHandler.postDelayed(mGetCurrent, 500);
                		break;
                	}
                	case MotionEvent.ACTION_MOVE : {
                		// manual scroll, stop autoscroll 
                		stopRepeatingTask();
                	}
                }
                return false;
            }
        }); 
		
		setAnnonce(0);
		// Fills the search form from the criteria loaded in initApp and attaches the field
		// dialogs.
		setSearch();
        displayCustomer();
	}

	/**
	 * Creates the two runnables once and reuses them. Removing any pending switcher before posting
	 * it again keeps a single chain alive, so a resume moves to the next slide immediately and
	 * then every five seconds, however often this is called.
	 */
	void startRepeatingTask() {
	    if (mGetCurrent == null) {
			mGetCurrent = new Runnable() {
				public void run() {
					mCurrentAnnonce = mPager.getCurrentItem();
				}
			};
	    }
	    
	    if (mPageSwitcher == null) {
			mPageSwitcher = new Runnable() {
				public void run() {
					if (mPager != null) {
						// Wraps to the first slide past the end: with 5 slides, index 4 becomes 5,
						// which is reset to 0. With no slides, 0 >= 0 also gives 0.
						mCurrentAnnonce++;
						if (mCurrentAnnonce >= mLastAnnonceList.size()) {
							mCurrentAnnonce = 0;
						}
						mPager.setCurrentItem(mCurrentAnnonce, true);
					}
					// Each run schedules the next, which keeps the slideshow going until
					// stopRepeatingTask removes the pending run.
					mHandler.postDelayed(mPageSwitcher, NB_SECOND_SWITCH_TAB);
				}
			};
	    }
	    
	    Log.d(LOG_TAG, "startRepeatingTask RUN************");
	    mHandler.removeCallbacks(mPageSwitcher);
	    mHandler.post(mPageSwitcher);
	}
	  
	/**
	 * Removes only the switcher. A pending mGetCurrent still runs and just records the current
	 * page.
	 */
	void stopRepeatingTask() {
	    Log.d(LOG_TAG, "stopRepeatingTask************");
	    mHandler.removeCallbacks(mPageSwitcher);
	}
	
	/**
	 * On a worker thread, fetches the application version string from the server and lets Cache
	 * decide whether the reference lists are stale. If they are, it parses fresh lists from the
	 * server, stores them, then stores the version. Otherwise it reads the lists from the cache or
	 * the bundled asset. It then marks itself loaded and calls startApp.
	 */
	private void loadReferentiels() {
		new Thread(new Runnable() {
			public void run() {
				UrlInstance urlVersion = new UrlInstance(Constant.GET_VERSION_APP);
				String versionApp = Parser.getVersionApp(urlVersion);
				Log.d(LOG_TAG, "versionApp: " + versionApp);
				if (Cache.haveToRefreshReferentiel(getApplicationContext(), versionApp)) {
					// version has changed, read from server 
					UrlInstance urlReferentiel = new UrlInstance(Constant.GET_REFERENTIEL);
					Log.d(LOG_TAG, "update referentiel from server");
					Parser.getReferentielFromServer(urlReferentiel, mListBrand, mListModel,
							mListEnergy, mListColor, mListSheetMetal, mListScam, mListCheckList);
					// save the actual version and result
					Cache.saveReferentielToCache(getApplicationContext(), mListBrand, mListModel,
							mListEnergy, mListColor, mListSheetMetal, mListScam, mListCheckList);
					// The version is stored after the lists, so the version kept in Cache is
					// always one whose lists were written first.
					Cache.saveVersionApp(getApplicationContext(), versionApp);
				} else {
					// version has not changed, just get result from cache or asset
					Log.d(LOG_TAG, "load referentiel from local");
					Cache.loadReferentielFromCacheOrAsset(getApplicationContext(), mListBrand, mListModel,
							mListEnergy, mListColor, mListSheetMetal, mListScam, mListCheckList);
				}
				Log.d(LOG_TAG, "mListMark: " + mListBrand.size());
				Log.d(LOG_TAG, "mListModel: " + mListModel.size());
				Log.d(LOG_TAG, "mListEnergy: " + mListEnergy.size());
				Log.d(LOG_TAG, "mListColor: " + mListColor.size());
				Log.d(LOG_TAG, "mListSheetMetal: " + mListSheetMetal.size());
				Log.d(LOG_TAG, "mListScam: " + mListScam.size());
				Log.d(LOG_TAG, "mListCheckList: " + mListCheckList.size());
				// Set even when the lists came back empty, so startup does not wait forever on
				// this loader.
				mReferentielLoaded = true;
				startApp();
			}	
		}).start();
	}

	/**
	 * Reads the area, kms and price option lists from local files on a worker thread, then marks
	 * itself loaded and calls startApp.
	 */
	private void loadLocalJson() {
		new Thread(new Runnable() {
			public void run() {
				Log.d(LOG_TAG, "load Locals");
				Cache.loadLocalsInfo(getApplicationContext(), "area.json", mListArea);
				Cache.loadLocalsInfo(getApplicationContext(), "kms.json", mListKms);
				Cache.loadLocalsInfo(getApplicationContext(), "price.json", mListPrice);
				
				Log.d(LOG_TAG, "mListArea: " + mListArea.size());
				Log.d(LOG_TAG, "mListKms: " + mListKms.size());
				Log.d(LOG_TAG, "mListPrice: " + mListPrice.size());
				
				mLocalLoaded = true;
				startApp();
			}	
		}).start();
	}
	
	/**
	 * Fetches the slideshow annonces for the stored criteria: first page, page size 5 (the same
	 * count as NB_LAST_ANNONCES), sorted by "po". Colour, gearbox and guarantee are sent as -1 and
	 * minimum price as 0. The request uses the same parameter names as GetAnnoncesTask.
	 */
	private void loadLastAnnonces() {
		new Thread(new Runnable() {
			public void run() {
            	UrlInstance urlAnnonces; 
                urlAnnonces = new UrlInstance(Constant.GET_ANNONCES)
                	    .set("numpage", 1)
            	        .set("pagination", 5)
            	        .set("tri", "po")
            	        .set("marque", mBrand.mCode)
            	        .set("modele", mModel.mCode)
        	            .set("energie", mEnergy.mCode)
        	            .set("carrosserie", mSheetMetal.mCode)
        	            .set("couleur", -1)
        	            .set("prix1", 0L)
        	            .set("prix2", mPrice.mCode)
        	            .set("an", mYear.mCode)
        	            .set("km", mKms.mCode)
        	            .set("region", mArea.mCode)
        	            .set("boite", -1)
                	    .set("fulltext", mKeywords)
                	    .set("finition", "")
        	            .set("garantie", -1);
                Log.d(LOG_TAG, "loadLastAnnonces: " + urlAnnonces.toString());
				ArrayList<Annonce> readSlide = Parser.getAnnonces(urlAnnonces);	
				// The cached slides from home_slide_annonces.json are replaced only when the
				// server returned at least one annonce. An empty answer keeps what loadDatas
				// already loaded.
				if (readSlide.size() > 0) {
					// Locked on the list itself, the same monitor GetAnnoncesTask uses when it
					// rewrites the slideshow.
					synchronized(mLastAnnonceList) {
					    mLastAnnonceList.clear();
					    mLastAnnonceList.addAll(readSlide);
					}
					// save in cache mAnnonceList
					Cache.saveInCache(getApplicationContext(), "home_slide_annonces.json", mLastAnnonceList);
					Cache.saveTimeUpdate(getApplicationContext());
				}
				// Set whether or not anything was read, so the home screen can still start with
				// the cached slides.
				mLastAnnonceLoaded = true;
				startApp();
			}	
		}).start();
	}

	private void setAnnonce(int position) {
	}
	
	// add listeners on search fields
	private void setSearch() {
		// manage brand field
		TextView markView = (TextView) findViewById(R.id.search_brand);
		// Every field below follows the same pattern. An empty label shows the placeholder in
		// light grey, and a chosen label shows in dark grey. A dialog choice changes only the
		// criterion field. mParameters and the stored criteria change only when a search succeeds.
		if (mBrand.mLabel.equals("")) {
			markView.setText(getString(R.string.brand));
			markView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			markView.setText(mBrand.mLabel);
			markView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		markView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The dialog gets a fresh copy of the brand list, so the dialog cannot alter
				// mListBrand.
				final DialogList dl = new DialogList();
				final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				listLabels.addAll(mListBrand);
				dl.setTitle(getString(R.string.brand).toUpperCase(Locale.FRENCH));
				dl.setList(listLabels, true, false);
				dl.enableFastScroll();
				dl.setClickListener(new DialogList.OnActionClickListener() {
					@Override
					public void onDialogClosed(BaseAnnonce item) {
						mBrand = item;
						((TextView) v).setText(item.mLabel);
						((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
						// A new brand resets the model to code 0, because models are filtered by
						// brand. The model field shows its placeholder in upper case.
						mModel = initBaseAnnonce(0);
				        TextView modelView = (TextView) findViewById(R.id.search_model);
				        modelView.setText(getString(R.string.model).toUpperCase(Locale.FRENCH));
				        modelView.setTextColor(getResources().getColor(R.color.light_grey));
					}
				});
				dl.show(getSupportFragmentManager(), "brand");
			}
		});

		TextView modelView = (TextView) findViewById(R.id.search_model);
		if (mModel.mLabel.equals("")) {
			modelView.setText(getString(R.string.model));
			modelView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			modelView.setText(mModel.mLabel);
			modelView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		modelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A model can be chosen only after a brand. Only models whose mCodeMark equals the
				// brand code are offered: with brand code 12, only models with mCodeMark 12
				// appear.
				if (mBrand.mCode != 0) {
				    final DialogList dl = new DialogList();
				    final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				    for (final Model model : mListModel) {
				      if (model.mCodeMark == mBrand.mCode) {
				        listLabels.add(model);
				      }
				    }
				    dl.setTitle(getString(R.string.model).toUpperCase(Locale.FRENCH));
				    dl.setList(listLabels, true, false);
			        dl.enableFastScroll();
				    dl.setClickListener(new DialogList.OnActionClickListener() {
				      @Override
				      public void onDialogClosed(BaseAnnonce item) {
				        mModel = item;
				        ((TextView) v).setText(item.mLabel);
				        ((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
				      }
				    });
				    dl.show(getSupportFragmentManager(), "model");
				} else {
					// With no brand chosen (code 0), the user is told to pick a brand first
					// instead of getting an empty list.
					Toast.makeText(getApplicationContext(), R.string.search_no_brand, Toast.LENGTH_LONG).show();
				}
			}
		});

		TextView keywordsView = (TextView) findViewById(R.id.search_keywords);
		if (mKeywords.equals("")) {
			keywordsView.setText(getString(R.string.keywords));
			keywordsView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			keywordsView.setText(mKeywords);
			keywordsView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		keywordsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final DialogEdit de = new DialogEdit();
				de.setTitle(getString(R.string.keywords).toUpperCase(Locale.FRENCH));
				// If the field still shows the placeholder, the editor starts empty, so the
				// placeholder word is not offered as keyword text.
				CharSequence currentText = ((TextView) v).getText();
				if (currentText.equals(getString(R.string.keywords))) {
					currentText = "";
				}
				de.setEditText(currentText);
				de.setClickListener(new DialogEdit.OnActionEditClickListener() {
					@Override
					public void onDialogEditClosed(String label) {
						// The text typed is stored as the keywords and sent as the fulltext
						// parameter on the next search.
						mKeywords = label;
						((TextView) v).setText(label);
						((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
					}
				});
				de.show(getSupportFragmentManager(), "keywords");
			}
		});

		TextView kmsView = (TextView) findViewById(R.id.search_kms);
		if (mKms.mLabel.equals("")) {
			kmsView.setText(getString(R.string.kms_max));
			kmsView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			kmsView.setText(mKms.mLabel);
			kmsView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		kmsView.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(final View v) {
				final DialogList dl = new DialogList();
				final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				// Entries labelled "default" in any letter case are kept out of the dialog. The
				// same filter is applied to the price and area lists.
				for (BaseAnnonce ba : mListKms) {
					if (!ba.mLabel.equalsIgnoreCase("default")) {
						listLabels.add(ba);
					}
				}
				dl.setTitle(getString(R.string.kms_max).toUpperCase(Locale.FRENCH));
				dl.setList(listLabels, false, true);
				dl.setClickListener(new DialogList.OnActionClickListener() {
					@Override
					public void onDialogClosed(BaseAnnonce item) {
						// An item with code -1 puts the placeholder text back instead of a label, and
						// the initApp default back as the value.
						if (item.mCode == -1) {
							mKms = initBaseAnnonce(999999);
							((TextView) v).setText(getString(R.string.kms_max).toUpperCase(Locale.FRENCH));
							((TextView) v).setTextColor(getResources().getColor(R.color.light_grey));
						} else {
							mKms = item;
							((TextView) v).setText(item.mLabel);
							((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
						}
					}
				});
				dl.show(getSupportFragmentManager(), "kms");
			}
		});

		TextView priceView = (TextView) findViewById(R.id.search_price);
		if (mPrice.mLabel.equals("")) {
			priceView.setText(getString(R.string.price_max));
			priceView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			priceView.setText(mPrice.mLabel);
			priceView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		priceView.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(final View v) {
				final DialogList dl = new DialogList();
				final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				for (BaseAnnonce ba : mListPrice) {
					if (!ba.mLabel.equalsIgnoreCase("default")) {
						listLabels.add(ba);
					}
				}
				dl.setTitle(getString(R.string.price_max).toUpperCase(Locale.FRENCH));
				dl.setList(listLabels, false, true);
				dl.setClickListener(new DialogList.OnActionClickListener() {
					@Override
					public void onDialogClosed(BaseAnnonce item) {
						// Same reset rule as kms: code -1 restores the 999999 ceiling and the
						// placeholder text.
						if (item.mCode == -1) {
							mPrice = initBaseAnnonce(999999);
							((TextView) v).setText(getString(R.string.price_max).toUpperCase(Locale.FRENCH));
							((TextView) v).setTextColor(getResources().getColor(R.color.light_grey));
						} else {
							mPrice = item;
							((TextView) v).setText(item.mLabel);
							((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
						}
					}
				});
				dl.show(getSupportFragmentManager(), "kms");
			}
		});

		TextView sheetMetalView = (TextView) findViewById(R.id.search_sheet_metal);
		if (mSheetMetal.mLabel.equals("")) {
			sheetMetalView.setText(getString(R.string.sheet_metal));
			sheetMetalView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			sheetMetalView.setText(mSheetMetal.mLabel);
			sheetMetalView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		sheetMetalView.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(final View v) {
				final DialogList dl = new DialogList();
				final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				// Every sheet-metal entry is offered. Unlike kms, price and area, there is no
				// "default" filter here.
				for (SheetMetal sheetMetal: mListSheetMetal) {
					listLabels.add(sheetMetal);
				}
				dl.setTitle(getString(R.string.sheet_metal).toUpperCase(Locale.FRENCH));
				dl.setList(listLabels, true, true);
				dl.setClickListener(new DialogList.OnActionClickListener() {
					@Override
					public void onDialogClosed(BaseAnnonce item) {
						// Code -1 restores -1, the value initApp uses when no body type is stored.
						if (item.mCode == -1) {
							mSheetMetal = initBaseAnnonce(-1);
							((TextView) v).setText(getString(R.string.sheet_metal).toUpperCase(Locale.FRENCH));
							((TextView) v).setTextColor(getResources().getColor(R.color.light_grey));
						} else {
							mSheetMetal = item;
							((TextView) v).setText(item.mLabel);
							((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
						}
					}
				});
				dl.show(getSupportFragmentManager(), "sheetmetal");
			}
		});

		TextView energyView = (TextView) findViewById(R.id.search_energy);
		if (mEnergy.mLabel.equals("")) {
			energyView.setText(getString(R.string.energy));
			energyView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			energyView.setText(mEnergy.mLabel);
			energyView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		energyView.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(final View v) {
				final DialogList dl = new DialogList();
				final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				for (Energy energy: mListEnergy) {
					listLabels.add(energy);
				}
				dl.setTitle(getString(R.string.energy).toUpperCase(Locale.FRENCH));
				dl.setList(listLabels, true, true);
				dl.setClickListener(new DialogList.OnActionClickListener() {
					@Override
					public void onDialogClosed(BaseAnnonce item) {
						// Code -1 restores -1, the value initApp uses when no energy is stored.
						if (item.mCode == -1) {
							mEnergy = initBaseAnnonce(-1);
							((TextView) v).setText(getString(R.string.energy).toUpperCase(Locale.FRENCH));
							((TextView) v).setTextColor(getResources().getColor(R.color.light_grey));
						} else {
							mEnergy = item;
							((TextView) v).setText(item.mLabel);
							((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
						}
					}
				});
				dl.show(getSupportFragmentManager(), "energy");
			}
		});

		TextView yearView = (TextView) findViewById(R.id.search_year);
		if (mYear.mLabel.equals("")) {
			yearView.setText(getString(R.string.year_from));
			yearView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			yearView.setText(mYear.mLabel);
			yearView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		yearView.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(final View v) {
				final DialogList dl = new DialogList();
				final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				
	        	// The year list is built at each click: every year from last year down to 1990,
	        	// then the five older steps 1985, 1980, 1975, 1970 and 1960. With the calendar
	        	// year at Y, that is (Y − 1990) yearly entries plus 5.
	        	Calendar currentDate = Calendar.getInstance();
	        	final int yearMax = currentDate.get(Calendar.YEAR) - 1;
	        	for (int i = yearMax; i >= 1990; i--) {
	        		BaseAnnonce yearItem = new BaseAnnonce();
	        		yearItem.mCode = i;
	        		yearItem.mLabel = String.valueOf(i);
	        		listLabels.add(yearItem);
	        	}
	        	BaseAnnonce item1985 = new BaseAnnonce();
	        	item1985.mCode = 1985;
	        	item1985.mLabel = "1985";
	        	listLabels.add(item1985);
	        	BaseAnnonce item1980 = new BaseAnnonce();
	        	item1980.mCode = 1980;
	        	item1980.mLabel = "1980";
	        	listLabels.add(item1980);
	        	BaseAnnonce item1975 = new BaseAnnonce();
	        	item1975.mCode = 1975;
	        	item1975.mLabel = "1975";
	        	listLabels.add(item1975);
	        	BaseAnnonce item1970 = new BaseAnnonce();
	        	item1970.mCode = 1970;
	        	item1970.mLabel = "1970";
	        	listLabels.add(item1970);
	        	BaseAnnonce item1960 = new BaseAnnonce();
	        	item1960.mCode = 1960;
	        	item1960.mLabel = "1960";
	        	listLabels.add(item1960);
			    
				dl.setTitle(getString(R.string.year_from).toUpperCase(Locale.FRENCH));
				dl.setList(listLabels, false, true);
				dl.setClickListener(new DialogList.OnActionClickListener() {
					@Override
					public void onDialogClosed(BaseAnnonce item) {
						// Code -1 restores 1900, the value initApp uses when no minimum year is
						// stored.
						if (item.mCode == -1) {
							mYear = initBaseAnnonce(1900);
							((TextView) v).setText(getString(R.string.year_from).toUpperCase(Locale.FRENCH));
							((TextView) v).setTextColor(getResources().getColor(R.color.light_grey));
						} else {
							mYear = item;
							((TextView) v).setText(item.mLabel);
							((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
						}
					}
				});
				dl.show(getSupportFragmentManager(), "year");
			}
		});

		TextView areaView = (TextView) findViewById(R.id.search_area);
		if (mArea.mLabel.equals("")) {
			areaView.setText(getString(R.string.area));
			areaView.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			areaView.setText(mArea.mLabel);
			areaView.setTextColor(getResources().getColor(R.color.dark_grey));
		}
		areaView.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(final View v) {
				final DialogList dl = new DialogList();
				final ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				for (BaseAnnonce ba : mListArea) {
					if (!ba.mLabel.equalsIgnoreCase("default")) {
						listLabels.add(ba);
					}
				}
				dl.setTitle(getString(R.string.area).toUpperCase(Locale.FRENCH));
				dl.setList(listLabels, false, true);
				dl.setClickListener(new DialogList.OnActionClickListener() {
					@Override
					public void onDialogClosed(BaseAnnonce item) {
						// Code -1 restores area code 0, the same default used by initApp and the
						// clean-fields action.
						if (item.mCode == -1) {
							mArea = initBaseAnnonce(0);
							((TextView) v).setText(getString(R.string.area).toUpperCase(Locale.FRENCH));
							((TextView) v).setTextColor(getResources().getColor(R.color.light_grey));
						} else {
							mArea = item;
							((TextView) v).setText(item.mLabel);
							((TextView) v).setTextColor(getResources().getColor(R.color.dark_grey));
						}
					}
				});
				dl.show(getSupportFragmentManager(), "area");
			}
		});

		View cleanFieldView = (View) findViewById(R.id.home_clean_fields);
		cleanFieldView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
		    	final CustomDialogFragment.OnCustomActionClickListener clickListener = 
		    			new CustomDialogFragment.OnCustomActionClickListener() {
							@Override
							public void onLeftButtonClick() {
								// "Yes" resets every criterion to the initApp defaults, then calls
								// setSearch again to redraw the placeholders and attach fresh
								// listeners. The stored criteria in Cache are left unchanged until
								// the next successful search.
								mBrand = initBaseAnnonce(0);
								mModel = initBaseAnnonce(0);
						    	mKeywords = "";
						    	mKms = initBaseAnnonce(999999);
						    	mPrice = initBaseAnnonce(999999);
						    	mSheetMetal = initBaseAnnonce(-1);
						    	mEnergy = initBaseAnnonce(-1);
						    	mYear = initBaseAnnonce(1900);
						    	mArea = initBaseAnnonce(0);
						    	setSearch();
							}
							@Override
							public void onCentralButtonClick() {
							}
							@Override
							public void onRightButtonClick() {
							}
				};
				CustomDialogFragment popup = new CustomDialogFragment();
		        // Not cancelable, so the popup can only close through yes (left) or no (right),
		        // and only the left button clears the form.
		        popup.setCancelable(false);
				popup.setMessage(getString(R.string.clean_fields_sure));
				popup.setButtons(getString(R.string.yes), null, getString(R.string.no));
				popup.setClickListener(clickListener);
				popup.show(getSupportFragmentManager(), LOG_TAG);
			}
		});
		
		// manage start search button
		View startSearchView = (View) findViewById(R.id.home_start_search);
		// Each click starts a new GetAnnoncesTask with the criteria as they are at that moment.
		startSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// start async task 
				new GetAnnoncesTask().execute();
			}	
		});
	}

	/**
	 * Serves one PictureFragment per slideshow annonce, passing its position and image URL. The
	 * page count follows the size of mLastAnnonceList.
	 */
	class SlideShowPagerAdapter extends FragmentStatePagerAdapter {
		public SlideShowPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		
		@Override
		public int getCount() {
			return mLastAnnonceList.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
		   // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which is needed
		   // after a search replaces the slides at the same positions.
		   return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putInt("position", position);
			args.putString("imageUrl", mLastAnnonceList.get(position).getImage());
			PictureFragment fragment = new PictureFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}

    /**
     * On extra-large tablets, a detail counts as displayed when the detail fragment exists and is
     * visible. Elsewhere it counts as displayed when the home fragment is hidden. When no home
     * fragment is found, the result is false.
     */
    private boolean isDetailDisplayed() {
    	boolean result = false;
    	if (Constant.IS_TABLET_XLARGE) {
    	    Fragment detailFragment = getSupportFragmentManager().findFragmentById(R.id.annonce_detail);
    	    if (detailFragment != null && !detailFragment.isHidden()) {
    	    	result = true;
    	    }
    	} else {
        	Fragment homeFragment = getSupportFragmentManager().findFragmentById(R.id.annonce_home);
    		if (homeFragment != null) {
    			result = homeFragment.isHidden();
    		}
    	}
    	return result;
    }

    /**
     * Phones always get the home menu. On tablets, a displayed detail gives the list menu on
     * extra-large screens and the detail menu otherwise. With no detail, a list panel gives the
     * favorites menu or the list menu depending on mListFrom. With neither, the home menu is used.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (Constant.IS_TABLET) {
        	if (isDetailDisplayed()) {
        		Log.d(LOG_TAG, "****** MENU DETAIL");
        		if (Constant.IS_TABLET_XLARGE) {
                    inflater.inflate(R.menu.menu_list, menu);
        		} else {
                    inflater.inflate(R.menu.menu_detail, menu);
        		}
        	} else {
        	    AnnonceListFragment listFragment = (AnnonceListFragment) getSupportFragmentManager().findFragmentById(R.id.annonce_list);
        	    if (listFragment != null) {
        	    	switch (mListFrom) {
        	    	    case Constant.FROM_LIST_FAVORIS :
                    		Log.d(LOG_TAG, "****** MENU FAVORIS");
                            inflater.inflate(R.menu.menu_favoris, menu);
        	    		break;
        	    	    default :
                    		Log.d(LOG_TAG, "****** MENU SEARCH");
                            inflater.inflate(R.menu.menu_list, menu);
        	    	}
        	    } else {
            		Log.d(LOG_TAG, "****** MENU HOME");
    	            inflater.inflate(R.menu.menu_home, menu);
        	    }
        	}
        } else {
    		Log.d(LOG_TAG, "****** MENU SMARTPHONE");
	        inflater.inflate(R.menu.menu_home, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Only some menus contain the favorites item, so it may be missing. When present, its icon
    	// shows the empty variant while mFavorisList has no entries.
    	MenuItem mi = menu.findItem(R.id.action_favorites);
	    Log.d(LOG_TAG, "****** onPrepareOptionsMenu mi: " + mi);
    	if (mi != null) {
	        mi.setIcon(mFavorisList.isEmpty() ? 
	        		R.drawable.action_favorites_empty : 
	        		R.drawable.action_favorites);
        }
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
        switch (item.getItemId()) {
		    // The up arrow is shown only with a detail on smaller tablets, and pressing it goes
		    // back the same way as the back key.
		    case android.R.id.home:
		    	returnFromDetail();
		    	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		        break;    
	        case R.id.action_welcome:
	        	// On phones this action leaves the screen as it is. On tablets it closes the list
	        	// and detail panels to return to the plain home screen.
	        	if (Constant.IS_TABLET) {
	        		// remove list and detail panel
	    	 	    cleanPanel();
	        	}
	            break;
	        case R.id.action_about:
	        	Intent intent = new Intent(HomeActivity.this.getApplicationContext(), AboutActivity.class);
	        	startActivity(intent);
	            break;
	        case R.id.action_share:
	        	// With a detail open, the annonce picked in onItemSelected is shared. Otherwise
	        	// the last search run, as held in mParameters, is shared; criteria edited since
	        	// then are not included.
	        	if (isDetailDisplayed()) {
	        	    ARTools.shareDetail(HomeActivity.this, mAnnonceShare);
	        	} else {
	        	    ARTools.shareList(HomeActivity.this, mParameters);
	        	}
	        	break;
	        case R.id.action_society:
	        	startActivity(new Intent(HomeActivity.this.getApplicationContext(), VendorActivity.class));
	            break;
	        case R.id.action_service:
	        	startActivity(new Intent(HomeActivity.this.getApplicationContext(), ServiceActivity.class));
	            break;
	        case R.id.action_favorites:
	        	// With no favorites, only a toast is shown; otherwise the favorites list opens at
	        	// its first entry.
	        	if (mFavorisList.isEmpty()) {
	                Toast.makeText(getApplicationContext(), R.string.no_favorites, Toast.LENGTH_SHORT).show();
	        	} else {
	        		openList(Constant.FROM_LIST_FAVORIS, 0);
	        	}	
	        	break;    
	        default:
        	    result = super.onOptionsItemSelected(item);
	    }                    
	    return result;
    }
	
    /**
     * Static so other screens can call it. It appends the annonce, rewrites the whole list to
     * favoris.json, and invalidates the caller's menu so the favorites icon is refreshed there.
     */
    public static void saveFavoris(FragmentActivity context, Annonce annonce) {
    	mFavorisList.add(annonce);
    	Cache.saveInCache(context, "favoris.json", mFavorisList);
    	context.supportInvalidateOptionsMenu();
		Toast.makeText(context, R.string.favoris_saved, Toast.LENGTH_SHORT).show();
		ARTools.sendGoogleEvent(context, "Ajout_favoris");
    }
    
    /**
     * Removes the first favorite with the same mNumero. The break after remove ends the for-each
     * loop at once; continuing to iterate a list changed this way would throw
     * ConcurrentModificationException.
     */
    public static void removeFavoris(FragmentActivity context, Annonce annonce) {
    	for (Annonce favoris : mFavorisList) {
    		if (favoris.mNumero == annonce.mNumero) {
    			mFavorisList.remove(favoris);
    			break;
    		}
    	}
    	Cache.saveInCache(context, "favoris.json", mFavorisList);
    	context.supportInvalidateOptionsMenu();
		Toast.makeText(context, R.string.favoris_removed, Toast.LENGTH_SHORT).show();
		ARTools.sendGoogleEvent(context, "Suppression_favoris");
    }

    /**
     * Matches on mNumero, not object identity, so an annonce rebuilt from a parcel or from the
     * cache still matches its stored favorite.
     */
    public static boolean isFavoris(Context context, Annonce annonce) {
    	for (Annonce favoris : mFavorisList) {
    		if (favoris.mNumero == annonce.mNumero) {
    			return true;
    		}
    	}
    	return false;
    }
    
    // async task to call the service to search annonces
	class GetAnnoncesTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDialog mProgressDialog;

		public GetAnnoncesTask() {
		}
		
		@Override
		protected void onPreExecute() {
			// clean panels if not in smartphone
			cleanPanel();
			mProgressDialog = new ProgressDialog(HomeActivity.this, R.style.Theme_Progress_Dialog);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage(getString(R.string.loading) + "...");
			mProgressDialog.show();
		}
		
		@Override
		protected Integer doInBackground(Void... args) {
			// Result codes: -1 when offline, 0 when nothing was found, and otherwise the number of
			// annonces read. onPostExecute branches on these three cases.
			int result = 0;
			if (!ARTools.isConnected(getApplicationContext())) {
				result = -1;
			} else {
            	UrlInstance urlAnnonces; 
                // Same request as the slideshow but with page size 25 and sort "pc", built from
                // the criteria as they are when the task runs.
                urlAnnonces = new UrlInstance(Constant.GET_ANNONCES)
                	    .set("numpage", 1)
            	        .set("pagination", 25)
            	        .set("tri", "pc")
            	        .set("marque", mBrand.mCode)
            	        .set("modele", mModel.mCode)
        	            .set("energie", mEnergy.mCode)
        	            .set("carrosserie", mSheetMetal.mCode)
        	            .set("couleur", -1)
        	            .set("prix1", 0L)
        	            .set("prix2", mPrice.mCode)
        	            .set("an", mYear.mCode)
        	            .set("km", mKms.mCode)
        	            .set("region", mArea.mCode)
        	            .set("boite", -1)
                	    .set("fulltext", mKeywords)
                	    .set("finition", "")
        	            .set("garantie", -1);
            	
            	// mParameters is rebuilt here before the request, so it follows this search even
            	// when the search finds nothing.
            	mParameters.clear();
            	mParameters.mBrand = mBrand.mCode;
            	mParameters.mModel = mModel.mCode;
            	mParameters.mEnergy = mEnergy.mCode;
            	mParameters.mType = mSheetMetal.mCode;
            	mParameters.mPricemax = mPrice.mCode;
            	mParameters.mAnmini = mYear.mCode;
            	mParameters.mKmmaxi = mKms.mCode;
            	mParameters.mRegion = mArea.mCode;
            	mParameters.mFulltext = mKeywords;
            	
                Log.d(LOG_TAG, "GetAnnoncesTask url: " + urlAnnonces.toString());
				ArrayList<Annonce> readAnnonces = Parser.getAnnonces(urlAnnonces);
				// Lists are replaced only on a non-empty result. The slideshow then gets the first
				// NB_LAST_ANNONCES results: 25 annonces give 5 slides, and 3 annonces give 3.
				if (readAnnonces.size() > 0) {
					synchronized(mAnnonceList) {
					    mAnnonceList.clear();
					    mAnnonceList.addAll(readAnnonces);
					}
					// save 5 last in mLastAnnonceList
					synchronized(mLastAnnonceList) {
				        mLastAnnonceList.clear();
				        int max = Math.min(readAnnonces.size(), NB_LAST_ANNONCES);
				        for (int i = 0; i < max; i++) {
					        mLastAnnonceList.add(readAnnonces.get(i));
				        }
					}
				}
				result = readAnnonces.size();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
        	    mProgressDialog.dismiss();
            }
    		// After a successful search, the time and every criterion are stored, so the next
    		// start restores this search. The pager is told to rebuild its slides, and the result
    		// list opens at position 0. A failed or empty search leaves the stored criteria as
    		// they were.
    		if (result > 0) {
    			Cache.saveLastAnnonceTime(getApplicationContext());
    			Cache.saveLastAnnonceField(getApplicationContext(), mBrand, "last_annonce_brand");
    			Cache.saveLastAnnonceField(getApplicationContext(), mModel, "last_annonce_model");
    			Cache.saveLastAnnonceKeywords(getApplicationContext(), mKeywords);
    			Cache.saveLastAnnonceField(getApplicationContext(), mKms, "last_annonce_kms");
    			Cache.saveLastAnnonceField(getApplicationContext(), mPrice, "last_annonce_price");
    			Cache.saveLastAnnonceField(getApplicationContext(), mSheetMetal, "last_annonce_sheet_metal");
    			Cache.saveLastAnnonceField(getApplicationContext(), mEnergy, "last_annonce_energy");
    			Cache.saveLastAnnonceField(getApplicationContext(), mYear, "last_annonce_year");
    			Cache.saveLastAnnonceField(getApplicationContext(), mArea, "last_annonce_area");
    			
    	        SlideShowPagerAdapter annonceAdapter = (SlideShowPagerAdapter) mPager.getAdapter();
    	        annonceAdapter.notifyDataSetChanged();
        		
    			openList(Constant.FROM_LIST_SEARCH, 0);
    		} else if (result == 0){
    			// No results: only a toast; the panels closed in onPreExecute stay closed.
    			Toast.makeText(getApplicationContext(), R.string.search_no_result, Toast.LENGTH_SHORT).show();
    		} else {
			    ARTools.displayPopupNoNetwork(HomeActivity.this);
    		}
		}
	}

	/**
	 * Builds a detail fragment for the tapped row and records the matching annonce in
	 * mAnnonceShare for the share action. The fragment replaces whatever is in annonce_detail,
	 * slides in from the left, and a menu rebuild is scheduled.
	 */
	@Override
	public void onItemSelected(int from, int position) {
        Bundle arguments = new Bundle();
        arguments.putInt("item_position", position);
        arguments.putInt("item_from", from);
    	AnnonceDetailFragment detailFragment = new AnnonceDetailFragment();
    	detailFragment.setArguments(arguments);
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    	if (from == Constant.FROM_LIST_FAVORIS) {
    	    // from picks the source list: favorites, the slideshow list, or else the search result.
    	    // The same codes are passed by openList and read through mListFrom for the menu.
    	    mAnnonceShare = mFavorisList.get(position);
    	} else if (from == Constant.FROM_LIST_LAST) {
    	    mAnnonceShare = mLastAnnonceList.get(position);
    	} else {
    	    mAnnonceShare = mAnnonceList.get(position);
    	}
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
    	ft.replace(R.id.annonce_detail, detailFragment);
        ft.commit();
        updateActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code comes from openList. RESULT_UPDATE_FAVORIS refreshes the menu so the
		// favorites icon matches changes made in the list screen.
		if (requestCode == Constant.RESULT_FROM_LIST_ANNONCE) {
			// Any other result code from the list screen is ignored.
			if (resultCode == Constant.RESULT_UPDATE_FAVORIS) {
			    supportInvalidateOptionsMenu();
			}
		}
	}

    @Override
    public void onFavorisUpdate() {
	}
    
    /**
     * Tapping a slide opens the slideshow list, FROM_LIST_LAST, at the same position.
     */
    @Override
	public void onPictureClicked(int position) {
		openList(Constant.FROM_LIST_LAST, position);    	
    }
    
    private void displayCustomer() {
    	// hide the slide show and display the customer view
        mPager.setVisibility(View.GONE);
        View v = findViewById(R.id.home_customer);
        v.setVisibility(View.VISIBLE);

        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the preference file.
        SharedPreferences prefs = getSharedPreferences("autoreflex_prefs", 0);
        // The default is false, so the dialog shows on the first start. It is then set true so it
        // shows once.
        boolean alreadySeen = prefs.getBoolean("pref_customer_displayed", false);
        if (!alreadySeen) {
	        DialogCustomer customerDialog = new DialogCustomer();
	        customerDialog.show(getSupportFragmentManager(), "customer");
	        // commit writes the flag synchronously before the method returns, so the dialog is not
	        // shown again even if the app stops right away.
	        prefs.edit().putBoolean("pref_customer_displayed", true).commit();        	
        }
    }

    @Override
    public void onFavorisDetailUpdate() {
		// A favorite changed in the detail panel can change the rows of the list beside it, so the
		// list is redrawn.
		refreshCurrentList();	
    }
    
    @Override
    public void onListEmpty() {
    	// An empty list leaves nothing to show, so the list and detail panels are closed.
    	cleanPanel();
    }

    @Override
	public void onNetworkFailed() {
		// A list or detail fragment that fails to load reports the failure here, and the shared
		// no-network popup is shown.
		ARTools.displayPopupNoNetwork(HomeActivity.this);
	}

	@Override
	public void onAnnonceDisplayed(int position) {
	}
	
	
}
