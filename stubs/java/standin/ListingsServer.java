/*
 * STAND-IN for the servers the app calls and that cannot be reached here: the dealer listings web
 * service (Constant.URL_SERVER), Google's geocoder (Constant.GET_COORDONATES) and the image proxy
 * (ARTools.getProxyImage*). One local HTTP server on 127.0.0.1 (a free port); the app keeps its
 * URLs and reaches it through the JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=<port>), so requests are told apart by host and path. Every answer is computed
 * from the data files in stubs/data (annonces.json, referentiel.json, version.txt, towns.json,
 * photos/). It keeps the list of the requests it received:
 *
 *   .../mobile.asmx/GetVersionApp           the referentiel's version, as plain text
 *   .../mobile.asmx/GetReferentiel          {"Referentiel":{"Marque":[..],"Modele":[..],"Energie":[..],
 *                                           "Couleur":[..],"Carrosserie":[..],"arnaques":[..],"checklist":[..]}}
 *   .../mobile.asmx/GetAnnoncesByClient?client=&numpage=&pagination=&tri=&marque=&modele=&energie=
 *       &carrosserie=&couleur=&prix1=&prix2=&an=&km=&region=&boite=&fulltext=&finition=&garantie=
 *                                           {"Annonces":[{Numero, Marque, Modele, ...}]}: the client's
 *                                           online ads that match, sorted by tri (pc pd kc kd po), one page
 *   .../mobile.asmx/GetAnnonce?numero=N      the ad's detail (lists as [{"Valeur":..}]), or {"Numero":0}
 *                                           when it is not online
 *   .../mobile.asmx/GetAnnoncesAtives?liste=a,b,c   [the numeros among those that are online]
 *   maps.googleapis.com/maps/api/geocode/json?address=..   {"results":[{"formatted_address":..,
 *                                           "geometry":{"location":{"lat":..,"lng":..}}}]}, found by the
 *                                           postcode or town in the address; "results":[] otherwise
 *   .../services/image/image.php?url=..&destWidth=|destHeight=|maxWidth=|maxHeight=
 *                                           the photo the url names, scaled to the asked size (PNG)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class ListingsServer {

	public static final String PHOTO_URL = "http://photos.carlistings.example/annonces/";

	private final File mData;
	private final List<JSONObject> mAds = new ArrayList<JSONObject>();
	private final HttpServer mServer;
	/** The URI of every request received, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private ListingsServer(File data) throws Exception {
		mData = data;
		JSONArray ads = new JSONArray(read("annonces.json"));
		for (int i = 0; i < ads.length(); i++) mAds.add(ads.getJSONObject(i));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/**
	 * Starts the server on a free port and points the JVM's HTTP proxy at it.
	 */
	public static ListingsServer start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		ListingsServer server = new ListingsServer(new File(System.getProperty("standin.data", "stubs/data")));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.out.println("Stand-in server listening on 127.0.0.1:" + server.port());
		return server;
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * The dealer sells the car: the ad goes offline.
	 */
	public synchronized void sell(long numero) throws Exception {
		JSONObject ad = find(numero);
		if (ad != null) ad.put("EnLigne", false);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(mData, name).toPath()), StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			URI uri = exchange.getRequestURI();
			requests.add(uri.toString());
			String path = uri.getPath();
			Map<String, String> query = query(uri.getRawQuery());
			if (path.endsWith("/GetVersionApp")) {
				body = read("version.txt").getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else if (path.endsWith("/GetReferentiel")) {
				body = read("referentiel.json").getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/GetAnnoncesByClient")) {
				body = annonces(query).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/GetAnnonce")) {
				body = annonce(Long.parseLong(query.get("numero"))).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/GetAnnoncesAtives")) {
				body = actives(query.get("liste")).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/maps/api/geocode/json")) {
				body = geocode(query.get("address")).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith("/services/image/image.php")) {
				body = image(query);
				type = "image/png";
			} else {
				status = 404;
				body = ("No service at " + uri).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (body == null) {
			status = 404;
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	private static long number(Map<String, String> query, String name, long any) {
		String value = query.get(name);
		return value == null || value.isEmpty() ? any : Long.parseLong(value);
	}

	/** Lower case without accents, for the keyword search. */
	private static String plain(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.FRENCH);
	}

	/** A code filter: the app's "any" values (0, -1, 99) let every ad pass. */
	private static boolean code(Map<String, String> query, String name, JSONObject ad, String key) {
		long wanted = number(query, name, 0);
		return wanted == 0 || wanted == -1 || wanted == 99 || ad.optLong(key) == wanted;
	}

	private synchronized String annonces(Map<String, String> query) throws Exception {
		String client = query.get("client");
		long priceMin = number(query, "prix1", 0), priceMax = number(query, "prix2", Long.MAX_VALUE);
		long yearMin = number(query, "an", 0), kmMax = number(query, "km", Long.MAX_VALUE);
		long garanty = number(query, "garantie", -1);
		String fulltext = plain(query.getOrDefault("fulltext", "").trim());
		String finition = plain(query.getOrDefault("finition", "").trim());
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject ad : mAds) {
			String words = plain(ad.getString("Marque") + " " + ad.getString("Modele") + " " + ad.getString("Finition")
					+ " " + ad.getString("commentaire") + " " + ad.getJSONArray("Equipements").join(" "));
			boolean keywords = true;
			for (String word : fulltext.split("\\s+")) keywords &= words.contains(word);
			if (ad.getBoolean("EnLigne") && String.valueOf(ad.getLong("Client")).equals(client)
					&& code(query, "marque", ad, "CodeMarque") && code(query, "modele", ad, "CodeModele")
					&& code(query, "energie", ad, "CodeEnergie") && code(query, "carrosserie", ad, "CodeCarrosserie")
					&& code(query, "couleur", ad, "CodeCouleur") && code(query, "boite", ad, "CodeBoite")
					&& code(query, "region", ad, "Region")
					&& ad.getLong("Prix") >= priceMin && ad.getLong("Prix") <= priceMax
					&& ad.getLong("Annee") >= yearMin && ad.getLong("Km") <= kmMax
					&& (garanty == -1 || (garanty == 1) == (ad.getJSONArray("Garantie").length() > 0))
					&& keywords && plain(ad.getString("Finition")).contains(finition)) {
				found.add(ad);
			}
		}
		String sort = query.getOrDefault("tri", "po");
		Comparator<JSONObject> order;
		if (sort.startsWith("p") && !sort.equals("po")) order = Comparator.comparingLong(ad -> ad.optLong("Prix"));
		else if (sort.startsWith("k")) order = Comparator.comparingLong(ad -> ad.optLong("Km"));
		else order = Comparator.comparingLong((JSONObject ad) -> ad.optLong("PubDate")).reversed();
		if (sort.equals("pd") || sort.equals("kd")) order = order.reversed();
		found.sort(order.thenComparingLong(ad -> ad.optLong("Numero")));

		int size = (int) number(query, "pagination", 25);
		int first = (int) (number(query, "numpage", 1) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = first; i >= 0 && i < Math.min(found.size(), first + size); i++) {
			JSONObject ad = found.get(i);
			JSONArray photos = ad.getJSONArray("Photos");
			String thumb = photos.length() > 0 ? PHOTO_URL + photos.getString(0) : "";
			JSONObject item = new JSONObject();
			for (String key : new String[] {"Numero", "Marque", "Modele", "Energie", "Finition", "Prix", "Km", "Annee", "Email"}) {
				item.put(key, ad.get(key));
			}
			item.put("Telephone", ad.getString("Telephone1"));
			item.put("Url_vignette", thumb).put("Url_vignetteGD", thumb).put("NB_photos", photos.length());
			item.put("Url_ficheVO", "http://www.carlistings.example/voiture-occasion-detail.asp?num=" + ad.getLong("Numero"));
			item.put("PubDateStr", ad.getLong("PubDate")).put("score", 0);
			page.put(item);
		}
		return new JSONObject().put("Annonces", page).toString();
	}

	private JSONObject find(long numero) {
		for (JSONObject ad : mAds) {
			if (ad.optLong("Numero") == numero) return ad;
		}
		return null;
	}

	private static JSONArray values(JSONArray list, String prefix) throws Exception {
		JSONArray values = new JSONArray();
		for (int i = 0; i < list.length(); i++) values.put(new JSONObject().put("Valeur", prefix + list.getString(i)));
		return values;
	}

	private synchronized String annonce(long numero) throws Exception {
		JSONObject ad = find(numero);
		if (ad == null || !ad.getBoolean("EnLigne")) return "{\"Numero\":0}";
		JSONObject detail = new JSONObject(ad.toString());
		for (String key : new String[] {"Client", "EnLigne", "PubDate", "CodeMarque", "CodeModele", "CodeEnergie",
				"CodeCarrosserie", "CodeCouleur", "CodeBoite", "Region"}) {
			detail.remove(key);
		}
		detail.put("Equipements", values(ad.getJSONArray("Equipements"), ""));
		detail.put("Garantie", values(ad.getJSONArray("Garantie"), ""));
		detail.put("Photos", values(ad.getJSONArray("Photos"), PHOTO_URL));
		detail.put("PhotosGD", values(ad.getJSONArray("Photos"), PHOTO_URL));
		return detail.toString();
	}

	private synchronized String actives(String list) throws Exception {
		JSONArray online = new JSONArray();
		for (String numero : list == null ? new String[0] : list.split(",")) {
			JSONObject ad = numero.trim().isEmpty() ? null : find(Long.parseLong(numero.trim()));
			if (ad != null && ad.getBoolean("EnLigne")) online.put(ad.getLong("Numero"));
		}
		return online.toString();
	}

	/**
	 * Only the address parameter is read. Any other query parameters, such as language or region,
	 * which Google's Geocoding API honours, are ignored here.
	 */
	private String geocode(String address) throws Exception {
		JSONArray results = new JSONArray();
		// The app URL-encodes the address once more, so '+' may stand for a space.
		String original = address == null ? "" : address.replace('+', ' ').trim();
		String wanted = plain(original);
		JSONArray towns = new JSONArray(read("towns.json"));
		// The loop stops at the first town in towns.json whose postcode or plain-text name appears
		// as a whole word in the address. So at most one result comes back, and only listed towns
		// can be found, unlike Google's Geocoding API, which resolves addresses anywhere and may
		// return several candidates.
		for (int i = 0; i < towns.length() && results.length() == 0; i++) {
			JSONObject town = towns.getJSONObject(i);
			String name = plain(town.getString("ville"));
			if (wanted.matches(".*\\b" + town.getString("cp") + "\\b.*") || wanted.matches(".*\\b" + name + "\\b.*")) {
				String street = original.contains(town.getString("cp")) ? original.substring(0, original.indexOf(town.getString("cp"))).trim() : "";
				String formatted = (street.isEmpty() ? "" : street + ", ") + town.getString("cp") + " " + town.getString("ville") + ", France";
				JSONObject location = new JSONObject().put("lat", town.getDouble("lat")).put("lng", town.getDouble("lng"));
				// Each result holds only formatted_address and geometry.location. The Geocoding
				// API's results also carry fields such as address_components, place_id and types.
				results.put(new JSONObject().put("formatted_address", formatted)
						.put("geometry", new JSONObject().put("location", location)));
			}
		}
		return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").toString();
	}

	private byte[] image(Map<String, String> query) throws Exception {
		String url = query.get("url");
		if (url == null || !url.startsWith(PHOTO_URL)) return null;
		File file = new File(new File(mData, "photos"), url.substring(PHOTO_URL.length()));
		if (!file.isFile()) return null;
		BufferedImage source = ImageIO.read(file);
		double w = source.getWidth(), h = source.getHeight(), scale = 1;
		if (query.containsKey("destWidth")) scale = Double.parseDouble(query.get("destWidth")) / w;
		else if (query.containsKey("destHeight")) scale = Double.parseDouble(query.get("destHeight")) / h;
		if (query.containsKey("maxWidth")) scale = Math.min(scale, Double.parseDouble(query.get("maxWidth")) / w);
		if (query.containsKey("maxHeight")) scale = Math.min(scale, Double.parseDouble(query.get("maxHeight")) / h);
		int width = Math.max(1, (int) Math.round(w * scale)), height = Math.max(1, (int) Math.round(h * scale));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return out.toByteArray();
	}
}
