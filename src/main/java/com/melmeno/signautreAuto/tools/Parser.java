/*
 * Each public method sends an HTTP GET built from a UrlInstance and reads the answer as lenient
 * JSON, or as one plain line for the version. open turns any status other than 200 into an
 * IOException. Every public method catches all exceptions, logs them and closes its reader, so
 * callers never see an error: lists come back empty or partly filled, and single results come back
 * as null. All calls are blocking network I/O, which Android forbids on the main thread.
 */
package com.melmeno.signautreAuto.tools;

import android.util.Log;

import com.melmeno.signautreAuto.Constant;
import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.objects.AnnonceDetail;
import com.melmeno.signautreAuto.objects.Brand;
import com.melmeno.signautreAuto.objects.CarColor;
import com.melmeno.signautreAuto.objects.CheckList;
import com.melmeno.signautreAuto.objects.Coordonate;
import com.melmeno.signautreAuto.objects.Energy;
import com.melmeno.signautreAuto.objects.Model;
import com.melmeno.signautreAuto.objects.Scam;
import com.melmeno.signautreAuto.objects.SheetMetal;
import com.brimelia.util.Tools;
import com.brimelia.util.json.JsonReader;
import com.brimelia.util.url.UrlInstance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Calls the web services and reads their JSON answers. A failed call gives an empty list, or null
 * where a single object or value is asked.
 */
public class Parser {

	public static final String LOG_TAG = Parser.class.getSimpleName();

	/**
	 * GET the url; the caller closes the reader.
	 */
	private static BufferedReader open(UrlInstance url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(Constant.HTTP_TIMEOUT);
		connection.setReadTimeout(Constant.HTTP_TIMEOUT);
		// A non-200 answer becomes an IOException, so each caller's catch handles it like a
		// network failure.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		// The body is decoded as UTF-8 whatever charset the response declares. Closing the
		// returned reader also closes the connection's stream.
		return new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	}

	private static JsonReader openJson(UrlInstance url) throws IOException {
		JsonReader jsonReader = new JsonReader(open(url));
		// Lenient mode accepts input that strict parsing rejects, such as unquoted names or
		// several top-level values.
		jsonReader.setLenient(true);
		return jsonReader;
	}

	/**
	 * Reads {"Annonces":[...]}.
	 */
	public static ArrayList<Annonce> getAnnonces(UrlInstance url) {
		ArrayList<Annonce> result = new ArrayList<Annonce>();
		JsonReader reader = null;
		try {
			reader = openJson(url);
			Cache.readFromJson(reader, result);
		} catch (Exception e) {
			Log.e(LOG_TAG, "getAnnonces " + url, e);
		} finally {
			Tools.close(reader);
		}
		// On any failure the list is returned as it stands, which is empty if the connection
		// itself failed.
		return result;
	}

	/**
	 * Reads the ad's detail object; its Numero is 0 when the ad is no longer online.
	 */
	public static AnnonceDetail getAnnonceDetail(UrlInstance url) {
		JsonReader reader = null;
		try {
			reader = openJson(url);
			AnnonceDetail detail = new AnnonceDetail();
			detail.readFromJson(reader);
			return detail;
		} catch (Exception e) {
			Log.e(LOG_TAG, "getAnnonceDetail " + url, e);
			// Returning null here, rather than a detail, keeps a failed call distinct from an ad
			// that is no longer online.
			return null;
		} finally {
			Tools.close(reader);
		}
	}

	/**
	 * Reads the array of the numeros still online.
	 */
	public static ArrayList<Long> checkAnnonces(UrlInstance url) {
		ArrayList<Long> result = new ArrayList<Long>();
		JsonReader reader = null;
		try {
			reader = openJson(url);
			reader.beginArray();
			while (reader.hasNext()) {
				// A null entry is read as 0 instead of throwing.
				result.add(reader.nextLong(0));
			}
			reader.endArray();
		} catch (Exception e) {
			Log.e(LOG_TAG, "checkAnnonces " + url, e);
		} finally {
			Tools.close(reader);
		}
		// A failure midway returns the numeros read so far. A short list can therefore mean an
		// error as well as ads gone offline.
		return result;
	}

