/*
 * Holds application-wide settings. These include server, image proxy and share URLs, the client
 * id, cached JSON file names, activity request and result codes, list-origin codes, and screen
 * metrics. Each UrlDefinition chain names the query parameters of one web-service call: def* calls
 * declare a parameter by name with a typed method, and fix() sets a value at declaration. Some
 * statics are not final (IS_TABLET, SCREEN_WIDTH and others), and the defaults here hold until
 * they are assigned; AnnonceListActivity reads IS_TABLET to choose between pane and activity
 * navigation.
 */
package com.melmeno.signautreAuto;

import com.brimelia.util.url.UrlDefinition;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Constant {

	public static final String PREF_NAME = "autoreflex_prefs";

	/*****************/
	/** Customer     */
	/*****************/
	public static final boolean VERSION_CUSTOMER = true;

	public static final String URL_SERVER = "http://ws.carlistings.example/mobile.asmx";
	public static final String PROXY_IMAGE = "http://images.imageproxy.example/services/image/image.php";

	public static final String APP_MARKET = "https://play.google.com/store/apps/details?id=com.example.carsapp";
	public static final String URL_SOCIETE = "http://www.dealerpages.example/applis/4834/societe.html";
	public static final String URL_SERVICE = "http://www.dealerpages.example/applis/4834/service.html";

	public static final String ID_CLIENT = "4834";

	public static final String GOOGLE_ANALYTICS_ID = "UA-XXXXXXX-X";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static final String FILE_NAME_HOME_SLIDE = "home_slide_annonces.json";
	public static final String FILE_NAME_FAVORIS = "favoris.json";
	public static final String FILE_NAME_REFERENTIEL = "home_referentiel.json";

	public static final int HTTP_TIMEOUT = 45000;

	/**
	 * Request codes; AnnonceListActivity starts the detail screen with RESULT_FROM_DETAIL_ANNONCE
	 * and matches it in onActivityResult.
	 */
	public static final int RESULT_FROM_LIST_ANNONCE = 100;
	public static final int RESULT_FROM_DETAIL_ANNONCE = 200;

	/**
	 * Result codes; RESULT_UPDATE_FAVORIS tells the calling screen that the favorites list
	 * changed.
	 */
	public static final int RESULT_UPDATE_FAVORIS = 1;
	public static final int RESULT_NO_UPDATE_FAVORIS = 0;

	/**
	 * Values carried in "item_from" extras and arguments; FROM_LIST_SEARCH is the fallback when
	 * the extra is absent.
	 */
	public static final int FROM_LIST_SEARCH = 0;
	public static final int FROM_LIST_FAVORIS = 1;
	public static final int FROM_LIST_LAST = 2;

	public static final String PREF_CUSTOMER_DISPLAYED = "pref_customer_displayed";

	public static boolean HAS_NAVIGATION_BAR = false;

	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	/**
	 * False by default, so phone behavior applies until this is set.
	 */
	public static boolean IS_TABLET = false;
	public static boolean IS_TABLET_XLARGE = false;

	/**
	 * Match the values of Android's Configuration.SCREENLAYOUT_SIZE_LARGE and
	 * SCREENLAYOUT_SIZE_XLARGE.
	 */
	public static final int SCREENLAYOUT_SIZE_LARGE = 3;
	public static final int SCREENLAYOUT_SIZE_XLARGE = 4;

	/**
	 * Groups digits by thousands using the default locale's separator; for example, 12500 formats
	 * as 12,500 under an English locale.
	 */
	public static DecimalFormat decimalFormatter = new DecimalFormat("#,###");

	public static int WIDTH_IMAGE_LIST = 120;
	public static int HEIGHT_IMAGE_LIST = 107;

	public static int PAGER_PICTURE_HEIGHT = 540;

	public static final int TIME_MIN_BEFORE_NEW_UPDATE = 10;

	/**
	 * Month names are written in French whatever the device locale.
	 */
	public static final SimpleDateFormat dateFormat_home = new SimpleDateFormat("dd MMM yyyy", Locale.FRANCE);

	public static final int TYPE_PHONE = 0;
	public static final int TYPE_MAIL = 1;
	
	/*******************************************************************************/
	/** WEB SERVICE */
	/*******************************************************************************/

	public static final UrlDefinition SHARE_LIST = new UrlDefinition("http://www.carlistings.example/occasion-voiture-liste.asp").defLong("marque").defLong("modele")
			.defLong("energie").defLong("typ").defLong("prixmaxi").defLong("anmini").defLong("kmmaxi").defLong("region").defString("fulltext").defString("tri");

	/**
	 * Share link for one annonce, identified by its "num".
	 */
	public static final UrlDefinition SHARE_DETAIL = new UrlDefinition("http://www.carlistings.example/voiture-occasion-detail.asp").defLong("num");

	/**
	 * "client" is fixed to ID_CLIENT, so every listing request is limited to this client; results
	 * come page by page through numpage and pagination.
	 */
	public static final UrlDefinition GET_ANNONCES = new UrlDefinition(URL_SERVER + "/GetAnnoncesByClient").fix("client", Constant.ID_CLIENT).defInt("numpage")
			.defInt("pagination").defString("tri").defLong("marque").defLong("modele").defLong("energie").defLong("carrosserie").defInt("couleur").defLong("prix1")
			.defLong("prix2").defLong("an").defLong("km").defLong("region").defInt("boite").defString("fulltext").defString("finition").defInt("garantie");

	public static final UrlDefinition GET_VERSION_APP = new UrlDefinition(URL_SERVER + "/GetVersionApp");

	public static final UrlDefinition GET_REFERENTIEL = new UrlDefinition(URL_SERVER + "/GetReferentiel");

	public static final UrlDefinition GET_ANNONCE = new UrlDefinition(URL_SERVER + "/GetAnnonce").defLong("numero");

	/**
	 * Geocoding request with "sensor" fixed to true; only the address varies.
	 */
	public static final UrlDefinition GET_COORDONATES = new UrlDefinition("http://maps.googleapis.com/maps/api/geocode/json").defString("address").fix("sensor", true);

	/**
	 * Takes a whole array of annonce numbers in the single "liste" parameter.
	 */
	public static final UrlDefinition CHECK_ANNONCES = new UrlDefinition(URL_SERVER + "/GetAnnoncesAtives").defLongArray("liste");

}
