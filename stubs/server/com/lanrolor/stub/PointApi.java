// Stands in for the app's backend (NOT the real one): pt/ point-mall endpoints and singform/ daily sign-in.
package com.lanrolor.stub;

import static com.lanrolor.stub.Store.*;
import static com.lanrolor.stub.StubServer.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PointApi {
	static void register() {
		route("pt/getlist.ashx", r -> {
			Store s = Store.get();
			String type = r.s("shoptype"), by = r.s("bymethod");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : s.pointItems)
				if ((any(type) || type.equals("0") || type.equals(p.optString("type"))) && (any(by) || by.equals(p.optString("bymethod"))))
					l.add(p);
			switch (r.s("sort")) {
			case "1": l.sort(Comparator.comparing((JSONObject p) -> p.optString("time"))); break;
			case "2": l.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("point")).reversed()); break;
			case "3": l.sort(Comparator.comparingInt((JSONObject p) -> p.optInt("point"))); break;
			case "4": l.sort(Comparator.comparingDouble((JSONObject p) -> p.optDouble("byprice"))
					.thenComparingInt(p -> p.optInt("bypoint")).reversed()); break;
			case "5": l.sort(Comparator.comparingDouble((JSONObject p) -> p.optDouble("byprice")).reversed()); break;
			default:
			}
			return ok(items(page(l, r.page())));
		});
		route("pt/getdetail.ashx", r -> {
			JSONObject p = byId(Store.get().pointItems, r.need("id"));
			if (p == null) throw new Fail(3);
			JSONObject o = item(p);
			put(o, "img", arr(List.of("img/p" + p.optInt("id") + "_1.jpg", "img/p" + p.optInt("id") + "_2.jpg")));
			put(o, "detail", arr(List.of("img/p" + p.optInt("id") + "_d1.jpg")));
			return ok(o);
		});
		route("pt/getbuyinfo.ashx", r -> {
			Store s = Store.get();
			JSONObject p = byId(s.pointItems, r.need("id")), u = s.user(r.s("c_id"));
			if (p == null) throw new Fail(3);
			JSONObject comm = obj("icon", icon(p), "name", p.optString("name"), "point", p.optString("point"), "bypoint", p.optString("bypoint"),
					"marketplace", p.optDouble("marketplace"), "byprice", p.optDouble("byprice"), "bymethod", p.optInt("bymethod"));
			return ok(obj("comm", comm, "addr", addressView(u == null ? null : s.defaultAddress(u))));
		});
		route("pt/buy.ashx", r -> {
			Store s = Store.get();
			JSONObject p = byId(s.pointItems, r.need("pc_id")), u = s.needUser(r.need("c_id"));
			JSONObject addr = byId(s.addressesOf(u), r.need("ca_id"));
			int count = r.needInt("count"), by = r.needInt("bymethod");
			if (p == null || addr == null || count < 1 || (by != 0 && by != 1) || (p.optInt("bymethod") != 2 && p.optInt("bymethod") != by))
				throw new Fail(2);
			int need = count * p.optInt(by == 0 ? "point" : "bypoint");
			if (p.optInt("status") == 2 || need > u.optInt("point")) throw new Fail(3);
			put(u, "point", u.optInt("point") - need);
			String number = now("yyyyMMddHHmmss") + s.nextId();
			s.pointOrders.add(obj("id", s.nextId(), "uid", u.optInt("id"), "pid", p.optInt("id"), "icon", icon(p), "name", p.optString("name"),
					"number", number, "pbyprice", money(by == 0 ? 0 : p.optDouble("byprice")), "addr", addr.optString("addr"), "count", count,
					"username", addr.optString("name"), "tel", addr.optString("tel"), "status", by == 0 ? 1 : 0, "bymethod", by,
					"point", p.optInt("point"), "bypoint", p.optInt("bypoint"), "pt", need,
					"byprice", by == 0 ? 0 : round2(count * p.optDouble("byprice"))));
			return ok(number);
		});
		route("pt/getorderlist.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("c_id"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : s.pointOrders)
				if (o.optInt("uid") == u.optInt("id")) {
					JSONObject v = new JSONObject(o.toString());
					v.remove("uid");
					v.remove("pid");
					put(v, "id", o.optString("id"));
					l.add(0, v);
				}
			return ok(arr(page(l, r.page())));
		});
		route("pt/cancel.ashx", r -> {
			JSONObject o = order(r, 0, -1);
			JSONObject u = Store.get().user(o.optString("uid"));
			put(u, "point", u.optInt("point") + o.optInt("pt"));
			return ok();
		});
		route("pt/confirm.ashx", r -> {
			order(r, 2, 3);
			return ok();
		});
		route("pt/payoffline.ashx", r -> {
			order(r, 0, 4);
			return ok();
		});

		route("singform/getsingday.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needToken(r.need("token"));
			String month = LocalDate.now().toString().substring(0, 8);
			JSONArray signs = u.optJSONArray("signs"), days = new JSONArray();
			for (int i = 0; i < signs.length(); i++)
				if (signs.optString(i).startsWith(month)) days.put(obj("singday", Integer.parseInt(signs.optString(i).substring(8))));
			JSONObject o = ok(days);
			put(o, "pointlist", items(s.pointItems));
			put(o, "point", u.optInt("point"));
			return o;
		});
		route("singform/pushsing.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needToken(r.need("token"));
			JSONArray signs = u.optJSONArray("signs");
			LocalDate today = LocalDate.now();
			if (signed(signs, today)) throw new Fail(3);
			boolean streak = signed(signs, today.minusDays(1)) && signed(signs, today.minusDays(2));
			int points = s.settings.optInt(streak ? "signStreakPoint" : "signPoint");
			signs.put(today.toString());
			put(u, "point", u.optInt("point") + points);
			put(u, "signPoints", u.optInt("signPoints") + points);
			return ok(points);
		});
	}

	/** Unset filter: "" or the literal "null" the app sends for unset tags. */
	static boolean any(String v) {
		return v.isEmpty() || v.equals("null");
	}

	static boolean signed(JSONArray signs, LocalDate day) {
		for (int i = 0; i < signs.length(); i++)
			if (signs.optString(i).equals(day.toString())) return true;
		return false;
	}

	static String icon(JSONObject p) {
		return "img/p" + p.optInt("id") + ".png";
	}

	/** Point-mall list item. */
	static JSONObject item(JSONObject p) {
		return obj("id", p.optString("id"), "icon", icon(p), "name", p.optString("name"), "marketplace", p.optDouble("marketplace"),
				"bymethod", p.optInt("bymethod"), "point", p.optInt("point"), "byprice", p.optDouble("byprice"),
				"bypoint", p.optInt("bypoint"), "status", p.optInt("status"), "type", p.optInt("type"));
	}

	static JSONArray items(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject p : l)
			a.put(item(p));
		return a;
	}

	/** Moves the point order named by field id from status {@code from} to {@code to}; Code 3 otherwise. */
	static JSONObject order(Req r, int from, int to) {
		JSONObject o = byId(Store.get().pointOrders, r.need("id"));
		if (o == null || o.optInt("status") != from) throw new Fail(3);
		put(o, "status", to);
		return o;
	}
}
