// Stands in for the app's backend (NOT the real one): home page, version check, messages, ad reservations.
package com.lanrolor.stub;

import static com.lanrolor.stub.Store.*;
import static com.lanrolor.stub.StubServer.*;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {
	static void register() {
		route("gethomepagedata.ashx", r -> {
			Store s = Store.get();
			JSONArray pro = new JSONArray(), point = new JSONArray(), hot = new JSONArray();
			for (JSONObject c : pick(s.commodities, s.home.optJSONArray("pro")))
				pro.put(obj("icon", CommodityApi.icon(c), "Shopid", c.optString("id"),
						"shopattr", CommodityApi.shopattr(s, rows(c.optJSONArray("skus")).get(0).optString(0))));
			for (JSONObject c : pick(s.commodities, s.home.optJSONArray("hot")))
				hot.put(CommodityApi.citem(s, c));
			for (JSONObject p : pick(s.pointItems, s.home.optJSONArray("point")))
				point.put(obj("img", PointApi.icon(p), "id", p.optString("id")));
			List<JSONObject> second = SecondhandApi.published(s);
			second = second.subList(0, Math.min(second.size(), s.home.optInt("secondhand")));
			return ok(obj("ad", s.ads, "pro", pro, "point", point, "hot", hot, "secondhandinfo", SecondhandApi.items(s, second, false)));
		});
		route("getversion.ashx", r -> r.needInt("code") >= versionCode ? ok() : ok(versionName));
		route("pt/getinfolist.ashx", r -> {
			List<JSONObject> l = list(Store.get().news);
			l.sort(Comparator.comparing((JSONObject n) -> n.optString("inserttime")).reversed());
			return ok(arr(page(l, r.page())));
		});
		route("ad/reserve.ashx", r -> {
			JSONObject o = obj("id", r.s("id"), "name", r.need("name"), "tel", r.need("tel"), "time", now("yyyy/MM/dd HH:mm:ss"));
			Store.get().reservations.add(o);
			return ok();
		});
	}

	/** Records of the list whose ids are given, in that order. */
	static List<JSONObject> pick(List<JSONObject> from, JSONArray ids) {
		List<JSONObject> l = new java.util.ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject o = byId(from, ids.optString(i));
			if (o != null) l.add(o);
		}
		return l;
	}
}
