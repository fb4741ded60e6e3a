/*
 * Tests of the ad detail screen, served from the request recorder in mServer. open() finds an ad
 * by its number in a list screen, taps that row, and builds the detail activity from the intent
 * the list started for a result. It then waits until the progress view is hidden, which means the
 * loaded ad is on screen. The tests check every displayed field, a JSON round trip of the parsed
 * detail, the no-picture and sold panels, and the contact dialog's phone and e-mail actions.
 */
package com.melmeno.signautreAuto;

import static com.melmeno.signautreAuto.TestApp.click;
import static com.melmeno.signautreAuto.TestApp.dialog;
import static com.melmeno.signautreAuto.TestApp.labels;
import static com.melmeno.signautreAuto.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonWriter;
import com.brimelia.util.url.UrlInstance;
import com.melmeno.signautreAuto.objects.AnnonceDetail;
import com.melmeno.signautreAuto.tools.Parser;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnnonceDetailTest extends TestApp {
	/** Taps the row of this ad in the list and opens the detail screen the tap asks for. */
	static AnnonceDetailActivity open(AnnonceListActivity list, long numero) {
		ListView listView = AnnonceListTest.listView(list);
		// Linear scan over the adapter rows; a number that is not in the list runs past the end
		// and fails the test with IndexOutOfBoundsException.
		int position = 0;
		while (AnnonceListTest.rows(list).get(position).mNumero != numero) position++;
		// A null view is enough: the list's item listener works from the position and id, both set
		// to the row index.
		listView.performItemClick(null, position, position);
		// The list starts the detail for a result, so the intent is read from the for-result
		// queue; a plain started-activity query would not return it.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(AnnonceDetailActivity.class.getName(), intent.getComponent().getClassName());
		AnnonceDetailActivity detail = Robolectric.buildActivity(AnnonceDetailActivity.class, intent).setup().get();
		// The detail loads asynchronously; asserting before the progress view hides would read
		// empty fields.
		TestApp.waitFor(() -> detail.findViewById(R.id.annonce_detail_progress).getVisibility() != View.VISIBLE);
		return detail;
	}

	static AnnonceDetailActivity openFromSearch(long numero) throws Exception {
		return open(AnnonceListTest.searchList(null), numero);
	}

	@Test
	public void detailShowsTheWholeAd() throws Exception {
		AnnonceDetailActivity detail = openFromSearch(1105);
		assertEquals("Audi A3\nIntens", text(detail, R.id.annonce_detail_title));
		// The counter is 1-based "current/total": with 2 pictures, page 0 shows "1/2" and
		// setCurrentItem(1) gives "2/2".
		assertEquals("1/2", text(detail, R.id.annonce_detail_pictures_counter));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.annonce_detail_pictures);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals("2/2", text(detail, R.id.annonce_detail_pictures_counter));
		// Expected numbers go through the app's own formatter, so the check holds whatever
		// grouping the locale uses.
		assertEquals(Constant.decimalFormatter.format(195000), text(detail, R.id.annonce_detail_kilometers));
		assertEquals(Constant.decimalFormatter.format(16200), text(detail, R.id.annonce_detail_price));
		assertEquals("Break", text(detail, R.id.annonce_detail_sheet_metal));
		assertEquals("Hybride", text(detail, R.id.annonce_detail_energy));
		assertEquals("2014", text(detail, R.id.annonce_detail_year));
		assertEquals("Manuelle", text(detail, R.id.annonce_detail_gear));
		assertEquals("75 CH/4 CV", text(detail, R.id.annonce_detail_engine));
		assertEquals("Bleu", text(detail, R.id.annonce_detail_color));
		// The equipments are split over two columns; this ad fills one row in each.
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.annonce_equipments_left)).getChildCount());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.annonce_equipments_right)).getChildCount());
		assertEquals("véhicule en très bon état, entretien à jour. première main.", text(detail, R.id.annonce_comments));
		assertEquals("Garantie 12 mois pièces et main d'oeuvre\nGarantie constructeur jusqu'en 2027", text(detail, R.id.annonce_garanty));
		assertEquals("Garage du Centre", text(detail, R.id.annonce_vendor_name));
		assertEquals("75011 Paris", text(detail, R.id.annonce_vendor_city));
		assertEquals(detail.getString(R.string.professionnal), text(detail, R.id.annonce_vendor_type));
		assertEquals("Julien Martin", text(detail, R.id.annonce_contact_name));
	}

	@Test
	public void detailWrittenAsJsonReadsBack() throws Exception {
		// Parses the detail straight from the server URL, with no screen involved; numero is
		// passed as a long.
		AnnonceDetail ad = Parser.getAnnonceDetail(new UrlInstance(Constant.GET_ANNONCE).set("numero", 1105L));
		StringWriter json = new StringWriter();
		ad.writeToJson(new JsonWriter(json));
		AnnonceDetail read = new AnnonceDetail();
		// Reading into a new object means every compared field came only from the written JSON.
		read.readFromJson(new JsonReader(new StringReader(json.toString())));
		assertEquals("Paris", read.mCity);
		assertEquals(ad.mEquipments, read.mEquipments);
		assertEquals(ad.mPhotos, read.mPhotos);
		assertEquals(ad.mPhotosGD, read.mPhotosGD);
		assertEquals(ad.mGaranty, read.mGaranty);
		// The size check stops two empty garanty lists from passing the equality above.
		assertEquals(2, read.mGaranty.size());
	}

	@Test
	public void soldAndNoImagePanels() throws Exception {
		AnnonceListActivity list = AnnonceListTest.searchList(null);
		// Both opens come from the same search list. Ad 1007 has no pictures, equipments or
		// garanty, so those panels are hidden.
		AnnonceDetailActivity noImage = open(list, 1007);
		assertEquals(View.VISIBLE, noImage.findViewById(R.id.annonce_detail_no_img).getVisibility());
		assertEquals(View.GONE, noImage.findViewById(R.id.annonce_detail_frame_pictures).getVisibility());
		assertEquals(View.GONE, noImage.findViewById(R.id.annonce_equipments_title).getVisibility());
		assertEquals(View.GONE, noImage.findViewById(R.id.annonce_garanty).getVisibility());

		// Marking 1042 sold on the server before opening makes the fetched detail report it. The
		// scroll view becomes INVISIBLE rather than GONE.
		mServer.sell(1042);
		AnnonceDetailActivity sold = open(list, 1042);
		assertEquals(View.VISIBLE, sold.findViewById(R.id.annonce_sold_linear).getVisibility());
		assertEquals(View.INVISIBLE, sold.findViewById(R.id.annonce_detail_scroll).getVisibility());
	}

	@Test
	public void contactListsPhonesAndValidEmail() throws Exception {
		AnnonceListActivity list = AnnonceListTest.searchList(null);
		AnnonceDetailActivity detail = open(list, 1105);
		click(detail, R.id.annonce_contact);
		// Lists the phones first, then the e-mail, in the dialog tagged "contact".
		assertEquals(Arrays.asList("01 43 55 12 12", "06 12 34 56 78", "contact@garageducentre.example"), labels(dialog(detail, "contact")));
		TestApp.pick(dialog(detail, "contact"), "01 43 55 12 12");
		// Without the telephony feature, picking a number only shows a toast and starts nothing.
		assertEquals(detail.getString(R.string.no_telephony_available), ShadowToast.getTextOfLatestToast());

		// With telephony present, picking a number starts ACTION_DIAL with the spaces removed: "06
		// 12 34 56 78" becomes tel:0612345678.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		click(detail, R.id.annonce_contact);
		TestApp.pick(dialog(detail, "contact"), "06 12 34 56 78");
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0612345678", call.getDataString());
		click(detail, R.id.annonce_contact);
		TestApp.pick(dialog(detail, "contact"), "contact@garageducentre.example");
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals("mailto:contact@garageducentre.example", mail.getDataString());

		// An invalid e-mail and no phone: nothing to offer.
		AnnonceDetailActivity none = open(list, 1028);
		// Clears earlier toasts, so the toast read next can only come from this click.
		ShadowToast.reset();
		click(none, R.id.annonce_contact);
		assertEquals(none.getString(R.string.no_contact_information), ShadowToast.getTextOfLatestToast());
		// No contact dialog is added at all, only the toast.
		assertNull(none.getSupportFragmentManager().findFragmentByTag("contact"));
	}
}