	/**
	 * Reads the first of the geocoder's "results"; an address it does not know gives a Coordonate
	 * with an empty formatted address.
	 */
	public static Coordonate getCoordonnates(UrlInstance url) {
		JsonReader reader = null;
		try {
			reader = openJson(url);
			Coordonate coordonate = new Coordonate();
			reader.beginObject();
			while (reader.hasNext()) {
				if (reader.nextName().equals("results")) {
					reader.beginArray();
					// Only the first result is parsed, and the rest are skipped so that endArray
					// finds the array's end. An empty results array leaves coordonate as newly
					// constructed.
					if (reader.hasNext()) coordonate.readFromJson(reader);
					while (reader.hasNext()) reader.skipValue();
					reader.endArray();
				} else {
					// Every key except results is skipped whole, including nested objects and
					// arrays.
					reader.skipValue();
				}
			}
			reader.endObject();
			return coordonate;
		} catch (Exception e) {
			Log.e(LOG_TAG, "getCoordonnates " + url, e);
			return null;
		} finally {
			Tools.close(reader);
		}
	}

	/**
	 * The answer's body is the referentiel's version.
	 */
	public static String getVersionApp(UrlInstance url) {
		BufferedReader reader = null;
		try {
			reader = open(url);
			// Only the first line counts, with surrounding whitespace trimmed. An empty body gives
			// null.
			String version = reader.readLine();
			return version == null ? null : version.trim();
		} catch (Exception e) {
			Log.e(LOG_TAG, "getVersionApp " + url, e);
			return null;
		} finally {
			Tools.close(reader);
		}
	}

	/**
	 * Nothing is returned: results arrive only in the caller's lists, and a failure leaves them
	 * filled as far as reading got. Items are added after any the lists already hold.
	 */
	public static void getReferentielFromServer(UrlInstance url, ArrayList<Brand> listBrand, ArrayList<Model> listModel,
			ArrayList<Energy> listEnergy, ArrayList<CarColor> listColor, ArrayList<SheetMetal> listSheetMetal,
			ArrayList<Scam> listScam, ArrayList<CheckList> listCheckList) {
		JsonReader reader = null;
		try {
			reader = openJson(url);
			readJsonReferentiel(reader, listBrand, listModel, listEnergy, listColor, listSheetMetal, listScam, listCheckList);
		} catch (Exception e) {
			Log.e(LOG_TAG, "getReferentielFromServer " + url, e);
		} finally {
			Tools.close(reader);
		}
	}

	/**
	 * Reads {"Referentiel":{"Marque":[...],"Modele":[...],"Energie":[...],"Couleur":[...],
	 * "Carrosserie":[...],"arnaques":[...],"checklist":[...]}}, appending to the lists.
	 */
	public static void readJsonReferentiel(JsonReader reader, ArrayList<Brand> listBrand, ArrayList<Model> listModel,
			ArrayList<Energy> listEnergy, ArrayList<CarColor> listColor, ArrayList<SheetMetal> listSheetMetal,
			ArrayList<Scam> listScam, ArrayList<CheckList> listCheckList) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			// Top-level keys other than Referentiel are skipped. If Referentiel is absent, every
			// list stays untouched.
			if (!reader.nextName().equals("Referentiel")) {
				reader.skipValue();
				continue;
			}
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Each key inside Referentiel must map to an array. Otherwise beginArray throws
				// and the whole read stops.
				reader.beginArray();
				while (reader.hasNext()) {
					// The key is tested again for every element, and each element of an unknown
					// key is skipped so endArray stays in step. For example,
					// {"Modele":[{"code":3,"libelle":"A","marque":1}]} adds one Model with mCode
					// 3, mLabel "A" and mCodeMark 1.
					if (name.equals("Marque")) {
						Brand brand = new Brand();
						brand.readFromJson(reader);
						listBrand.add(brand);
					} else if (name.equals("Modele")) {
						Model model = new Model();
						model.readFromJson(reader);
						listModel.add(model);
					} else if (name.equals("Energie")) {
						Energy energy = new Energy();
						energy.readFromJson(reader);
						listEnergy.add(energy);
					} else if (name.equals("Couleur")) {
						CarColor color = new CarColor();
						color.readFromJson(reader);
						listColor.add(color);
					} else if (name.equals("Carrosserie")) {
						SheetMetal sheetMetal = new SheetMetal();
						sheetMetal.readFromJson(reader);
						listSheetMetal.add(sheetMetal);
					} else if (name.equals("arnaques")) {
						Scam scam = new Scam();
						scam.readFromJson(reader);
						listScam.add(scam);
					} else if (name.equals("checklist")) {
						CheckList checkList = new CheckList();
						checkList.readFromJson(reader);
						listCheckList.add(checkList);
					} else {
						reader.skipValue();
					}
				}
				reader.endArray();
			}
			reader.endObject();
		}
		reader.endObject();
	}
}
