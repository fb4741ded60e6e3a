/*
 * Holds the full detail of one vehicle listing and moves it between three forms: a JSON object
 * through readFromJson and writeToJson, an Android Parcel through the Parcel constructor and
 * writeToParcel, and the shorter Annonce built by getAnnonce. The JSON path matches fields by
 * French key names and the Parcel path by position, and both cover every field, so a new field has
 * to be added to all four read and write methods. The remaining getters turn the raw numbers and
 * lists into display text. Fields are public and mutable, and the four lists are created with the
 * object and filled in place by the readers.
 */
package com.melmeno.signautreAuto.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.melmeno.signautreAuto.Constant;
import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

public class AnnonceDetail implements Parcelable {

	public static final String LOG_TAG = AnnonceDetail.class.getSimpleName();
	
	/**
	 * Defaults are 0 or empty strings and lists, so an object from the no-argument constructor
	 * hands no null to the getters.
	 */
	public long 			mNumero = 0;
	public String			mBrand = "";
	public String	 		mModel = "";
	public String	 		mFinition = "";
	public String	 		mEnergy = "";
	public String	 		mGear = "";
	public String	 		mSheetMetal = "";
	public String	 		mColor = "";
	public int				mPrice = 0;
	public int				mKms = 0;
	public int 				mYear = 0;
	public String 			mDatemecSTR = "";
	/**
	 * Power figures read by getEngine, which labels mPowerDyn with CH and mPowerFisc with CV and
	 * treats 0 or below as not given.
	 */
	public int 				mPowerDyn = 0;
	public int 				mPowerFisc = 0;
	public String 			mComments = "";
	public String 			mPhone1 = "";
	public String 			mPhone2 = "";
	public String 			mFax = "";
	public String 			mEmail = "";
	public String 			mVendor = "";
	public String 			mContact = "";
	public String 			mAdress = "";
	public String 			mCp = "";
	public String 			mCity = "";
	public double 			mLatitude = 0;
	public double 			mLongitude = 0;
	/**
	 * isVendorPro returns true exactly when this URL is neither null nor empty.
	 */
	public String 			mUrlLogo = "";
	/**
	 * readFromJson adds to these lists without clearing them, so reading twice into one object
	 * repeats the entries.
	 */
	public ArrayList<String> mEquipments = new ArrayList<String>();
	/**
	 * getAnnonce uses the first entry of mPhotos and of mPhotosGD as its two thumbnail URLs, and
	 * the size of mPhotos as its photo count.
	 */
	public ArrayList<String> mPhotos = new ArrayList<String>();
	public ArrayList<String> mPhotosGD = new ArrayList<String>();
	public ArrayList<String> mGaranty = new ArrayList<String>();
	public String 			mDatemec = "";

	/**
	 * Leaves every field at its default, ready to be filled by readFromJson.
	 */
	public AnnonceDetail() {
	}
	
    /**
     * Reads the fields in exactly the order writeToParcel writes them; Parcel values carry no
     * names, so adding or moving a line on one side only shifts every later field onto the wrong
     * value.
     */
    public AnnonceDetail(Parcel in) {
    	mNumero = in.readLong();
    	mBrand = in.readString();
    	mModel = in.readString();
    	mFinition = in.readString();
    	mEnergy = in.readString();
    	mGear = in.readString();
    	mSheetMetal = in.readString();
    	mColor = in.readString();
    	mPrice = in.readInt();
    	mKms = in.readInt();
    	mYear = in.readInt();
    	mDatemecSTR = in.readString();
    	mPowerDyn = in.readInt();
    	mPowerFisc = in.readInt();
    	mComments = in.readString();
    	mPhone1 = in.readString();
    	mPhone2 = in.readString();
    	mFax = in.readString();
    	mEmail = in.readString();
    	mVendor = in.readString();
    	mContact = in.readString();
    	mAdress = in.readString();
    	mCp = in.readString();
    	mCity = in.readString();
    	mLatitude = in.readDouble();
    	mLongitude = in.readDouble();
    	mUrlLogo = in.readString();
    	// readStringList fills the list already made by the field initializer.
    	in.readStringList(mEquipments);
    	in.readStringList(mPhotos);
    	in.readStringList(mPhotosGD);
    	in.readStringList(mGaranty);
    	mDatemec = in.readString();
    }
	
