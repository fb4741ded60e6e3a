/*
 * Shows one vendor's location on a map, along with the vendor's name, address and contact details.
 * onCreate reads the vendor from the intent and checks Play services. If they are available, it
 * starts GetCoordonatesTask, which geocodes the vendor's address off the UI thread. The task's
 * result goes to displayMap, which sets the layout, places the map marker when an address was
 * found, and wires the contact button. That button builds a dialog of phone numbers and an email,
 * and each entry's code decides whether choosing it calls or emails. mAnnonce is set once in
 * onCreate and read by every later step.
 */
package com.melmeno.signautreAuto;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmeno.signautreAuto.dialog.DialogList;
import com.melmeno.signautreAuto.dialog.DialogList.OnActionClickListener;
import com.melmeno.signautreAuto.objects.AnnonceDetail;
import com.melmeno.signautreAuto.objects.BaseAnnonce;
import com.melmeno.signautreAuto.objects.Coordonate;
import com.melmeno.signautreAuto.tools.ARTools;
import com.melmeno.signautreAuto.tools.Parser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brimelia.util.Tools;
import com.brimelia.util.url.UrlInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class VendorInfoActivity extends ActionBarActivity {
	public static final String LOG_TAG = VendorInfoActivity.class.getSimpleName();
	/**
	 * Assigned only in displayMap when an address was found, then used by the satellite and map
	 * toggle listeners.
	 */
	private GoogleMap mMap;

	public static final String EXTRA_VENDOR= "vendor";
	/**
	 * Passed to getErrorDialog so that onActivityResult can recognise the return from Play
	 * services recovery.
	 */
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	/**
	 * Each toggle listener updates both icons, so both mSatelliteView and mMapsView are assigned
	 * in displayMap before either can be clicked.
	 */
	private ImageView mSatelliteView;
	private ImageView mMapsView;
	/**
	 * Vendor data from the launching intent; the geocoding query, the labels, the marker title and
	 * the contact list all read it.
	 */
	private AnnonceDetail mAnnonce;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Sets up the action bar
		ActionBar actionBar = getSupportActionBar();
		// Black background with an empty title, so only the logo shows; Up is disabled here, yet
		// android.R.id.home is still handled in onOptionsItemSelected.
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setTitle("");
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.show();
		ARTools.lockScreen(this);

		mAnnonce = getIntent().getParcelableExtra(EXTRA_VENDOR);

		// The lookup starts here if Play services are available; after a recovery dialog,
		// onActivityResult starts it once the user has resolved the problem.
		if (checkPlayServices()) {
			// The query joins address, postcode and city with single spaces, for example "A" "P"
			// "C" becomes "A P C"; onActivityResult builds the same string.
			new GetCoordonatesTask().execute(mAnnonce.mAdress+" "+mAnnonce.mCp+" "+mAnnonce.mCity);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so that analytics sees this screen's visible
		// lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen sends another page view.
		ARTools.sendGooglePage(this, "Carte_vendeur");
	}

	/**
	 * Geocodes the vendor address in the background; runs once per successful Play services check.
	 */
	class GetCoordonatesTask extends AsyncTask <String, Void, Coordonate> {
		private ProgressDialog mProgressDialog;


		public GetCoordonatesTask() {
		}

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background work and kept in a field so that
			// onPostExecute can dismiss it.
			mProgressDialog = new ProgressDialog(VendorInfoActivity.this, R.style.Theme_Progress_Dialog);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setMessage(getString(R.string.loading)+"...");
			mProgressDialog.show();		
		}

		@Override
		protected Coordonate doInBackground(String... args) {
			Coordonate coordonate = null;
			// Returns null when offline, before any URL is built, so onPostExecute shows the
			// no-network popup.
			if (!ARTools.isConnected(getApplicationContext()))
				return null;
			try {
				// The address is UTF-8 URL-encoded and set as the "address" parameter; UTF-8 is
				// always supported by Java, so the catch below leaves coordonate null only in
				// theory.
				UrlInstance urlCoordonate = new UrlInstance(Constant.GET_COORDONATES)
				.set("address", URLEncoder.encode(args[0], "utf-8"));

				Log.d(LOG_TAG, "GetCoordonatesTask url: "+urlCoordonate.toString());

				// The parser's result is returned unchanged; a null from it looks the same as
				// being offline.
				coordonate = Parser.getCoordonnates(urlCoordonate);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return coordonate;
		}

		@Override
		protected void onPostExecute(Coordonate result) {
			Log.d(LOG_TAG, "onPostExecute result: "+result);
			// The dialog is dismissed before any branch, so it never stays up over the popup or
			// the map.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// A null result covers both being offline and a failed lookup, so both show the
			// no-network popup. An empty formatted address means the search found nothing: the
			// vendor is shown without a map.
			if (result == null){
				ARTools.displayPopupNoNetwork(VendorInfoActivity.this);
			}
			else if (result.mFormattedAddress.equals("")){
				Toast.makeText(getApplicationContext(), R.string.search_no_result, Toast.LENGTH_SHORT).show();
				displayMap(result);
			}
			else
				displayMap(result);
		}
	}

	/**
	 * Checks that Google Play services are available, showing an error
	 * dialog when the problem can be resolved by the user.
	 */
	private boolean checkPlayServices() {
		int playServices;

		// Returns a ConnectionResult status code; only SUCCESS lets onCreate start the lookup.
		playServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		Log.d(LOG_TAG, "playServices: " + playServices);

		// We can handle the problem of a missing Google Play Services API
		if ( playServices == ConnectionResult.SUCCESS ) {
			return true;
		}
		// A recoverable error shows the dialog and returns false; the lookup is then started from
		// onActivityResult.
		if ( GooglePlayServicesUtil.isUserRecoverableError(playServices) ) {
			showErrorDialog(playServices);
		}
		else {
			// If we get there we cannot fix the problem
			Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG)
			.show();
			// An unrecoverable error closes the activity, because the lookup could never run.
			finish();
		}
		return false;
	}

	void showErrorDialog(int code) {
		// Request code 1001 routes the dialog's outcome back to onActivityResult.
		GooglePlayServicesUtil.getErrorDialog(code, this, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
	}

	/**
	 * A method that deals with the result of the
	 * error resolving attempt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_RECOVER_PLAY_SERVICES:
			// Only a cancelled resolution closes the activity. Any other result starts the lookup.
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				new GetCoordonatesTask().execute(mAnnonce.mAdress+" "+mAnnonce.mCp+" "+mAnnonce.mCity);
			}
			return;
		default:
			// Request codes other than the Play services one go to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void displayMap(final Coordonate coordonate){
		// The layout is only set here, once a lookup result arrives; before that only the progress
		// dialog is visible.
		setContentView(R.layout.activity_vendor_info);

		View map = findViewById(R.id.info_map);
		View noMap = findViewById(R.id.info_no_map);
		// A non-empty formatted address means the geocoder found the place, so the map is shown;
		// otherwise the no-map view replaces it.
		if (!coordonate.mFormattedAddress.equals("")) {

			map.setVisibility(View.VISIBLE);
			noMap.setVisibility(View.GONE);
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.info_vendor_map)).getMap();

			LatLng vendor = new LatLng(coordonate.mLat, coordonate.mLng);			
			// Zoom level 15 centres the camera on the vendor at street scale.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(vendor, 15));

			// The marker's title is the vendor name and its snippet is the geocoder's formatted
			// address, not the stored one.
			mMap.addMarker(new MarkerOptions()
							.position(vendor)
							.title(mAnnonce.mVendor)
							.snippet(coordonate.mFormattedAddress));

			mSatelliteView = (ImageView) findViewById(R.id.info_vendor_satellite);
			// Switches to satellite tiles and swaps both icons to their active or inactive states;
			// the listener below does the reverse.
			mSatelliteView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					mSatelliteView.setImageResource(R.drawable.view_satelite_active);
					mMapsView.setImageResource(R.drawable.view_map_inactive);
				}
			});
			mMapsView = (ImageView) findViewById(R.id.info_vendor_maps);
			mMapsView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					mSatelliteView.setImageResource(R.drawable.view_satelite_inactive);
					mMapsView.setImageResource(R.drawable.view_map_active);
				}
			});
			View gMapsView = findViewById(R.id.info_vendor_googlemaps);
			gMapsView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the geocoded coordinates and the contact field to the external maps
					// launcher.
					Tools.launchGoogleMaps(getApplicationContext(), coordonate.mLat, coordonate.mLng, mAnnonce.mContact);
				}
			});
		}
		else{
			map.setVisibility(View.GONE);
			noMap.setVisibility(View.VISIBLE);
		}

		View contactViewLayout = findViewById(R.id.info_contact_layout);
		// The contact row is shown only for a non-null, non-empty contact; INVISIBLE keeps its
		// space in the layout.
		if (mAnnonce.mContact != null && !mAnnonce.mContact.equals("")) {
			contactViewLayout.setVisibility(View.VISIBLE);
			TextView vendorContactView = (TextView) findViewById(R.id.info_contact_name);
			vendorContactView.setText(mAnnonce.mContact);
		}
		else
			contactViewLayout.setVisibility(View.INVISIBLE);

		TextView vendorNameView = (TextView) findViewById(R.id.info_vendor_name);
		vendorNameView.setText(mAnnonce.mVendor);

		TextView vendorAddressView = (TextView) findViewById(R.id.info_vendor_address);
		// Street on the first line, then postcode and city on the second.
		vendorAddressView.setText(mAnnonce.mAdress+"\n"+mAnnonce.mCp+" "+mAnnonce.mCity);

		View contactView = findViewById(R.id.info_contact);
		contactView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is rebuilt on each click, so empty or missing fields never produce
				// entries.
				ArrayList<BaseAnnonce> listLabels = new ArrayList<BaseAnnonce>();
				if (mAnnonce.mPhone1 != null && !mAnnonce.mPhone1.equals("")){
					BaseAnnonce item = new BaseAnnonce();
					// Code 0 marks a phone entry and code 1 an email entry; onDialogClosed
					// branches on this value.
					item.mCode = 0; //to differentiate different kind of links
					item.mLabel = mAnnonce.mPhone1.trim();
					listLabels.add(item);
				}
				if (mAnnonce.mPhone2 != null && !mAnnonce.mPhone2.equals("")){
					BaseAnnonce item = new BaseAnnonce();
					item.mCode = 0; //to differentiate different kind of links
					item.mLabel = mAnnonce.mPhone2.trim();
					listLabels.add(item);
				}
				if (mAnnonce.mEmail != null && !mAnnonce.mEmail.equals("")){
					// An email that fails Tools.isEmailValid adds no entry at all.
					if (Tools.isEmailValid(mAnnonce.mEmail)){
						BaseAnnonce item = new BaseAnnonce();
						item.mCode = 1; //to differentiate different kind of links
						item.mLabel = mAnnonce.mEmail.trim();
						listLabels.add(item);
					}
				}
				// With no phone numbers and no valid email, a toast replaces the dialog.
				if (listLabels.isEmpty())
					Toast.makeText(getApplicationContext(), R.string.no_contact_information, Toast.LENGTH_SHORT).show();
				else {
					final DialogList dl = new DialogList();
					// The title is uppercased with the French locale, so case mapping does not
					// depend on the device language.
					dl.setTitle(getString(R.string.contact_vendor).toUpperCase(Locale.FRENCH));
					dl.setList(listLabels, true, false); //set list of phone numbers and e-mails
					dl.enableFastScroll();

					dl.setClickListener(new OnActionClickListener() {

						@Override
						public void onDialogClosed(BaseAnnonce item) {
							try {
								//phone
								if (item.mCode == 0) {
									// The call is attempted and the event logged only when the
									// device has telephony; otherwise a toast is shown.
									if (Tools.hasTelephony(getApplicationContext())){
										ARTools.sendGoogleEvent(getApplicationContext(), "Contact_tel");
										Tools.makeACall(VendorInfoActivity.this, item.mLabel);
									}
									else
										Toast.makeText(getApplicationContext(), R.string.no_telephony_available, Toast.LENGTH_SHORT).show();
								}
								else if (item.mCode == 1) {
									ARTools.sendGoogleEvent(getApplicationContext(), "Contact_email");
									Tools.sendEmail(VendorInfoActivity.this, item.mLabel, getString(R.string.app_name), "");
								}
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});

					dl.show(getSupportFragmentManager(), "contact");
					// Sends a page view each time the contact dialog opens.
					ARTools.sendGooglePage(VendorInfoActivity.this, "Popup_contact");
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		// Returns super's value after inflating, so the menu display follows the base class's
		// result.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean result = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
            super.onBackPressed();
            break;
		case R.id.action_welcome:
			// Returns to HomeActivity using NavUtils.navigateUpTo rather than starting a new
			// instance on top.
			NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
			break;
		case R.id.action_about:
			intent = new Intent(getApplicationContext(), AboutActivity.class);
			startActivity(intent);
			break;
		default:
			// Unknown items go to the base class, and its return value becomes the result.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
