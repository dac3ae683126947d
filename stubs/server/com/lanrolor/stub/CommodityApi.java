// Stands in for the app's backend (NOT the real one): commodity/ endpoints - catalogue, cart, orders, coupons.
package com.lanrolor.stub;

import static com.lanrolor.stub.Store.*;
import static com.lanrolor.stub.StubServer.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommodityApi {
	static void register() {
		route("commodity/getlist.ashx", CommodityApi::getList);
		route("commodity/search.ashx", r -> {
			Store s = Store.get();
			String key = r.s("key");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : s.commodities)
				if (c.optString("name").contains(key) || c.optString("shopName").contains(key)) l.add(c);
			return ok(citems(s, page(l, r.page())));
		});
		route("commodity/GetAttrList.ashx", r -> {
			Store s = Store.get();
			int type = r.i("type", 0);
			JSONObject cat = byId(list(s.categories), String.valueOf(type));
			JSONArray groups = new JSONArray(), skus = new JSONArray();
			if (cat != null) {
				for (int i = 0; i < cat.optJSONArray("attrs").length(); i++)
					groups.put(attrGroup(s, cat.optJSONArray("attrs").optInt(i), null));
				for (JSONObject c : s.commodities)
					if (c.optInt("type") == type) for (JSONArray k : rows(c.optJSONArray("skus")))
						skus.put(obj("saleAttr", k.optString(0)));
			}
			JSONObject o = ok(groups);
			put(o, "skuJson", skus);
			return o;
		});
		route("commodity/GetBaseCountryAddress.ashx", r -> {
			JSONArray a = new JSONArray();
			for (JSONArray p : rows(Store.get().places))
				a.put(place(Store.get(), p));
			return a;
		});
		route("commodity/getdetail.ashx", CommodityApi::detail);
		route("commodity/addcart.ashx", CommodityApi::addCart);
		route("commodity/getcartlist.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("c_id"));
			JSONArray a = new JSONArray();
			for (JSONObject row : s.carts) {
				if (row.optInt("uid") != u.optInt("id")) continue;
				JSONObject c = commodity(s, row.optString("cid"));
				double price = sku(s, c, row.optString("saleattr")).optDouble("shopPrice") + ship(c, row.optString("city")).optDouble(1);
				a.put(obj("id", row.optString("id"), "icon", icon(c), "name", c.optString("name"), "shopName", c.optString("shopName"),
						"model", row.optString("model"), "city", row.optString("city"), "price", round2(price), "count", row.optInt("count"),
						"Shopid", c.optString("id"), "saleattr", row.optString("saleattr")));
			}
			return ok(a);
		});
		route("commodity/getbuyinfo.ashx", r -> {
			Store s = Store.get();
			JSONObject c = commodity(s, r.need("id"));
			if (c == null) throw new Fail(3);
			JSONObject u = s.user(r.s("c_id"));
			JSONArray prom = new JSONArray(), coupons = new JSONArray();
			for (JSONArray k : rows(c.optJSONArray("skus")))
				for (JSONArray t : tiers(c))
					prom.put(obj("num", t.optInt(0), "price", t.optDouble(1), "st_saleattr", k.optString(0)));
			for (JSONObject cp : s.coupons)
				if (u != null && cp.optInt("uid") == u.optInt("id") && couponStatus(cp) == 0
						&& (cp.optInt("cat") == 0 || cp.optInt("cat") == c.optInt("type"))) coupons.put(coupon(s, cp));
			JSONObject o = ok(obj("comm", obj("icon", icon(c), "prom", prom), "max", s.settings.optInt("max"),
					"ratio", s.settings.optInt("ratio"), "addr", addressView(u == null ? null : s.defaultAddress(u))));
			put(o, "list", coupons);
			return o;
		});
		route("commodity/getcartbuyinfo.ashx", CommodityApi::cartBuyInfo);
		route("commodity/TakeOrder.ashx", CommodityApi::takeOrder);
		route("commodity/getorderlist.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("c_id"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : s.orders)
				if (o.optInt("uid") == u.optInt("id") && (r.s("status").isEmpty() || r.s("status").equals(o.optString("status"))))
					l.add(0, orderView(o));
			return ok(arr(page(l, r.page())));
		});
		route("commodity/cancel.ashx", r -> {
			JSONObject o = order(r, 0, -1);
			JSONObject u = Store.get().user(o.optString("uid"));
			put(u, "point", u.optInt("point") + o.optInt("pt"));
			JSONObject cp = byId(Store.get().coupons, o.optString("couponid"));
			if (cp != null) put(cp, "used", false);
			return ok();
		});
		route("commodity/payoffline.ashx", r -> {
			order(r, 0, 2);
			return ok();
		});
		route("commodity/confirm.ashx", r -> {
			order(r, 4, 5);
			return ok();
		});
		route("commodity/getcouponlist.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("c_id"));
			int status = r.i("status", 0);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject cp : s.coupons)
				if (cp.optInt("uid") == u.optInt("id") && couponStatus(cp) == status) l.add(coupon(s, cp));
			return ok(arr(page(l, r.page())));
		});
	}

	// ---- catalogue ----

	static Object getList(Req r) {
		Store s = Store.get();
		int type = r.i("type", 0);
		Set<Integer> atts = new HashSet<>();
		for (String a : r.s("atts").split("v"))
			if (a.trim().matches("\\d+")) atts.add(Integer.parseInt(a.trim()));
		Set<String> from = placeNames(s, r.i("model", 0));
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : s.commodities) {
			if (type > 0 && c.optInt("type") != type) continue;
			boolean skuOk = atts.isEmpty(), shipOk = from == null;
			for (JSONArray k : rows(c.optJSONArray("skus")))
				skuOk |= itemIds(k.optString(0)).containsAll(atts);
			for (JSONArray sh : rows(c.optJSONArray("ship")))
				shipOk |= from != null && from.contains(sh.optString(0));
			if (skuOk && shipOk) l.add(c);
		}
		String sort = r.s("sort");
		if (sort.equals("1") || sort.equals("2")) l.sort(Comparator.comparingDouble(CommodityApi::lowPrice));
		if (sort.equals("3") || sort.equals("4")) l.sort(Comparator.comparingInt(c -> c.optInt("sales")));
		if (sort.equals("2") || sort.equals("4")) Collections.reverse(l);
		return ok(citems(s, page(l, r.page())));
	}

	static Object detail(Req r) {
		Store s = Store.get();
		JSONObject c = commodity(s, r.need("id"));
		if (c == null) throw new Fail(3);
		int id = c.optInt("id");
		Set<Integer> used = new HashSet<>();
		JSONArray groups = new JSONArray(), skus = new JSONArray(), addrs = new JSONArray();
		List<JSONArray> skuRows = rows(c.optJSONArray("skus"));
		for (int i = 0; i < skuRows.size(); i++) {
			JSONObject k = sku(s, c, skuRows.get(i).optString(0));
			used.addAll(itemIds(k.optString("saleAttr")));
			skus.put(k);
			List<JSONArray> ships = rows(c.optJSONArray("ship"));
			for (int j = 0; j < ships.size(); j++)
				addrs.put(obj("id", k.optInt("id") * 10 + j + 1, "skuId", k.optInt("id"), "dispatchingaddress", ships.get(j).optString(0),
						"dispatchingPrice", ships.get(j).optDouble(1), "minnumber", ships.get(j).optString(2)));
		}
		JSONArray cat = byId(list(s.categories), c.optString("type")).optJSONArray("attrs");
		for (int i = 0; i < cat.length(); i++)
			groups.put(attrGroup(s, cat.optInt(i), used));
		return ok(obj("id", id, "name", c.optString("name"), "shopName", c.optString("shopName"), "title", c.optString("title"),
				"shopmark", c.optString("shopmark"), "min", min(c), "pack", c.optString("package"), "madeIn", c.optString("madeIn"),
				"prom", c.optString("prom"), "s_price", c.optString("s_price"), "price", money(lowPrice(c)), "unit", c.optString("unit"),
				"sales", c.optInt("sales"), "status", status(c),
				"img", arr(List.of("img/c" + id + "_1.jpg", "img/c" + id + "_2.jpg")),
				"detail", arr(List.of("img/c" + id + "_d1.jpg", "img/c" + id + "_d2.jpg")),
				"AttrName", groups, "ShopSku", skus, "CountryAddress", addrs));
	}

	/** Attribute group {id, name, items:[{id, name}]}, items limited to {@code only} when given. */
	static JSONObject attrGroup(Store s, int id, Set<Integer> only) {
		JSONObject g = byId(list(s.attrs), String.valueOf(id));
		JSONArray items = new JSONArray();
		for (JSONArray it : rows(g.optJSONArray("items")))
			if (only == null || only.contains(it.optInt(0))) items.put(obj("id", it.optInt(0), "name", it.optString(1)));
		return obj("id", id, "name", g.optString("name"), "items", items);
	}

	/** Ship-from place with its sub-places nested in child. */
	static JSONObject place(Store s, JSONArray p) {
		JSONArray child = new JSONArray();
		for (JSONArray q : rows(s.places))
			if (q.optInt(1) == p.optInt(0)) child.put(place(s, q));
		return obj("id", p.optInt(0), "fid", p.optInt(1), "dispatchingaddress", p.optString(2), "child", child);
	}

	/** Names of the place and all its sub-places; null (= any) for ids <= 0. */
	static Set<String> placeNames(Store s, int id) {
		if (id <= 0) return null;
		Set<Integer> ids = new HashSet<>(List.of(id));
		Set<String> names = new HashSet<>();
		for (int n = -1; n != ids.size() + names.size();) {
			n = ids.size() + names.size();
			for (JSONArray p : rows(s.places))
				if (ids.contains(p.optInt(0)) || ids.contains(p.optInt(1))) {
					ids.add(p.optInt(0));
					names.add(p.optString(2));
				}
		}
		return names;
	}

	static JSONObject commodity(Store s, String id) {
		return byId(s.commodities, id);
	}

	static String icon(JSONObject c) {
		return "img/c" + c.optInt("id") + ".png";
	}

	/** ShopSku object for the sale-attr string; null when the commodity has no such SKU. */
	static JSONObject sku(Store s, JSONObject c, String saleAttr) {
		List<JSONArray> l = rows(c.optJSONArray("skus"));
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).optString(0).equals(saleAttr))
				return obj("id", c.optInt("id") * 100 + i + 1, "saleAttr", saleAttr, "shopPrice", l.get(i).optDouble(1),
						"shopNumber", l.get(i).optInt(2), "shopid", c.optInt("id"), "by1", by1(s, saleAttr));
		return null;
	}

	/** Ship-from row [place, fee, min count] for the place name; null when the commodity has none. */
	static JSONArray ship(JSONObject c, String place) {
		for (JSONArray sh : rows(c.optJSONArray("ship")))
			if (sh.optString(0).equals(place)) return sh;
		return null;
	}

	/** Stepped prices [[min count, discount]], biggest count first (the app takes the first that applies). */
	static List<JSONArray> tiers(JSONObject c) {
		List<JSONArray> l = rows(c.optJSONArray("tiers"));
		l.sort(Comparator.comparingInt((JSONArray t) -> t.optInt(0)).reversed());
		return l;
	}

	static int min(JSONObject c) {
		int m = Integer.MAX_VALUE;
		for (JSONArray sh : rows(c.optJSONArray("ship")))
			m = Math.min(m, sh.optInt(2));
		return m == Integer.MAX_VALUE ? 1 : m;
	}

	static double lowPrice(JSONObject c) {
		double m = Double.MAX_VALUE;
		for (JSONArray k : rows(c.optJSONArray("skus")))
			m = Math.min(m, k.optDouble(1));
		return m;
	}

	/** 2 = sold out (no stock in any SKU), else 1. */
	static int status(JSONObject c) {
		for (JSONArray k : rows(c.optJSONArray("skus")))
			if (k.optInt(2) > 0) return 1;
		return 2;
	}

	static Set<Integer> itemIds(String saleAttr) {
		Set<Integer> ids = new HashSet<>();
		for (String a : saleAttr.split(","))
			if (a.trim().matches("\\d+")) ids.add(Integer.parseInt(a.trim()));
		return ids;
	}

	/** Readable attributes, e.g. "规格:小号 颜色:白色". */
	static String by1(Store s, String saleAttr) {
		StringBuilder b = new StringBuilder();
		for (JSONObject a : list(shopattr(s, saleAttr)))
			b.append(b.length() == 0 ? "" : " ").append(a.optString("attrSizeName")).append(':').append(a.optString("attrvalueName"));
		return b.toString();
	}

	static JSONArray shopattr(Store s, String saleAttr) {
		JSONArray a = new JSONArray();
		for (String id : saleAttr.split(",")) {
			String[] n = id.trim().matches("\\d+") ? s.items.get(Integer.parseInt(id.trim())) : null;
			if (n != null) a.put(obj("attrSizeName", n[0], "attrvalueName", n[1]));
		}
		return a;
	}

	/** Commodity list item of the list adapters. */
	static JSONObject citem(Store s, JSONObject c) {
		return obj("Shopid", c.optString("id"), "icon", icon(c), "name", c.optString("name"), "shopName", c.optString("shopName"),
				"title", c.optString("title"), "price", money(lowPrice(c)), "unit", c.optString("unit"), "s_price", c.optString("s_price"),
				"shopattr", shopattr(s, rows(c.optJSONArray("skus")).get(0).optString(0)), "status", status(c),
				"package", c.optString("package"), "sales", c.optInt("sales"));
	}

	static JSONArray citems(Store s, List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject c : l)
			a.put(citem(s, c));
		return a;
	}

	// ---- cart and orders ----

	static Object addCart(Req r) {
		Store s = Store.get();
		JSONObject u = s.needUser(r.need("c_id"));
		JSONObject c = commodity(s, r.need("id"));
		String saleAttr = r.need("saleattr"), city = r.need("city");
		int count = r.needInt("count");
		if (c == null || sku(s, c, saleAttr) == null || ship(c, city) == null || count < 1) throw new Fail(2);
		for (JSONObject row : s.carts)
			if (row.optInt("uid") == u.optInt("id") && row.optInt("cid") == c.optInt("id") && row.optString("saleattr").equals(saleAttr)
					&& row.optString("city").equals(city)) {
				put(row, "count", row.optInt("count") + count);
				return ok();
			}
		String model = r.s("model").isEmpty() ? by1(s, saleAttr) : r.s("model");
		s.carts.add(obj("id", s.nextId(), "uid", u.optInt("id"), "cid", c.optInt("id"), "saleattr", saleAttr, "city", city,
				"model", model, "count", count));
		return ok();
	}

	static Object cartBuyInfo(Req r) {
		Store s = Store.get();
		JSONObject u = s.needUser(r.need("c_id"));
		JSONArray comm = new JSONArray();
		for (String id : r.need("ids").split(",")) {
			JSONObject row = byId(s.carts, id.trim());
			if (row == null || row.optInt("uid") != u.optInt("id")) throw new Fail(2);
			JSONObject c = commodity(s, row.optString("cid"));
			double price = sku(s, c, row.optString("saleattr")).optDouble("shopPrice");
			JSONArray sh = ship(c, row.optString("city")), prom = new JSONArray(), addJson = new JSONArray();
			for (JSONArray t : tiers(c))
				prom.put(obj("num", t.optInt(0), "price", t.optDouble(1)));
			for (JSONArray a : rows(c.optJSONArray("ship")))
				addJson.put(obj("dispatchingaddress", a.optString(0), "dispatchingPrice", money(a.optDouble(1)), "minnumber", a.optString(2)));
			comm.put(obj("id", c.optInt("id"), "cartid", row.optString("id"), "name", c.optString("name"), "shopName", c.optString("shopName"),
					"icon", icon(c), "model", row.optString("model"), "city", row.optString("city"), "min", sh.optInt(2),
					"price", round2(price + sh.optDouble(1)), "shopprice", price, "fhprice", sh.optDouble(1),
					"saleattr", row.optString("saleattr"), "prom", prom, "addJson", addJson, "count", row.optInt("count")));
		}
		return ok(obj("comm", comm, "max", s.settings.optInt("max"), "ratio", s.settings.optInt("ratio"),
				"addr", addressView(s.defaultAddress(u))));
	}

	/** Upper-case MD5 of "k=v&" over all fields but sign plus partner, keys sorted, then the app key (Rsing.GetSing). */
	static String sign(Map<String, String> fields) throws Exception {
		TreeMap<String, String> m = new TreeMap<>(fields);
		m.remove("sign");
		m.put("partner", "YOUR_PARTNER_ID");
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet())
			b.append(e.getKey()).append('=').append(e.getValue()).append('&');
		b.append("YOUR_APP_KEY");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8));
		return String.format("%032X", new BigInteger(1, md5));
	}

	static Object takeOrder(Req r) throws Exception {
		Store s = Store.get();
		if (!r.need("sign").equals(sign(r.p))) throw new Fail(2);
		JSONObject u = s.needUser(r.need("c_id"));
		JSONObject addr = byId(s.addressesOf(u), r.need("ca_id"));
		JSONArray rows;
		try {
			rows = new JSONArray(r.need("commodity"));
		} catch (JSONException e) {
			throw new Fail(2);
		}
		int pt = r.i("pt", 0), percent = r.i("percent", 0);
		double couponPrice = r.d("couponPrice", 0), sum = 0;
		JSONObject coupon = r.i("mycouponid", 0) == 0 ? null : byId(s.coupons, r.s("mycouponid"));
		if (addr == null || rows.length() == 0 || pt < 0 || percent < 0 || percent > 100) throw new Fail(2);
		if (r.i("mycouponid", 0) != 0 && (coupon == null || coupon.optInt("uid") != u.optInt("id") || couponStatus(coupon) != 0))
			throw new Fail(2);
		for (JSONObject row : list(rows)) {
			JSONObject c = row == null ? null : commodity(s, row.optString("id"));
			JSONArray sh = c == null ? null : ship(c, row.optString("fhAddresString"));
			if (sh == null || sku(s, c, row.optString("skuSaleAttr")) == null || row.optInt("count") < Math.max(1, sh.optInt(2)))
				throw new Fail(2);
			sum += row.optDouble("price") * row.optInt("count");
		}
		if (pt > u.optInt("point")) throw new Fail(3);
		put(u, "point", u.optInt("point") - pt);
		if (coupon != null) put(coupon, "used", true);
		String number = now("yyyyMMddHHmmss") + s.nextId();
		int ptLeft = pt;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i), c = commodity(s, row.optString("id"));
			int count = row.optInt("count");
			double total = round2(row.optDouble("price") * count), cp = i == 0 ? couponPrice : 0;
			int rowPt = i == rows.length() - 1 ? ptLeft : (int) Math.round(sum == 0 ? 0 : pt * total / sum);
			ptLeft -= rowPt;
			s.orders.add(obj("id", s.nextId(), "uid", u.optInt("id"), "number", number, "cid", c.optInt("id"), "icon", icon(c),
					"name", c.optString("name") + c.optString("shopName"), "saleattr", row.optString("skuSaleAttr"),
					"price", row.optDouble("price"), "shopprice", row.optDouble("shopprice"), "fhprice", row.optDouble("fhprice"),
					"count", count, "total", total, "pay", Math.max(0, round2(total - total * percent / 100 - cp)), "pt", rowPt,
					"percent", percent, "couponid", i == 0 && coupon != null ? coupon.optInt("id") : 0, "couponprice", cp,
					"shopremarkstring", row.optString("shopRemarkString"), "city", row.optString("fhAddresString"),
					"addr", addr.optString("addr"), "username", addr.optString("name"), "tel", addr.optString("tel"),
					"status", 0, "company", "", "s_number", "", "time", "", "created", now("yyyy-MM-dd HH:mm:ss")));
			put(c, "sales", c.optInt("sales") + count);
			for (JSONObject cart : new ArrayList<>(s.carts))
				if (cart.optInt("uid") == u.optInt("id") && cart.optInt("cid") == c.optInt("id")
						&& cart.optString("saleattr").equals(row.optString("skuSaleAttr"))) s.carts.remove(cart);
		}
		return ok(obj("numbers", number));
	}

	static JSONObject orderView(JSONObject o) {
		return obj("id", o.optString("id"), "icon", o.optString("icon"), "name", o.optString("name"), "price", money(o.optDouble("price")),
				"number", o.optString("number"), "status", o.optInt("status"), "pay", money(o.optDouble("pay")), "addr", o.optString("addr"),
				"count", o.optInt("count"), "total", money(o.optDouble("total")), "username", o.optString("username"),
				"tel", o.optString("tel"), "shopremarkstring", o.optString("shopremarkstring"), "pt", o.optString("pt"),
				"couponprice", money(o.optDouble("couponprice")), "company", o.optString("company"), "s_number", o.optString("s_number"),
				"time", o.optString("time"), "city", o.optString("city"), "created", o.optString("created"));
	}

	/** Moves the order named by field id from status {@code from} to {@code to}; Code 3 for other states or ids. */
	static JSONObject order(Req r, int from, int to) {
		JSONObject o = byId(Store.get().orders, r.need("id"));
		if (o == null || o.optInt("status") != from) throw new Fail(3);
		put(o, "status", to);
		return o;
	}

	// ---- coupons ----

	/** Days from today to the end date (<= 0: expired). */
	static int couponDay(JSONObject cp) {
		return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(cp.optString("endTime")));
	}

	/** 0 usable, 1 used, 2 expired. */
	static int couponStatus(JSONObject cp) {
		return cp.optBoolean("used") ? 1 : couponDay(cp) <= 0 ? 2 : 0;
	}

	static JSONObject coupon(Store s, JSONObject cp) {
		JSONObject cat = byId(list(s.categories), cp.optString("cat"));
		String url = "img/coupon" + cp.optInt("id") + ".png";
		return obj("id", cp.optInt("id"), "couponUrl", url, "CouponUrl", url, "couponName", cp.optString("name"),
				"beginTime", cp.optString("beginTime"), "endTime", cp.optString("endTime"), "ShopType", cat == null ? "全部" : cat.optString("name"),
				"couponPrice", cp.optDouble("price"), "couponType", cp.optInt("type"), "shopPrice", cp.optDouble("shopPrice"),
				"couponDay", couponDay(cp), "status", couponStatus(cp));
	}
}