	/**
	 * Puts brand and model on the first line and finition on the second, so X, Y and Z give "X
	 * Y\nZ".
	 */
	public String getTitle() {
		return new StringBuilder(String.valueOf(mBrand)).append(" ").append(mModel).append("\n").append(mFinition).toString();
	}
	
	public boolean isVendorPro() {
		return mUrlLogo!=null && !mUrlLogo.equals("");
	}
	
	/**
	 * Picks the text by which power values are positive: 110 and 6 give "110 CH/6 CV", 110 and 0
	 * give "110 CH", 0 and 6 give "6 CV", and neither positive falls through to NC.
	 */
	public String getEngine() {
		if (mPowerDyn>0 && mPowerFisc>0) return new StringBuilder().append(mPowerDyn).append(" CH/").append(mPowerFisc).append(" CV").toString();
		else if (mPowerDyn>0) return new StringBuilder().append(mPowerDyn).append(" CH").toString();
		else if (mPowerFisc>0) return new StringBuilder().append(mPowerFisc).append(" CV").toString();
		return "NC";
	}
	
	/**
	 * The number pattern lives in the shared Constant.decimalFormatter, which getFormattedKms uses
	 * as well.
	 */
	public String getFormattedPrice() {
		return Constant.decimalFormatter.format(mPrice);
	}
	
	public String getFormattedKms() {
		return Constant.decimalFormatter.format(mKms);
	}
	
	/**
	 * Joins the mGaranty entries with a newline between them but none after the last: ["a", "b"]
	 * gives "a\nb", one entry comes back unchanged and an empty list gives an empty string.
	 */
	public String getFormattedGaranty() {
		StringBuffer sb = new StringBuffer();
		int index=0;
		for (String gar : mGaranty) {
			sb.append(gar);
			if (index<mGaranty.size()-1) sb.append("\n");
			++index;
		}
		return sb.toString();
	}
	
	/**
	 * Copies the fields a short listing needs into a new Annonce; strings are shared references
	 * and the lists themselves are not passed on.
	 */
	public Annonce getAnnonce() {
		Annonce ann = new Annonce();
		ann.mNumero = mNumero;
		ann.mBrand = mBrand;
		ann.mModel = mModel;
		ann.mEnergy = mEnergy;
		ann.mFinition = mFinition;
		ann.mPrice = mPrice;
		ann.mKms = mKms;
		ann.mYear = mYear;
		// Only the first phone number is carried over.
		ann.mPhone = mPhone1;
		ann.mEmail = mEmail;
		// An empty photo list gives an empty URL instead of an index error.
		ann.mUrlVignette = mPhotos.size()>0 ? mPhotos.get(0) : "";
		ann.mUrlVignetteGD = mPhotosGD.size()>0 ? mPhotosGD.get(0) : "";
		// Fields with no counterpart in the detail are set to empty or 0.
		ann.mUrlFicheVO = "";
		ann.mNbPhotos = mPhotos.size();
		ann.mDate = 0;
		ann.mScore = 0;
		return ann;
	}
	
