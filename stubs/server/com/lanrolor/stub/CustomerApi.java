// Stands in for the app's backend (NOT the real one): customer/ endpoints - account, profile, addresses.
package com.lanrolor.stub;

import static com.lanrolor.stub.Store.*;
import static com.lanrolor.stub.StubServer.*;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class CustomerApi {
	static final Random RANDOM = new Random();

	static void register() {
		route("customer/getcaptcha.ashx", r -> {
			String tel = r.need("tel"), captcha = String.valueOf(1000 + RANDOM.nextInt(9000));
			Store.get().captchas.put(tel, captcha);
			return ok(captcha);
		});
		route("customer/register.ashx", r -> {
			Store s = Store.get();
			String tel = r.need("tel"), pwd = r.need("pwd"), name = r.need("name");
			if (s.userByTel(tel) != null) throw new Fail(3);
			int id = s.nextId();
			s.users.add(obj("id", id, "tel", tel, "pwd", pwd, "name", name, "sex", r.i("sex", 1), "s_tel", r.s("s_tel"), "img", "",
					"point", 0, "token", UUID.randomUUID().toString().replace("-", ""), "signs", new JSONArray(), "signPoints", 0));
			return ok(String.valueOf(id));
		});
		route("customer/login.ashx", r -> {
			String tel = r.need("tel"), pwd = r.need("pwd");
			JSONObject u = Store.get().userByTel(tel);
			if (u == null || !u.optString("pwd").equals(pwd)) throw new Fail(3);
			JSONObject o = ok(u.optString("id"));
			put(o, "token", u.optString("token"));
			return o;
		});
		route("customer/recoverpassword.ashx", r -> {
			JSONObject u = Store.get().userByTel(r.need("tel"));
			if (u == null) throw new Fail(3);
			put(u, "pwd", String.format("%06d", RANDOM.nextInt(1000000)));
			return ok();
		});
		route("customer/modifypassword.ashx", r -> {
			JSONObject u = Store.get().needUser(r.need("id"));
			String oldPwd = r.need("oldpwd"), newPwd = r.need("newpwd");
			if (!u.optString("pwd").equals(oldPwd)) throw new Fail(3);
			put(u, "pwd", newPwd);
			return ok();
		});
		route("customer/modifyinfo.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("id"));
			Part img = r.files.get("img");
			if (img != null && img.data.length > 0) {
				put(u, "img", s.saveUpload(img));
				return ok(u.optString("img"));
			} else if (r.p.containsKey("name")) {
				put(u, "name", r.need("name"));
			} else if (r.s("sex").equals("0") || r.s("sex").equals("1")) {
				put(u, "sex", r.i("sex", 1));
			} else {
				throw new Fail(2);
			}
			return ok();
		});
		route("customer/getinfo.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("id")), a = s.defaultAddress(u);
			return ok(obj("img", u.optString("img"), "name", u.optString("name"), "point", u.optInt("point"), "sex", u.optInt("sex"),
					"addr", a == null ? "" : a.optString("addr"), "tel", u.optString("tel")));
		});
		route("customer/getaddresslist.ashx", r -> {
			Store s = Store.get();
			JSONArray a = new JSONArray();
			for (JSONObject addr : s.addressesOf(s.needUser(r.need("id"))))
				a.put(addressView(addr));
			return ok(a);
		});
		route("customer/addaddress.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("c_id"));
			JSONObject a = obj("id", s.nextId(), "uid", u.optInt("id"), "name", r.need("name"), "tel", r.need("tel"), "addr", r.need("addr"),
					"code", r.s("code"), "default", s.addressesOf(u).isEmpty() ? 1 : 0);
			s.addresses.add(a);
			return ok(a.optString("id"));
		});
		route("customer/modifyaddress.ashx", r -> {
			Store s = Store.get();
			JSONObject a = byId(s.addresses, r.need("id"));
			String name = r.need("name"), tel = r.need("tel"), addr = r.need("addr");
			if (a == null || (!r.s("c_id").isEmpty() && !r.s("c_id").equals(a.optString("uid")))) throw new Fail(2);
			put(a, "name", name);
			put(a, "tel", tel);
			put(a, "addr", addr);
			put(a, "code", r.s("code"));
			return ok();
		});
		route("customer/deladdress.ashx", r -> {
			Store s = Store.get();
			JSONObject a = byId(s.addresses, r.need("id"));
			if (a == null) throw new Fail(2);
			s.addresses.remove(a);
			List<JSONObject> rest = s.addressesOf(s.user(a.optString("uid")));
			if (a.optInt("default") == 1 && !rest.isEmpty()) put(rest.get(0), "default", 1);
			return ok();
		});
		route("customer/setdefaultaddress.ashx", r -> {
			Store s = Store.get();
			JSONObject u = s.needUser(r.need("c_id"));
			List<JSONObject> mine = s.addressesOf(u);
			JSONObject a = byId(mine, r.need("id"));
			if (a == null) throw new Fail(2);
			for (JSONObject o : mine)
				put(o, "default", o == a ? 1 : 0);
			return ok();
		});
	}
}
