/*
 * Checks the vendor screen reached from an ad's contact button. It covers the map centred on the
 * geocoded address with its marker, the map type buttons, the external geo intent and contact
 * dialog, the no-map case for a town the geocoder does not know, recovery after Play services are
 * missing, and a private seller without a contact button. openMap replays the detail's started
 * intent into VendorInfoActivity and waits until either the vendor name view exists or a toast
 * appears, so callers check which of the two happened. Play services availability is a static
 * field that TestApp.reset sets back to SUCCESS before each test.
 */
package com.melmeno.signautreAuto;

import static com.melmeno.signautreAuto.TestApp.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VendorInfoTest extends TestApp {
	/** The vendor's map, opened from the detail of this ad. */
	static VendorInfoActivity openMap(AnnonceListActivity list, long numero) {
		// The detail's contact button starts VendorInfoActivity, and the intent it started is
		// replayed here.
		AnnonceDetailActivity detail = AnnonceDetailTest.open(list, numero);
		click(detail, R.id.annonce_info_contact);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		VendorInfoActivity map = Robolectric.buildActivity(VendorInfoActivity.class, intent).setup().get();
		// Either outcome ends the wait: the map layout, or a toast when geocoding finds nothing.
		TestApp.waitFor(() -> mapShown(map) || ShadowToast.getLatestToast() != null);
		return map;
	}

	static boolean mapShown(VendorInfoActivity map) {
		// A null result means the map layout is not in place, as while the Play services dialog
		// shows.
		return map.findViewById(R.id.info_vendor_name) != null;
	}

	@Test
	public void mapIsCentredOnTheVendorWithItsMarker() throws Exception {
		AnnonceListActivity list = AnnonceListTest.searchList(null);
		VendorInfoActivity info = openMap(list, 1105);
		// The fragment's GoogleMap, whose camera, markers and type are read back below.
		GoogleMap map = ((SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.info_vendor_map)).getMap();
		// Paris 75011 in the stand-in's towns.
		assertEquals(48.8589, map.getCamera().target.latitude, 1e-6);
		assertEquals(2.3800, map.getCamera().target.longitude, 1e-6);
		// The zoom is checked exactly, with no tolerance.
		assertEquals(15, map.getCamera().zoom, 0);
		MarkerOptions marker = map.getMarkers().get(0).options;
		assertEquals("Garage du Centre", marker.getTitle());
		assertEquals("12 rue de la Roquette, 75011 Paris, France", marker.getSnippet());
		assertEquals("Garage du Centre", TestApp.text(info, R.id.info_vendor_name));
		assertEquals("12 rue de la Roquette\n75011 Paris", TestApp.text(info, R.id.info_vendor_address));
		// The geocode request must carry the vendor's street and town, joined by encoded plus
		// signs.
		assertTrue(mServer.requests.stream().anyMatch(r -> r.contains("geocode/json?sensor=true&address=12%2Brue%2Bde%2Bla%2BRoquette%2B75011%2BParis")));

		click(info, R.id.info_vendor_satellite);
		// The satellite and maps buttons switch the map type one way and then back.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(info, R.id.info_vendor_maps);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		click(info, R.id.info_vendor_googlemaps);
		// This intent is read from the application's shadow, not the activity's.
		Intent geo = shadowOf(info.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo URI repeats the camera coordinates, with 2.3800 written as 2.38, followed by a
		// label in brackets.
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:48.8589,2.38?q=48.8589,2.38(Julien%20Martin)"));

		click(info, R.id.info_contact);
		// The contact dialog offers three entries.
		assertEquals(3, TestApp.labels(TestApp.dialog(info, "contact")).size());

		// A town the geocoder does not know: the vendor without a map.
		VendorInfoActivity unknown = openMap(list, 1035);
		// For ad 1035 the toast shows no result, the map is hidden and the no-map view is shown,
		// but the vendor name is still filled in.
		assertEquals(unknown.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, unknown.findViewById(R.id.info_map).getVisibility());
		assertEquals(View.VISIBLE, unknown.findViewById(R.id.info_no_map).getVisibility());
		assertEquals("Garage des Tilleuls", TestApp.text(unknown, R.id.info_vendor_name));
	}

	@Test
	public void playServicesRepairedThenTheMapShows() throws Exception {
		AnnonceListActivity list = AnnonceListTest.searchList(null);
		AnnonceDetailActivity detail = AnnonceDetailTest.open(list, 1105);
		click(detail, R.id.annonce_info_contact);
		// Availability is set to missing after the click but before the activity is built, so the
		// check made at creation sees it.
		GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
		VendorInfoActivity info = Robolectric.buildActivity(VendorInfoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(mapShown(info));

		GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
		// Feeds back an OK recovery result with availability restored, after which the map is
		// built.
		info.onActivityResult(VendorInfoActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES, Activity.RESULT_OK, null);
		TestApp.waitFor(() -> mapShown(info));
		assertEquals("Garage du Centre", TestApp.text(info, R.id.info_vendor_name));
	}

	@Test
	public void privateVendorHasNoMap() throws Exception {
		AnnonceDetailActivity detail = AnnonceDetailTest.openFromSearch(1042);
		// Ad 1042 comes from a private seller, so there is no contact button and the particular
		// label is shown.
		assertEquals(View.GONE, detail.findViewById(R.id.annonce_info_contact).getVisibility());
		assertEquals(detail.getString(R.string.particular), TestApp.text(detail, R.id.annonce_vendor_type));
	}
}
