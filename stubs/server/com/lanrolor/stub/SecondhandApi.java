// Stands in for the app's backend (NOT the real one): SecondhandInfo/ second-hand market endpoints.
package com.lanrolor.stub;

import static com.lanrolor.stub.Store.*;
import static com.lanrolor.stub.StubServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SecondhandApi {
	static void register() {
		route("SecondhandInfo/gettype.ashx", r -> {
			JSONArray a = new JSONArray();
			for (JSONArray t : rows(Store.get().secondTypes))
				a.put(obj("value", t.optString(0), "remark", t.optString(1)));
			return ok(a);
		});
		route("SecondhandInfo/getlist.ashx", r -> {
			String type = r.s("InfoType"), shop = r.s("shopType"), color = r.s("Commoditycolor");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : published(Store.get()))
				if ((PointApi.any(type) || type.equals(o.optString("infoType"))) && (PointApi.any(shop) || shop.equals(o.optString("shopType")))
						&& (PointApi.any(color) || color.equals(o.optString("Commoditycolor")))) l.add(o);
			switch (r.s("sort")) {
			case "1": l.sort(Comparator.comparing((JSONObject o) -> o.optString("time")).thenComparingInt(o -> o.optInt("id"))); break;
			case "3": l.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble("infoPrice"))); break;
			case "4": l.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble("infoPrice")).reversed()); break;
			default: // "" and 2: newest first, as published() gives them
			}
			return ok(items(Store.get(), page(l, r.page()), false));
		});
		route("SecondhandInfo/getdetail.ashx", r -> {
			Store s = Store.get();
			JSONObject o = byId(s.listings, r.need("id"));
			if (o == null) throw new Fail(3);
			JSONObject v = item(s, o, true);
			put(v, "infoqq", o.optString("infoqq"));
			put(v, "infotel", o.optString("infotel"));
			put(v, "infoaddress", o.optString("infoaddress"));
			return ok(new JSONArray().put(v));
		});
		route("SecondhandInfo/upload.ashx", r -> {
			List<String> paths = new ArrayList<>();
			for (Map.Entry<String, Part> f : r.files.entrySet())
				if (f.getKey().toLowerCase().startsWith("upload")) paths.add(Store.get().saveUpload(f.getValue()));
			return ok(String.join(",", paths));
		});
		route("SecondhandInfo/pushInfo.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needToken(r.need("usertoken"));
			String title = r.need("txttitle");
			double price;
			try {
				price = Double.parseDouble(r.need("txtprice"));
			} catch (NumberFormatException e) {
				throw new Fail(2);
			}
			// txtinfotype is "0" sale / "1" wanted; txtshoptype the category remark
			String infoType = r.s("txtinfotype"), shopType = r.s("txtshoptype");
			JSONArray imgs = new JSONArray();
			for (String p : r.s("img").split(","))
				if (!p.trim().isEmpty()) imgs.put(p.trim());
			s.listings.add(obj("id", s.nextId(), "uid", u.optInt("id"), "infoType", infoType.equals("1") ? 1 : 0, "infoTitle", title,
					"infoContent", r.s("txtdescription"), "infoPrice", price, "shopType", shopType,
					"Commoditycolor", r.s("txtcolor").isEmpty() ? "全新" : r.s("txtcolor"), "infoCity", r.s("txtcity"),
					"infoqq", r.s("txtinfoname"), "infotel", r.s("txttel"), "infoaddress", r.s("txtaddress"), "images", imgs,
					"verifyStatus", 1, "time", now("yyyy/MM/dd HH:mm:ss")));
			return ok();
		});
		route("SecondhandInfo/getUserSecondlist.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needToken(r.need("usertoken"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : s.listings)
				if (o.optInt("uid") == u.optInt("id")) l.add(0, o);
			return ok(items(s, page(l, r.page()), true));
		});
		route("SecondhandInfo/ClenceInfo.ashx", r -> {
			JSONObject o = byId(Store.get().listings, r.need("id"));
			if (o == null) throw new Fail(3);
			put(o, "verifyStatus", 2);
			return ok();
		});
		route("SecondhandInfo/Toprepot.ashx", r -> {
			String id = r.need("id"), tel = r.s("tel"), type = r.need("type");
			if (!tel.matches("\\d{11}") || byId(Store.get().listings, id) == null) throw new Fail(2);
			Store.get().reports.add(obj("id", id, "tel", tel, "type", type, "time", now("yyyy/MM/dd HH:mm:ss")));
			return ok();
		});
	}

	/** Published listings (verifyStatus 1), newest first. */
	static List<JSONObject> published(Store s) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : s.listings)
			if (o.optInt("verifyStatus") == 1) l.add(o);
		l.sort(Comparator.comparing((JSONObject o) -> o.optString("time")).thenComparingInt(o -> o.optInt("id")).reversed());
		return l;
	}

	static String typeName(Store s, String remark) {
		for (JSONArray t : rows(s.secondTypes))
			if (t.optString(1).equals(remark)) return t.optString(0);
		return null;
	}

	/** Second-hand list item; imagelist = [{oldpic: path}]. */
	static JSONObject item(Store s, JSONObject o, boolean withStatus) {
		JSONArray imgs = new JSONArray(), paths = o.optJSONArray("images");
		for (int i = 0; i < paths.length(); i++)
			imgs.put(obj("oldpic", paths.optString(i)));
		String type = typeName(s, o.optString("shopType"));
		JSONObject v = obj("id", o.optString("id"), "infoType", o.optInt("infoType"), "infoTitle", o.optString("infoTitle"),
				"infoContent", o.optString("infoContent"), "infoPrice", o.optDouble("infoPrice"), "shopTypevalue", type == null ? "其他" : type,
				"Commoditycolor", o.optString("Commoditycolor"), "infoCity", o.optString("infoCity"), "imagelist", imgs,
				"inserttime", o.optString("time"));
		if (withStatus) put(v, "verifyStatus", o.optInt("verifyStatus"));
		return v;
	}

	static JSONArray items(Store s, List<JSONObject> l, boolean withStatus) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(item(s, o, withStatus));
		return a;
	}
}