    /**
     * Reads one JSON object, setting each field whose key matches exactly, case included; keys
     * absent from the input keep their current values. A value that is not an object is skipped
     * whole and nothing changes.
     */
    public void readFromJson(JsonReader reader) throws IOException {
		JsonToken next = reader.peek();
		String name="";
        if (next == JsonToken.BEGIN_OBJECT) {
			reader.beginObject();
			while (reader.hasNext()) {
	            next = reader.peek();
	            if (next==JsonToken.NAME) {
	            	name = reader.nextName();
					if (name.equals("Numero")) {
						mNumero = reader.nextLong(0);
					} else if (name.equals("Marque")) {
						mBrand = reader.nextString("");
					} else if (name.equals("Modele")) {
						mModel = reader.nextString("");
					} else if (name.equals("Finition")) {
						mFinition = reader.nextString("");
					} else if (name.equals("Energie")) {
						mEnergy = reader.nextString("");
					} else if (name.equals("Boite")) {
						mGear = reader.nextString("");
					} else if (name.equals("Carrosserie")) {
						mSheetMetal = reader.nextString("");
					} else if (name.equals("Couleur")) {
						mColor = reader.nextString("");
					} else if (name.equals("Prix")) {
						mPrice = reader.nextInt(0);
					} else if (name.equals("Km")) {
						mKms = reader.nextInt(0);
					} else if (name.equals("Annee")) {
						mYear = reader.nextInt(0);
					} else if (name.equals("DatemecSTR")) {
						mDatemecSTR = reader.nextString("");
					} else if (name.equals("PuissanceDyn")) {
						mPowerDyn = reader.nextInt(0);
					} else if (name.equals("PuissanceFisc")) {
						mPowerFisc = reader.nextInt(0);
					} else if (name.equals("commentaire")) {
						mComments = reader.nextString("");
					} else if (name.equals("Telephone1")) {
						mPhone1 = reader.nextString("");
					} else if (name.equals("Telephone2")) {
						mPhone2 = reader.nextString("");
					} else if (name.equals("Fax")) {
						mFax = reader.nextString("");
					} else if (name.equals("Email")) {
						mEmail = reader.nextString("");
					} else if (name.equals("Vendeur")) {
						mVendor = reader.nextString("");
					} else if (name.equals("Contact")) {
						mContact = reader.nextString("");
					} else if (name.equals("Adresse")) {
						mAdress = reader.nextString("");
					} else if (name.equals("cp")) {
						mCp = reader.nextString("");
					} else if (name.equals("ville")) {
						mCity = reader.nextString("");
					} else if (name.equals("Latitude")) {
						mLatitude = reader.nextDouble(0);
					} else if (name.equals("Longitude")) {
						mLongitude = reader.nextDouble(0);
					} else if (name.equals("Url_logo")) {
						mUrlLogo = reader.nextString("");
					//	Liste des Equipements
					} else if (name.equals("Equipements")) {
			            // Each array element is an object of which only the first key is looked
			            // at; its value is kept when that key is Valeur and the value is not
			            // empty. A value that is not an array is skipped.
			            next = reader.peek();
			            if (next == JsonToken.BEGIN_ARRAY) {
			            	String value = "";
			        		reader.beginArray();
			        		while (reader.hasNext()) {
								reader.beginObject();
								if (reader.nextName().equals("Valeur")) {
									value = reader.nextString("");
									if (!value.equals("")) mEquipments.add(value);
								}
								reader.endObject();
			        		}
			        		reader.endArray();
			            } else reader.skipValue();
					//	Liste des Photos
					} else if (name.equals("Photos")) {
			            // Same element shape as Equipements, except that empty strings are kept
			            // here and in the two lists below.
			            next = reader.peek();
			            if (next == JsonToken.BEGIN_ARRAY) {
			        		reader.beginArray();
			        		while (reader.hasNext()) {
								reader.beginObject();
								if (reader.nextName().equals("Valeur")) {
									mPhotos.add(reader.nextString(""));
								}
								reader.endObject();
			        		}
			        		reader.endArray();
			            }
					//	Liste des Photos Grandes Dimensions
					} else if (name.equals("PhotosGD")) {
			            next = reader.peek();
			            if (next == JsonToken.BEGIN_ARRAY) {
			        		reader.beginArray();
			        		while (reader.hasNext()) {
								reader.beginObject();
								if (reader.nextName().equals("Valeur")) {
									mPhotosGD.add(reader.nextString(""));
								}
								reader.endObject();
			        		}
			        		reader.endArray();
			            }
					//	Liste des Garanties
					} else if (name.equals("Garantie")) {
			            next = reader.peek();
			            if (next == JsonToken.BEGIN_ARRAY) {
			        		reader.beginArray();
			        		while (reader.hasNext()) {
								reader.beginObject();
								if (reader.nextName().equals("Valeur")) {
									mGaranty.add(reader.nextString(""));
								}
								reader.endObject();
			        		}
			        		reader.endArray();
			            }
					} else if (name.equals("Datemec")) {
						mDatemec = reader.nextString("");
					} else {
						// Extra keys in the input are skipped so they do not stop the parse.
						reader.skipValue();
					}
	            } else {
					reader.skipValue();
	            }
			}
			reader.endObject();
        } else {
			reader.skipValue();
        }
	}

