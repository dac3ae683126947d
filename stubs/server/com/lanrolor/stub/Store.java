// Stands in for the app's backend (NOT the real one): the stub server's in-memory state, seeded from
// stubs/server/data.json, plus small JSON, paging, money and date helpers shared by the API classes.
package com.lanrolor.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** Seed file, relative to the working directory (the project root). */
	public static String dataFile = "stubs/server/data.json";
	static final int PAGE = 10;
	static Store S;

	JSONObject settings, home;
	JSONArray places, attrs, categories, ads, news, secondTypes;
	final List<JSONObject> commodities = new ArrayList<>(), pointItems = new ArrayList<>(), users = new ArrayList<>(),
			addresses = new ArrayList<>(), coupons = new ArrayList<>(), carts = new ArrayList<>(), orders = new ArrayList<>(),
			pointOrders = new ArrayList<>(), listings = new ArrayList<>(), reports = new ArrayList<>(),
			reservations = new ArrayList<>();
	final Map<String, String> captchas = new HashMap<>();
	/** Endpoints asked over plain http (not https), lower case. */
	final Set<String> clearPaths = new HashSet<>();
	/** Uploaded files by lower-case path ("upload/1001.jpg"), served back on GET. */
	final Map<String, byte[]> uploads = new HashMap<>();
	/** Attribute item id -> {group name, item name}. */
	final Map<Integer, String[]> items = new HashMap<>();
	private int seq = 1000;

	static Store get() {
		synchronized (StubServer.LOCK) {
			if (S == null) S = load();
			return S;
		}
	}

	static Store load() {
		try {
			JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
			Store s = new Store();
			s.settings = d.getJSONObject("settings");
			s.home = d.getJSONObject("home");
			s.places = d.getJSONArray("places");
			s.attrs = d.getJSONArray("attrs");
			s.categories = d.getJSONArray("categories");
			s.ads = d.getJSONArray("ads");
			s.news = d.getJSONArray("news");
			s.secondTypes = d.getJSONArray("secondTypes");
			for (JSONObject a : list(s.attrs)) {
				JSONArray its = a.getJSONArray("items");
				for (int i = 0; i < its.length(); i++)
					s.items.put(its.getJSONArray(i).getInt(0), new String[] { a.getString("name"), its.getJSONArray(i).getString(1) });
			}
			s.commodities.addAll(list(d.getJSONArray("commodities")));
			s.pointItems.addAll(list(d.getJSONArray("pointItems")));
			s.listings.addAll(list(d.getJSONArray("secondhand")));
			LocalDate today = LocalDate.now();
			for (JSONObject u : list(d.getJSONArray("users"))) {
				for (JSONObject a : list((JSONArray) u.remove("addresses"))) {
					a.put("uid", u.getInt("id"));
					s.addresses.add(a);
				}
				for (JSONObject c : list((JSONArray) u.remove("coupons"))) {
					c.put("uid", u.getInt("id"));
					c.put("beginTime", today.plusDays(c.getInt("begin")).toString());
					c.put("endTime", today.plusDays(c.getInt("end")).toString());
					s.coupons.add(c);
				}
				u.put("signs", new JSONArray());
				u.put("signPoints", 0);
				s.users.add(u);
			}
			return s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load " + Paths.get(dataFile).toAbsolutePath(), e);
		}
	}

	int nextId() {
		return ++seq;
	}

	/** Keeps an uploaded file; returns the path it is served back under, e.g. "upload/1001.jpg". */
	String saveUpload(StubServer.Part f) {
		String ext = f.filename != null && f.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		String path = "upload/" + nextId() + ext;
		uploads.put(path, f.data);
		return path;
	}

	// ---- lookups ----

	JSONObject user(String id) {
		return byId(users, id);
	}

	/** The user with this id; Code 2 when there is none. */
	JSONObject needUser(String id) {
		JSONObject u = user(id);
		if (u == null) throw new StubServer.Fail(2);
		return u;
	}

	JSONObject userByTel(String tel) {
		for (JSONObject u : users)
			if (u.optString("tel").equals(tel)) return u;
		return null;
	}

	/** The user holding this token; Code 2 when there is none. */
	JSONObject needToken(String token) {
		for (JSONObject u : users)
			if (!token.isEmpty() && u.optString("token").equals(token)) return u;
		throw new StubServer.Fail(2);
	}

	List<JSONObject> addressesOf(JSONObject user) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : addresses)
			if (a.optInt("uid") == user.optInt("id")) l.add(a);
		return l;
	}

	JSONObject defaultAddress(JSONObject user) {
		for (JSONObject a : addressesOf(user))
			if (a.optInt("default") == 1) return a;
		return null;
	}

	/** Address object of the buy screens and the address list; {id:""...} when there is none. */
	static JSONObject addressView(JSONObject a) {
		if (a == null) return obj("id", "", "name", "", "tel", "", "addr", "", "code", "", "default", "0");
		return obj("id", a.optString("id"), "name", a.optString("name"), "tel", a.optString("tel"), "addr", a.optString("addr"),
				"code", a.optString("code"), "default", a.optInt("default") == 1 ? "1" : "0");
	}

	static JSONObject byId(List<JSONObject> l, String id) {
		for (JSONObject o : l)
			if (o.optString("id").equals(id)) return o;
		return null;
	}

	// ---- helpers ----

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			put(o, (String) kv[i], kv[i + 1]);
		return o;
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	/** Elements of an array of arrays (compact rows of the data file). */
	static List<JSONArray> rows(JSONArray a) {
		List<JSONArray> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONArray(i));
		return l;
	}

	static JSONArray arr(Collection<?> c) {
		return new JSONArray(c);
	}

	/** Page n (0-based) of 10. */
	static <T> List<T> page(List<T> l, int n) {
		int from = Math.min(l.size(), n * PAGE);
		return new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
	}

	static double round2(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Money as text: "25", "25.5", "0.05". */
	static String money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** A solid-colour PNG, the colour taken from the path's hash. */
	static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
