/*
 * Holds one listing's fields, defaulting to empty strings and zeros, and converts it to and from a
 * JSON object and an Android Parcel. It also formats the fields as display text for the title,
 * price and mileage. readFromJson and writeToJson use the same set of keys. The CREATOR rebuilds
 * instances from a Parcel through the Parcel constructor.
 */
package com.melmeno.signautreAuto.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import com.melmeno.signautreAuto.Constant;
import com.melmeno.signautreAuto.R;
import com.brimelia.util.json.JsonReader;
import com.brimelia.util.json.JsonToken;
import com.brimelia.util.json.JsonWriter;

import java.io.IOException;

public class Annonce implements Parcelable {
	public static final String LOG_TAG = Annonce.class.getSimpleName();

	public long mNumero = 0;

	public String mBrand = "";
	public String mModel = "";
	public String mEnergy = "";
	public String mFinition = "";

	public int mPrice = 0;
	public int mKms = 0;
	public int mYear = 0;

	public String mPhone = "";
	public String mEmail = "";

	public String mUrlVignette = "";
	public String mUrlVignetteGD = "";
	public String mUrlFicheVO = "";
	
	public int mNbPhotos = 0;
	public long mDate = 0;
	public int mScore = 0;

	public Annonce() {
	}

	/**
	 * Must read in the same order and with the same types that writeToParcel writes. Changing one
	 * side without the other shifts every later field.
	 */
	public Annonce(Parcel in) {
		mNumero = in.readLong();
		mBrand = in.readString();
		mModel = in.readString();
		mEnergy = in.readString();
		mFinition = in.readString();
		mPrice = in.readInt();
		mKms = in.readInt();
		mYear = in.readInt();
		mPhone = in.readString();
		mEmail = in.readString();
		mUrlVignette = in.readString();
		mUrlVignetteGD = in.readString();
		mUrlFicheVO = in.readString();
		mNbPhotos = in.readInt();
		mDate = in.readLong();
		mScore = in.readInt();
	}

	public String getTitle() {
		// Brand and model go on the first line and the finish on the second, so Audi, A4 and Sport
		// give "Audi A4\nSport". A null field appears as the text "null".
		return new StringBuilder(String.valueOf(mBrand)).append(" ").append(mModel).append("\n").append(mFinition).toString();
	}

	public String getImage() {
		return mUrlVignetteGD;
	}

	public Spanned getColorPrice(Context context) {
		// toHexString of an opaque color gives eight digits with the alpha byte first. Dropping
		// the first two leaves RRGGBB for the font tag, so white 0xFFFFFFFF becomes ffffff. A
		// shorter string is used as it is.
		String colorPrice = Integer.toHexString(context.getResources().getColor(android.R.color.white));
		if (colorPrice.length() == 8)
			colorPrice = colorPrice.substring(2);

		String colorEuro = Integer.toHexString(context.getResources().getColor(R.color.dark_orange));
		if (colorEuro.length() == 8)
			colorEuro = colorEuro.substring(2);

		// The price in the shared decimal format is followed by a euro sign in a second color, and
		// Html.fromHtml turns the markup into styled text.
		String h = "<font color=\"#" + colorPrice + "\">" + Constant.decimalFormatter.format(mPrice)+ "</font>"
				+ " <font color=\"#"+ colorEuro + "\">\u20ac</font>";

		return Html.fromHtml(h);
	}
	
	public String getFormattedKms() {
		return Constant.decimalFormatter.format(mKms);
	}

	public void readFromJson(JsonReader json) throws IOException {
		// A value that is not an object is skipped whole, leaving every field unchanged. Inside an
		// object, keys must match exactly, and unknown keys have their values skipped so the
		// reader stays on the next name.
		JsonToken nextToken = json.peek();
				
		if (nextToken == JsonToken.BEGIN_OBJECT) {			
			json.beginObject();
			while (json.hasNext()) {
				String key = json.nextName();
				if (key.equals("Numero")) {
					mNumero = json.nextLong(0);
					
				} else if (key.equals("Marque")) {
					mBrand = json.nextString("");
					
				} else if (key.equals("Modele")) {
					mModel = json.nextString("");
					
				} else if (key.equals("Energie")) {
					mEnergy = json.nextString("");
					
				} else if (key.equals("Finition")) {
					mFinition = json.nextString("");
					
				} else if (key.equals("Prix")) {
					mPrice = json.nextInt(0);
					
				} else if (key.equals("Km")) {
					mKms = json.nextInt(0);
					
				} else if (key.equals("Annee")) {
					mYear = json.nextInt(0);
					
				} else if (key.equals("Telephone")) {
					mPhone = json.nextString("");
					
				} else if (key.equals("Email")) {
					mEmail = json.nextString("");
					
				} else if (key.equals("Url_vignette")) {
					mUrlVignette = json.nextString("");
					
				} else if (key.equals("Url_vignetteGD")) {
					mUrlVignetteGD = json.nextString("");
					
				} else if (key.equals("Url_ficheVO")) {
					mUrlFicheVO = json.nextString("");
					
				} else if (key.equals("NB_photos")) {
					mNbPhotos = json.nextInt(0);
					
				} else if (key.equals("PubDateStr")) {
					mDate = json.nextLong(0);
					
				} else if (key.equals("score")) {
					mScore = json.nextInt(0);
				} else {
					json.skipValue();
				}
			}
			// Consumes the closing brace so the caller's reader continues after this object.
			json.endObject();
		} else {
			json.skipValue();
		}
	}
	
	public void writeToJson(JsonWriter json) throws IOException {
		// Writes exactly the keys readFromJson recognises, so an object written here reads back
		// into the same field values. The chain relies on name and value returning the writer.
		json.beginObject()
			.name("Numero").value(mNumero)
			.name("Marque").value(mBrand)
			.name("Modele").value(mModel)
			.name("Energie").value(mEnergy)
			.name("Finition").value(mFinition)
			.name("Prix").value(mPrice)
			.name("Km").value(mKms)
			.name("Annee").value(mYear)
			.name("Telephone").value(mPhone)
			.name("Email").value(mEmail)
			.name("Url_vignette").value(mUrlVignette)
			.name("Url_vignetteGD").value(mUrlVignetteGD)
			.name("Url_ficheVO").value(mUrlFicheVO)
			.name("NB_photos").value(mNbPhotos)
			.name("PubDateStr").value(mDate)
			.name("score").value(mScore);
		json.endObject();
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mNumero);
		out.writeString(mBrand);
		out.writeString(mModel);
		out.writeString(mEnergy);
		out.writeString(mFinition);
		out.writeInt(mPrice);
		out.writeInt(mKms);
		out.writeInt(mYear);
		out.writeString(mPhone);
		out.writeString(mEmail);
		out.writeString(mUrlVignette);
		out.writeString(mUrlVignetteGD);
		out.writeString(mUrlFicheVO);
		out.writeInt(mNbPhotos);
		out.writeLong(mDate);
		out.writeInt(mScore);
	}

	/**
	 * Parcelable requires this static field. Android looks it up by name to rebuild single
	 * instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Annonce> CREATOR = new Parcelable.Creator<Annonce>() {
		@Override
		public Annonce createFromParcel(Parcel in) {
			return new Annonce(in);
		}

		@Override
		public Annonce[] newArray(int size) {
			return new Annonce[size];
		}
	};
}