	/**
	 * Writes one JSON object: the scalar fields first, then the four lists as arrays of
	 * {"Valeur": ...} objects, as readFromJson reads them, then Datemec.
	 */
	public void writeToJson(JsonWriter writer) throws IOException {
		writer.beginObject().name("Numero").value(mNumero).
			name("Marque").value(mBrand).
			name("Modele").value(mModel).
			name("Finition").value(mFinition).
			name("Energie").value(mEnergy).
			name("Boite").value(mGear).
			name("Carrosserie").value(mSheetMetal).
			name("Couleur").value(mColor).
			name("Prix").value(mPrice).
			name("Km").value(mKms).
			name("Annee").value(mYear).
			name("DatemecSTR").value(mDatemecSTR).
			name("PuissanceDyn").value(mPowerDyn).
			name("PuissanceFisc").value(mPowerFisc).
			name("commentaire").value(mComments).
			name("Telephone1").value(mPhone1).
			name("Telephone2").value(mPhone2).
			name("Fax").value(mFax).
			name("Email").value(mEmail).
			name("Vendeur").value(mVendor).
			name("Contact").value(mContact).
			name("Adresse").value(mAdress).
			name("cp").value(mCp).
			name("ville").value(mCity).
			name("Latitude").value(mLatitude).
			name("Longitude").value(mLongitude).
			name("Url_logo").value(mUrlLogo).
			name("Equipements").beginArray();
		// Empty strings in mEquipments are written out here but dropped when readFromJson reads
		// them back, so a round trip can shorten that list.
		for (String e : mEquipments) writer.beginObject().name("Valeur").value(e).endObject();
		writer.endArray().name("Photos").beginArray();
		for (String e : mPhotos) writer.beginObject().name("Valeur").value(e).endObject();
		writer.endArray().name("PhotosGD").beginArray();
		for (String e : mPhotosGD) writer.beginObject().name("Valeur").value(e).endObject();
		writer.endArray().name("Garantie").beginArray();
		for (String e : mGaranty) writer.beginObject().name("Valeur").value(e).endObject();
		writer.endArray().name("Datemec").value(mDatemec);
		writer.endObject();
	}
	
	/**
	 * 0 declares that the Parcel content holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the same order the Parcel constructor reads; flags are not used.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mNumero);
		out.writeString(mBrand);
		out.writeString(mModel);
		out.writeString(mFinition);
		out.writeString(mEnergy);
		out.writeString(mGear);
		out.writeString(mSheetMetal);
		out.writeString(mColor);
		out.writeInt(mPrice);
		out.writeInt(mKms);
		out.writeInt(mYear);
		out.writeString(mDatemecSTR);
		out.writeInt(mPowerDyn);
		out.writeInt(mPowerFisc);
		out.writeString(mComments);
		out.writeString(mPhone1);
		out.writeString(mPhone2);
		out.writeString(mFax);
		out.writeString(mEmail);
		out.writeString(mVendor);
		out.writeString(mContact);
		out.writeString(mAdress);
		out.writeString(mCp);
		out.writeString(mCity);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
		out.writeString(mUrlLogo);
		out.writeStringList(mEquipments);
		out.writeStringList(mPhotos);
		out.writeStringList(mPhotosGD);
		out.writeStringList(mGaranty);
		out.writeString(mDatemec);
	}
	
	/**
	 * Android looks up this static field by the name CREATOR to rebuild an AnnonceDetail from a
	 * Parcel, so it has to keep that name.
	 */
	public static final Parcelable.Creator<AnnonceDetail> CREATOR
			= new Parcelable.Creator<AnnonceDetail>() {
        public AnnonceDetail createFromParcel(Parcel in) {
            return new AnnonceDetail(in);
        }
 
        // Only allocates the array; its slots stay null.
        public AnnonceDetail[] newArray(int size) {
            return new AnnonceDetail[size];
        }
    };
	
}
