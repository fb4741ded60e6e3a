/*
 * Persists app state in two places: a private SharedPreferences store named "autoreflex_prefs" for
 * timestamps, the app version and the last search fields, and JSON files in the app cache
 * directory for the referentiel lists and annonce lists. saveReferentielToCache writes
 * home_referentiel.json, which loadReferentielFromCacheOrAsset then prefers over the bundled
 * referentiel.json asset. saveInCache writes an "Annonces" wrapper object that loadFromCache reads
 * back through readFromJson. haveToRefresh and haveToRefreshReferentiel return true until
 * saveTimeUpdate and saveVersionApp have stored values to compare against. Most errors are printed
 * and swallowed, so callers get partly filled or empty lists instead of exceptions.
 */
package com.melmeno.signautreAuto.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.objects.BaseAnnonce;
import com.melmeno.signautreAuto.objects.Brand;
import com.melmeno.signautreAuto.objects.CarColor;
import com.melmeno.signautreAuto.objects.CheckList;
import com.melmeno.signautreAuto.objects.Energy;
import com.melmeno.signautreAuto.objects.Model;
import com.melmeno.signautreAuto.objects.Scam;
import com.melmeno.signautreAuto.objects.SheetMetal;
import com.brimelia.util.Tools;
import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Cache {
	
	/** constantes tag log */
	public static final String LOG_TAG = Cache.class.getSimpleName();
	
	/**
	 * Key for the version string stored by saveVersionApp and compared in
	 * haveToRefreshReferentiel.
	 */
	public static final String PREF_VERSION_APP = "version_app";
	/**
	 * Key for the epoch-millisecond time stored by saveTimeUpdate; when it is absent it reads as
	 * 0, and haveToRefresh treats 0 as never saved.
	 */
	public static final String PREF_LAST_SAVE = "last_save";
	
	/**
	 * Key prefixes for the last search fields; passed as code to saveLastAnnonceField, one becomes
	 * two entries, e.g. "last_annonce_brand_code" and "last_annonce_brand_label".
	 */
	public static final String PREF_LAST_ANNONCE_AREA = "last_annonce_area";
	public static final String PREF_LAST_ANNONCE_ENERGY = "last_annonce_energy";
	public static final String PREF_LAST_ANNONCE_BRAND = "last_annonce_brand";
	public static final String PREF_LAST_ANNONCE_MODEL = "last_annonce_model";
	public static final String PREF_LAST_ANNONCE_SHEET_METAL = "last_annonce_sheet_metal";
	public static final String PREF_LAST_ANNONCE_KEYWORDS = "last_annonce_keywords";
	/**
	 * Unlike the field prefixes, this key holds a single timestamp written by saveLastAnnonceTime.
	 */
	public static final String PREF_LAST_ANNONCE_TIME = "last_annonce_time";
	public static final String PREF_LAST_ANNONCE_PRICE = "last_annonce_price";
	public static final String PREF_LAST_ANNONCE_KMS = "last_annonce_kms";
	public static final String PREF_LAST_ANNONCE_YEAR = "last_annonce_year";
	
	/**
	 * Suffixes appended to a field key so that its code and its label are stored as two separate
	 * entries.
	 */
	public static final String PREF_CODE = "_code";
	public static final String PREF_LABEL = "_label";
	
	/**
	 * Stores the current time in milliseconds; commit writes synchronously, so the value is on
	 * disk before the method returns.
	 */
	public static void saveTimeUpdate(Context context) {
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		settings.edit().putLong(PREF_LAST_SAVE, System.currentTimeMillis()).commit();
	}
	
	/**
	 * Returns true when no save time exists or at least ten minutes have passed. Example: saved at
	 * 1,000,000 ms and now 1,500,000 gives diff 500,000 < 600,000, so false; now 1,700,000 gives
	 * 700,000, so true.
	 */
	public static boolean haveToRefresh(Context context) {
		
		boolean result = true;
		// Ten minutes in milliseconds; the test below is strict, so a diff of exactly 600,000
		// counts as due.
		int nbLongMinToUpdate = 600000; //10 minutes
		
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		long oldValue = settings.getLong(PREF_LAST_SAVE, 0);
		
		// A negative diff, when the clock reads earlier than the saved time, is also below the
		// threshold and returns false.
		if ( oldValue != 0 ) {
			long newValue = System.currentTimeMillis();
			long diff = newValue - oldValue;
			if ( diff < nbLongMinToUpdate )
				result = false;
		}
		
		return result;
	}
	
	public static void saveVersionApp(Context context, String version) {
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		settings.edit().putString(PREF_VERSION_APP, version).commit();
	}
	
	/**
	 * Returns false only when newVersion is non-null, a version has been saved, and the two match
	 * ignoring case; a null newVersion or no saved version returns true. Example: saved "2.1" with
	 * new "2.1" gives false; new "2.2" gives true.
	 */
	public static boolean haveToRefreshReferentiel(Context context, String newVersion) {
		
		boolean result = true;
		
		if ( null != newVersion ) {
			SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
			String oldValue = settings.getString(PREF_VERSION_APP, null);
			if ( null != oldValue ) {
				
				Log.d(LOG_TAG, "haveToRefreshReferentiel oldValue: "+oldValue+" newValue: "+newVersion);
				if (!newVersion.equalsIgnoreCase(oldValue) )
					result = true; //newValue is new value
				else
					result = false; //value the same no update to do, same version
			}
		}
		
		return result;
	}	
	
	/**
	 * Passes the caller's lists to Parser.readJsonReferentiel to be filled, reading the cached
	 * file when it exists and otherwise the asset. Any exception is only printed, so the lists are
	 * left as the exception found them.
	 */
	public static void loadReferentielFromCacheOrAsset(
			Context context
			,ArrayList<Brand> listBrand
			,ArrayList<Model> listModel
			,ArrayList<Energy> listEnergy
			,ArrayList<CarColor> listColor
			,ArrayList<SheetMetal> listSheetMetal
			,ArrayList<Scam> listScam
			,ArrayList<CheckList> listCheckList
			){
		
		File fdir = context.getCacheDir();
		File fileCache = new File (fdir, "home_referentiel.json");
		
		InputStream is = null;
		Reader reader = null;
		BufferedReader bufferedReader = null;
		
		try {
			/* S'il n'y a pas de fichier referentiel on va essayer de récuperer dans les assets */
			if ( !fileCache.exists() ) {
				Log.d(LOG_TAG, "loadReferentiel From Asset");
				// On the asset branch only bufferedReader is set; closing a BufferedReader also
				// closes the readers and stream beneath it.
				bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("referentiel.json")));
			}
			else {
				Log.d(LOG_TAG, "loadReferentiel FromCache size: "+fileCache.length());

			    is = new FileInputStream(fileCache);			    
			    reader = new InputStreamReader(is);
			    bufferedReader = new BufferedReader(reader);
			}
				
			JsonReader jsonReader = new JsonReader(bufferedReader);
			jsonReader.setLenient(true);
			
			Parser.readJsonReferentiel(jsonReader, listBrand, listModel, listEnergy
					, listColor, listSheetMetal, listScam, listCheckList);
			
			jsonReader.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each layer is passed separately, so on the file branch the stream is released even
			// if the readers above it were never built.
			Tools.close(bufferedReader);
			Tools.close(reader);
			Tools.close(is);
		}
	}
	
	/**
	 * Deletes and rewrites home_referentiel.json, which later loads read instead of the asset. An
	 * exception is only printed, and whatever was written by then stays in the file for the next
	 * load to read.
	 */
	public static void saveReferentielToCache(
			Context context
			,ArrayList<Brand> listBrand
			,ArrayList<Model> listModel
			,ArrayList<Energy> listEnergy
			,ArrayList<CarColor> listColor
			,ArrayList<SheetMetal> listSheetMetal
			,ArrayList<Scam> listScam
			,ArrayList<CheckList> listCheckList
			){
			
		File fdir = context.getCacheDir();
		File fileCache = new File (fdir, "home_referentiel.json");
		
		if ( fileCache.exists() )
			fileCache.delete();
		
		FileWriter writer = null;
		BufferedWriter bufferedWriter = null;
		try {
			   
			    writer = new FileWriter(fileCache);
			    bufferedWriter = new BufferedWriter(writer);
			    JsonWriter jsonWriter = new JsonWriter(bufferedWriter);
			    
			    writeReferentielToJson(jsonWriter, listBrand, listModel, listEnergy
			    		, listColor, listSheetMetal, listScam, listCheckList);
			    
			    /* flush et close pour valider l'écriture */
			    jsonWriter.flush();
			    jsonWriter.close();
			    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Tools.close(writer);
			Tools.close(bufferedWriter);
		}
		
	}
	
	/**
	 * Writes
	 * {"Referentiel":{"Marque":[...],"Modele":[...],"Energie":[...],"Couleur":[...],"Carrosserie":[...],"arnaques":[...],"checklist":[...]}}
	 * in that fixed order, with each element serialized by its own writeToJson; a null list throws
	 * NullPointerException in its loop.
	 */
	private static void writeReferentielToJson(
			JsonWriter jsonWriter
			,ArrayList<Brand> listBrand
			,ArrayList<Model> listModel
			,ArrayList<Energy> listEnergy
			,ArrayList<CarColor> listColor
			,ArrayList<SheetMetal> listSheetMetal
			,ArrayList<Scam> listScam
			,ArrayList<CheckList> listCheckList
			) throws IOException {
		
		jsonWriter.beginObject();
		jsonWriter.name("Referentiel").beginObject();
		
		jsonWriter.name("Marque").beginArray();
		for ( Brand brand: listBrand)
			brand.writeToJson(jsonWriter);
		jsonWriter.endArray();
		
		jsonWriter.name("Modele").beginArray();
		for ( Model modele: listModel)
			modele.writeToJson(jsonWriter);
		jsonWriter.endArray();
		
		jsonWriter.name("Energie").beginArray();
		for ( Energy energy: listEnergy)
			energy.writeToJson(jsonWriter);
		jsonWriter.endArray();
		
		jsonWriter.name("Couleur").beginArray();
		for ( CarColor color: listColor)
			color.writeToJson(jsonWriter);
		jsonWriter.endArray();
		
		jsonWriter.name("Carrosserie").beginArray();
		for ( SheetMetal sheetMetal: listSheetMetal)
			sheetMetal.writeToJson(jsonWriter);
		jsonWriter.endArray();
		
		jsonWriter.name("arnaques").beginArray();
		for ( Scam scam: listScam)
			scam.writeToJson(jsonWriter);
		jsonWriter.endArray();
		
		jsonWriter.name("checklist").beginArray();
		for ( CheckList checkList: listCheckList)
			checkList.writeToJson(jsonWriter);
		jsonWriter.endArray();
		
		jsonWriter.endObject();
		jsonWriter.endObject();
	}
		
	/**
	 * Reads an asset holding a JSON array of objects and appends one BaseAnnonce per element to
	 * infoList without clearing it first. Any exception is printed and stops the loop, leaving the
	 * elements added so far.
	 */
	public static void loadLocalsInfo(Context context, String filename, ArrayList<BaseAnnonce> infoList) {
		
		try {
			InputStream is = context.getAssets().open(filename);
			// The second argument is the reader's buffer size in characters.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
			
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators; the JSON parser only needs the token text,
				// not the line breaks.
				sb.append(line);
			}
			is.close();
			
            JSONArray localsJsonArray = new JSONArray(sb.toString());
             
            //Parse data  
    		for (int i = 0 ; i < localsJsonArray.length() ; i++) {
    			JSONObject jsonObj = localsJsonArray.getJSONObject(i);
    			BaseAnnonce localInfo = new BaseAnnonce();
    			// optLong gives 0 when "code" is missing or not numeric, and optString gives ""
    			// when "libelle" is missing.
    			localInfo.mCode = jsonObj.optLong("code");
    			localInfo.mLabel = jsonObj.optString("libelle");
    			infoList.add(localInfo);
    		}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the list first, so it ends empty when no cache file exists or parsing fails at once;
	 * otherwise it holds the annonces read before any failure. A null list is allowed: the file is
	 * still parsed but nothing is kept.
	 */
	public static void loadFromCache(Context context, String filename, ArrayList<Annonce> slideShowList) {
		
		if (slideShowList != null)
			slideShowList.clear();
		
		File fdir = context.getCacheDir();
		File fileCache = new File (fdir, filename);
		
		if(fileCache.exists()) {
			InputStream is = null;
			Reader reader = null;
			BufferedReader bufferedReader = null;
			
			try {				    
				    is = new FileInputStream(fileCache);
				    reader = new InputStreamReader(is);
				    bufferedReader = new BufferedReader(reader);
				    JsonReader jsonReader = new JsonReader(bufferedReader);
					jsonReader.setLenient(true);
					readFromJson(jsonReader, slideShowList);		
					jsonReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Tools.close(bufferedReader);
				Tools.close(reader);
				Tools.close(is);
			}
		}
		
		if (slideShowList != null)
			Log.d(LOG_TAG, "loadFromCache "+filename+" = "+slideShowList.size());
	}
	
	/**
	 * Only the "Annonces" array is kept and other top-level fields are skipped. An Annonce whose
	 * readFromJson throws ends the read, since the reader is left inside it; the list keeps the
	 * annonces read before it.
	 */
	public static void readFromJson(JsonReader reader, ArrayList<Annonce> slideShowList) throws IOException {
		
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("Annonces")) {
				reader.beginArray();
				while (reader.hasNext()) {
					Annonce annonce = new Annonce();
					try {
						annonce.readFromJson(reader);
					} catch(Exception e) {
						e.printStackTrace();
						throw e;
					}
					
					// With a null list the array is still consumed, so parsing continues to the
					// end of the object.
					if (slideShowList != null)
						slideShowList.add(annonce);
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
	
	/**
	 * Replaces the named cache file with {"Annonces":[...]}, the shape readFromJson expects; a
	 * null list writes an empty array so the file still loads as zero annonces.
	 */
	public static void saveInCache(Context context, String filename, ArrayList<Annonce> slideShowList) {
		
		File fdir = context.getCacheDir();
		File fileCache = new File (fdir, filename);
		
		if ( fileCache.exists() )
			fileCache.delete();
		
		FileWriter writer = null;
		BufferedWriter bufferedWriter = null;
		try {
			   
			    writer = new FileWriter(fileCache);
			    bufferedWriter = new BufferedWriter(writer);
			    JsonWriter jsonWriter = new JsonWriter(bufferedWriter);
			    
			    writeToJson(jsonWriter, slideShowList);
			    
			    /* flush et close pour validé l'écriture */			    
			    jsonWriter.flush();
			    jsonWriter.close();
			    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Tools.close(writer);
			Tools.close(bufferedWriter);
		}
		
		if (slideShowList != null)
			Log.d(LOG_TAG, "SaveInCache "+filename+" = "+slideShowList.size());
	}
	
	public static void writeToJson(JsonWriter writer, ArrayList<Annonce> slideShowList) throws IOException {
		
		writer.beginObject();
		writer.name("Annonces").beginArray();
		if (slideShowList != null) {
			for (Annonce annonce : slideShowList) {
				try {
					// An annonce whose write throws is skipped after its stack trace, but anything
					// it emitted before throwing stays in the output.
					annonce.writeToJson(writer);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		writer.endArray();
		writer.endObject();
	}	
	
	public static void saveLastAnnonceTime(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		settings.edit().putLong(PREF_LAST_ANNONCE_TIME, System.currentTimeMillis()).commit();
	}
	
	/**
	 * Returns 0 when saveLastAnnonceTime has never run.
	 */
	public static long getLastAnnonceTime(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		return settings.getLong(PREF_LAST_ANNONCE_TIME, 0);
	}
	
	/**
	 * Stores the code and label of value under code+"_code" and code+"_label" in one commit; value
	 * must be non-null.
	 */
	public static void saveLastAnnonceField(Context context, BaseAnnonce value, String code) {
		
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(code+PREF_CODE, value.mCode);
		editor.putString(code+PREF_LABEL, value.mLabel);
        editor.commit();
	}
	
	/**
	 * defaultValue is widened to long and applies only to the code; the label defaults to "".
	 * Example: nothing stored for "last_annonce_brand" with defaultValue -1 returns mCode -1 and
	 * mLabel "".
	 */
	public static BaseAnnonce getLastAnnonceField(Context context, String code, int defaultValue) {
		
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		BaseAnnonce result = new BaseAnnonce();
	    result.mCode = settings.getLong(code+PREF_CODE, defaultValue);
	    result.mLabel = settings.getString(code+PREF_LABEL, "");
		
		return result;
	}
	
	public static void saveLastAnnonceKeywords(Context context, String value) {
		
		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_LAST_ANNONCE_KEYWORDS, value);
        editor.commit();
	}
	
	public static String getLastAnnonceKeywords(Context context) {

		SharedPreferences settings = context.getSharedPreferences ("autoreflex_prefs", Context.MODE_PRIVATE);
		
		// Returns "" when no keywords have been saved.
		return settings.getString(PREF_LAST_ANNONCE_KEYWORDS, "");
	}
	
}
