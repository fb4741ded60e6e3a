/*
 * Drives the home search form through its dialogs under Robolectric and checks what a search sends
 * and what it leaves behind. The static helpers build on TestApp's click, dialog, pick and choose,
 * and each of those runs the main looper so that the next step sees the updated UI. ShareTest and
 * TabletTest reuse search from here. One test fills brand, keywords and price, follows the list
 * intent, checks its UrlParameters and the ad numbers in HomeActivity's static lists, then starts
 * home again to see the form restored. The other covers the model, limit, clear and no-result
 * rules.
 */
package com.melmeno.signautreAuto;

import static com.melmeno.signautreAuto.TestApp.choose;
import static com.melmeno.signautreAuto.TestApp.click;
import static com.melmeno.signautreAuto.TestApp.dialog;
import static com.melmeno.signautreAuto.TestApp.labels;
import static com.melmeno.signautreAuto.TestApp.pick;
import static com.melmeno.signautreAuto.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.objects.UrlParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends TestApp {
	/**
	 * Opens the dialog tagged "keywords", sets its input and fires IME_ACTION_GO on it, so no
	 * dialog button is pressed. The idle call lets the field update before the caller searches.
	 */
	static void typeKeywords(HomeActivity home, String keywords) {
		click(home, R.id.search_keywords);
		DialogFragment edit = dialog(home, "keywords");
		EditText input = (EditText) edit.getDialog().findViewById(R.id.dialog_input);
		input.setText(keywords);
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		TestApp.idle();
	}

	/** Starts the search and returns the list intent it opened, or null. */
	static Intent search(HomeActivity home) {
		// The toast is reset first so that a toast from an earlier step does not end the wait at
		// once and make a found search look like no result.
		ShadowToast.reset();
		click(home, R.id.home_start_search);
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand the intent back.
		Intent[] started = new Intent[1];
		// Stops when either an activity is started or a toast appears, failing after waitFor's 20
		// seconds. getNextStartedActivity consumes the intent, so it is kept here rather than read
		// again. If only a toast shows, started[0] stays null and null is returned.
		TestApp.waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null || ShadowToast.getLatestToast() != null);
		return started[0];
	}

	/**
	 * Keeps the list order, so assertions check the order of the ads as well as which ones are
	 * there.
	 */
	static List<Long> numeros(List<Annonce> annonces) {
		List<Long> numeros = new ArrayList<Long>();
		for (Annonce annonce : annonces) numeros.add(annonce.mNumero);
		return numeros;
	}

	@Test
	public void searchFromTheFormOpensTheMatchingAdsAndIsSaved() throws Exception {
		HomeActivity home = TestApp.startHome();
		click(home, R.id.search_brand);
		DialogFragment brands = dialog(home, "brand");
		// Sorting a copy in natural String order and comparing it with the shown labels checks
		// that the brand dialog is already alphabetical.
		List<String> sorted = new ArrayList<String>(labels(brands));
		sorted.sort(null);
		assertEquals(sorted, labels(brands));
		pick(brands, "Peugeot");
		typeKeywords(home, "très bon état");
		// The price field's dialog is looked up under the tag "kms", and choose needs that tag to
		// find it.
		choose(home, R.id.search_price, "kms", "10 000 €");

		Intent list = search(home);
		assertEquals(AnnonceListActivity.class.getName(), list.getComponent().getClassName());
		// A value of 0 means the list opens at the first item; the -1 default would show if the
		// extra were missing.
		assertEquals(0, list.getIntExtra("item_from", -1));
		UrlParameters parameters = list.getParcelableExtra("list_url");
		// The picked brand is sent as code 1, and the 10 000 € choice is sent as 10000.
		assertEquals(1, parameters.mBrand);
		assertEquals(10000, parameters.mPricemax);
		assertEquals("très bon état", parameters.mFulltext);
		// Peugeot, at most 10 000 €, with the words in the comment: three ads, by price.
		assertEquals(Arrays.asList(1007L, 1126L, 1119L), numeros(HomeActivity.mAnnonceList));
		// The same three ads are kept as the last search, which the next home screen shows through
		// home_last_search_layout.
		assertEquals(Arrays.asList(1007L, 1126L, 1119L), numeros(HomeActivity.mLastAnnonceList));

		// This is a second HomeActivity, not a recreate, so the restored field texts must come
		// from state the app kept beyond the first activity.
		HomeActivity again = TestApp.startHome();
		assertEquals("Peugeot", text(again, R.id.search_brand));
		assertEquals("10 000 €", text(again, R.id.search_price));
		assertEquals("très bon état", text(again, R.id.search_keywords));
		assertEquals(View.VISIBLE, again.findViewById(R.id.home_last_search_layout).getVisibility());
	}

	@Test
	public void formRules() throws Exception {
		HomeActivity home = TestApp.startHome();
		// No brand: no model list.
		click(home, R.id.search_model);
		// With no brand set, clicking the model field only shows this toast and opens no model
		// dialog.
		assertEquals(home.getString(R.string.search_no_brand), ShadowToast.getTextOfLatestToast());

		// Only the brand's models; a new brand clears the model and leaves the referentiel whole.
		choose(home, R.id.search_brand, "brand", "Peugeot");
		click(home, R.id.search_model);
		// Only that brand's three models are listed, in string order: 208, 3008, 308.
		assertEquals(Arrays.asList("208", "3008", "308"), labels(dialog(home, "model")));
		pick(dialog(home, "model"), "308");
		choose(home, R.id.search_brand, "brand", "Renault");
		// Changing the brand resets the model field to its placeholder in upper case.
		assertEquals(home.getString(R.string.model).toUpperCase(), text(home, R.id.search_model));
		choose(home, R.id.search_brand, "brand", "Peugeot");
		click(home, R.id.search_model);
		// Going back to the first brand lists the same three models, so clearing the model did not
		// remove models from the list data.
		assertEquals(Arrays.asList("208", "3008", "308"), labels(dialog(home, "model")));
		pick(dialog(home, "model"), "3008");

		// "Choose" puts the placeholder back and the limit away.
		choose(home, R.id.search_kms, "kms", "50 000 km");
		// dialogOf reopens the km dialog, whose first entry is the choose placeholder.
		assertEquals(home.getString(R.string.choose), labels(dialogOf(home, R.id.search_kms, "kms")).get(0));
		pick(dialog(home, "kms"), home.getString(R.string.choose));
		// Picking the placeholder puts back the upper-case kms_max text.
		assertEquals(home.getString(R.string.kms_max).toUpperCase(), text(home, R.id.search_kms));
		UrlParameters parameters = search(home).getParcelableExtra("list_url");
		// With no km limit the search sends 999999. The 3008 picked earlier is sent as model 103.
		assertEquals(999999, parameters.mKmmaxi);
		assertEquals(103, parameters.mModel);

		// Clear fields, once confirmed.
		click(home, R.id.home_clean_fields);
		((AlertDialog) dialog(home, "HomeActivity").getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After the negative button and an idle, brand and model show their placeholders in their
		// plain case, unlike the upper-case text left by a single-field reset.
		TestApp.idle();
		assertEquals(home.getString(R.string.brand), text(home, R.id.search_brand));
		assertEquals(home.getString(R.string.model), text(home, R.id.search_model));

		// Nothing found.
		typeKeywords(home, "introuvable");
		// search returns null because only the no-result toast appeared.
		assertEquals(null, search(home));
		assertEquals(home.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks a field and returns its dialog by tag; TestApp.dialog waits until the fragment is
	 * attached.
	 */
	static DialogFragment dialogOf(HomeActivity home, int field, String tag) {
		click(home, field);
		return dialog(home, tag);
	}
}
