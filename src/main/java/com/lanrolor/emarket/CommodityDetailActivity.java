/*
 * Loads one product by the "id" extra and fills its header, image pager and detail images, then
 * lets the user pick one value per attribute group to reach a single SKU. attMap maps group id to
 * value id. refreshTags rebuilds tagList from it, locks values that no SKU could still satisfy
 * and, once every group has a value, finds the SKU whose comma-joined saleAttr matches. A new SKU
 * resets the dispatch list fharr, with its fee and minimum taken from the first entry; the address
 * popup can change these through onHandSelect. GetDetail must set shopModel and propertyAdapter
 * before any tag method runs.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.Bean.AttrName;
import com.lanrolor.Bean.AttrNameItem;
import com.lanrolor.Bean.CountryAddress;
import com.lanrolor.Bean.ShopModel;
import com.lanrolor.Bean.ShopSku;
import com.lanrolor.adapter.GridAttrAdpter;
import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.imp.IAddressSelect;
import com.lanrolor.network.GetData;
import com.lanrolor.network.PostData;
import com.lanrolor.util.TagModel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailActivity extends Activity implements IAddressSelect {
	private ViewPager images;
	private LinearLayout dots;
	private TextView s_title, shopmark, min, pack, made_in, prom, s_price, max, tmade_in, addrtip;
	private TextView txt_title, txt_addressPrice, txt_price, tmin, size, tpack;
	private ListView lv_property;
	private LinearLayout detail;

	private String id;
	private String saleAttr;// 列表传来的属性 [{attrSizeName,attrvalueName}]
	private String commodityId;
	private String shopName;
	/**
	 * Stays 1 until the detail response supplies the product's own minimum.
	 */
	private int minValue = 1;// 起订量
	private ShopModel shopModel;
	// 选中的属性：key = 属性组 id，value = 属性值 id
	private HashMap<Object, Object> attMap = new HashMap<Object, Object>();
	/**
	 * One tag list per attribute group, in the same order as shopModel's groups; refreshTags
	 * rebuilds it whole.
	 */
	private ArrayList<ArrayList<TagModel>> tagList = new ArrayList<ArrayList<TagModel>>();
	private PropertyAdapter propertyAdapter;
	private ShopSku shopSku;// 选中的 SKU
	private JSONArray fharr = new JSONArray();// 选中 SKU 的发货地
	private String fhAddress = "";
	/**
	 * These are strings: fhPrice feeds BigDecimal in buy and fhMin feeds Integer.parseInt in
	 * getMin, so their defaults are "0".
	 */
	private String fhPrice = "0";
	private String fhMin = "0";
	private PopAddressSelect pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_detail);
		images = (ViewPager) findViewById(R.id.images);
		dots = (LinearLayout) findViewById(R.id.dots);
		s_title = (TextView) findViewById(R.id.s_title);
		shopmark = (TextView) findViewById(R.id.shopmark);
		min = (TextView) findViewById(R.id.min);
		pack = (TextView) findViewById(R.id.pack);
		made_in = (TextView) findViewById(R.id.made_in);
		prom = (TextView) findViewById(R.id.prom);
		s_price = (TextView) findViewById(R.id.s_price);
		max = (TextView) findViewById(R.id.max);
		tmade_in = (TextView) findViewById(R.id.tmade_in);
		addrtip = (TextView) findViewById(R.id.addrtip);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_addressPrice = (TextView) findViewById(R.id.txt_addressPrice);
		txt_price = (TextView) findViewById(R.id.txt_price);
		tmin = (TextView) findViewById(R.id.tmin);
		size = (TextView) findViewById(R.id.size);
		tpack = (TextView) findViewById(R.id.tpack);
		lv_property = (ListView) findViewById(R.id.lv_property);
		lv_property.setFocusable(false);
		detail = (LinearLayout) findViewById(R.id.detail);

		id = getIntent().getStringExtra("id");
		saleAttr = getIntent().getStringExtra("SaleAttr");
		// Without an id nothing is requested and the views stay unfilled.
		if (id != null) {
			new GetDetail().execute("http://service.shop.example/commodity/getdetail.ashx?id=" + id);
		}
	}

	// 选择发货地
	public void openAddress(View v) {
		// The popup is offered only when a SKU is chosen and it has at least one dispatch place;
		// the current address is passed to it.
		if (shopSku == null) {
			Toast.makeText(this, "请选择商品属性", Toast.LENGTH_SHORT).show();
		} else if (fharr.length() == 0) {
			Toast.makeText(this, "该商品暂无发货地", Toast.LENGTH_SHORT).show();
		} else {
			pop = new PopAddressSelect(this, this, fharr, fhAddress);
			pop.showAtLocation((View) findViewById(R.id.btn), Gravity.BOTTOM, 0, 0);
		}
	}

	// 加入购物车
	public void addCart(View v) {
		// When not logged in, this opens the login screen and sends nothing.
		if (!EmarketApplication.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (shopSku == null) {
			Toast.makeText(this, "请选择商品属性", Toast.LENGTH_SHORT).show();
			return;
		}
		// Posts the user, the product, the SKU's saleAttr, the quantity from getMin, the dispatch
		// place (empty when the SKU has none) and the SKU's by1 text as model.
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("c_id", EmarketApplication.getUserID()));
		nvps.add(new BasicNameValuePair("id", commodityId));
		nvps.add(new BasicNameValuePair("saleattr", shopSku.getSaleAttr()));
		nvps.add(new BasicNameValuePair("count", getMin() + ""));
		nvps.add(new BasicNameValuePair("city", fhAddress));
		nvps.add(new BasicNameValuePair("model", shopSku.getBy1()));
		// The form body is encoded as UTF-8 before the request starts; if encoding fails, only a
		// stack trace is printed and nothing is sent.
		try {
			new AddCart().setEntity(new UrlEncodedFormEntity(nvps, "utf-8"))
					.execute("http://service.shop.example/commodity/addcart.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 立即购买
	public void buy(View v) {
		if (!EmarketApplication.isLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (shopSku == null) {
			Toast.makeText(this, "请选择商品属性", Toast.LENGTH_SHORT).show();
			return;
		}
		// sumPrice is the unit price plus one dispatch fee, added as decimals: a price of 12.5 and
		// fhPrice "3.0" give "15.5".
		String tempSum = String.valueOf(shopSku.getShopPrcie());
		Intent intent = new Intent(this, CommodityBuyActivity.class);
		intent.putExtra("id", commodityId);
		intent.putExtra("shopName", shopName);
		intent.putExtra("tempSum", tempSum);
		intent.putExtra("fhprice", fhPrice);
		intent.putExtra("min", getMin() + "");
		intent.putExtra("fhAddresString", fhAddress);
		intent.putExtra("fharr", fharr.toString());
		intent.putExtra("sumPrice", new BigDecimal(tempSum).add(new BigDecimal(fhPrice)).toString());
		intent.putExtra("saleattr", shopSku.getSaleAttr());
		intent.putExtra("shopRemarkString", shopSku.getBy1());
		startActivity(intent);
	}

	// 发货地弹窗确定后回调
	@Override
	public void onHandSelect(String address, String price, String minNumber) {
		// A null address means no choice was made, so the current place, fee and minimum are kept.
		if (address == null) {
			return;
		}
		fhAddress = address;
		fhPrice = price;
		fhMin = minNumber;
		showAddress();
	}

	// 起购数量：商品起订量和发货地起购数取大
	private int getMin() {
		// A place minimum can only raise the quantity: with minValue 10 and fhMin "50" the result
		// is 50, and with fhMin "" it is 10.
		int placeMin = fhMin.length() > 0 ? Integer.parseInt(fhMin) : 0;
		return Math.max(minValue, placeMin);
	}

	// 点击属性标签：锁定的不响应；已选的取消，否则替换本组的选择
	private void selectTag(int group, int position) {
		// group indexes tagList, which follows shopModel's group order because both are built from
		// the same list.
		TagModel tag = tagList.get(group).get(position);
		if (tag.getModelLocked()) {
			return;
		}
		// Keys are Integer group ids with one entry per group, so put replaces an earlier pick in
		// the same group.
		Integer key = shopModel.getAttrName().get(group).getIdString();
		if (tag.getModelSelected()) {
			attMap.remove(key);
		} else {
			attMap.put(key, tag.getTagID());
		}
		refreshTags();
	}

	// 重建标签状态；每组都选了值时按 saleAttr 找到 SKU
	private void refreshTags() {
		tagList.clear();
		StringBuilder key = new StringBuilder();
		boolean all = true;
		List<AttrName> attrNames = shopModel.getAttrName();
		for (int i = 0; i < attrNames.size(); i++) {
			AttrName attrName = attrNames.get(i);
			ArrayList<TagModel> tags = new ArrayList<TagModel>();
			for (AttrNameItem item : attrName.getAttrNameItems()) {
				TagModel tag = new TagModel(item.getIdString(), item.getItemNameString());
				// A tag shows as selected when the group's stored value equals its item id as an
				// Integer.
				tag.setModelSelected(Integer.valueOf(item.getIdString()).equals(attMap.get(attrName.getIdString())));
				// A locked value could not lead to any SKU, given the picks in the other groups.
				tag.setModelLocked(!hasSku(attrName.getIdString(), item.getIdString()));
				tags.add(tag);
			}
			tagList.add(tags);
			Object chosen = attMap.get(attrName.getIdString());
			if (chosen == null) {
				all = false;
			} else {
				// A comma goes before every value except the one from group 0. The key is used
				// only when every group has a value, so picks of 12 and 30 give "12,30".
				key.append(i == 0 ? "" : ",").append(chosen);
			}
		}
		propertyAdapter.notifyDataSetChanged();

		ShopSku sku = null;
		// With no attribute groups, all stays true and the empty key matches only an SKU whose
		// saleAttr is empty. When several SKUs match, the last one wins.
		if (all) {
			for (ShopSku item : shopModel.getShopSku()) {
				if (item.getSaleAttr().equals(key.toString())) {
					sku = item;
				}
			}
		}
		// This is a reference comparison: showSku runs only when the SKU actually changes, so a
		// dispatch place chosen in the popup survives clicks that keep the same SKU.
		if (sku != shopSku) {
			shopSku = sku;
			showSku();
		}
	}

	// 是否有 SKU 同时包含该值和其它组已选的值
	private boolean hasSku(Integer group, int item) {
		// Only the other groups' picks constrain the result, so the user can still switch values
		// within a group. Example: with SKUs "12,30" and "13,31" and 12 picked in the first group,
		// 13 stays open through "13,31", but 31 in the second group is locked because no SKU holds
		// both 12 and 31. Values are matched as strings against the split saleAttr.
		for (ShopSku sku : shopModel.getShopSku()) {
			List<String> attrs = Arrays.asList(sku.getSaleAttr().split(","));
			if (!attrs.contains(String.valueOf(item))) {
				continue;
			}
			boolean ok = true;
			for (Map.Entry<Object, Object> ent : attMap.entrySet()) {
				if (!ent.getKey().equals(group) && !attrs.contains(String.valueOf(ent.getValue()))) {
					ok = false;
					break;
				}
			}
			if (ok) {
				return true;
			}
		}
		return false;
	}

	// 显示选中 SKU 的价格、库存，发货地默认选第一个
	private void showSku() {
		// Every SKU change drops the previous dispatch choice. Entries whose skuId equals the SKU
		// id as a string are copied into fharr.
		fharr = new JSONArray();
		fhAddress = "";
		fhPrice = "0";
		fhMin = "0";
		if (shopSku == null) {
			txt_price.setText("");
			max.setText("");
			size.setText("请选择商品属性");
		} else {
			txt_price.setText("单价：￥" + shopSku.getShopPrcie());
			max.setText("库存：" + shopSku.getShopNumber());
			size.setText("已选：" + shopSku.getBy1());
			try {
				for (CountryAddress address : shopModel.getCountryAddress()) {
					if (address.getSkuIdString().equals(String.valueOf(shopSku.getidString()))) {
						JSONObject object = new JSONObject();
						object.put("dispatchingaddress", address.getDispatchingaddress());
						object.put("dispatchingPrice", address.getDispatchingPrice());
						object.put("minnumber", address.getMinnumber());
						fharr.put(object);
					}
				}
				// The first matching place becomes the default; with none, the fee and minimum
				// stay "0".
				if (fharr.length() > 0) {
					JSONObject first = fharr.getJSONObject(0);
					fhAddress = first.getString("dispatchingaddress");
					fhPrice = first.getString("dispatchingPrice");
					fhMin = first.getString("minnumber");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		showAddress();
	}

	private void showAddress() {
		tmade_in.setText(fhAddress);
		if (shopSku == null) {
			addrtip.setText("请先选择商品属性");
			txt_addressPrice.setText("");
		} else {
			addrtip.setText(fharr.length() == 0 ? "暂无发货地" : "选择发货地 >");
			txt_addressPrice.setText("中转费：￥" + fhPrice);
		}
		// The quantity label is rewritten on every call, since the dispatch minimum may have
		// changed.
		tmin.setText("起购数量：" + getMin());
	}

	/**
	 * A missing key or wrong value type in AttrName, ShopSku or CountryAddress throws, and the
	 * whole model is dropped.
	 */
	private ShopModel readShopModel(JSONObject value) throws JSONException {
		ShopModel model = new ShopModel();
		List<AttrName> attrNames = new ArrayList<AttrName>();
		JSONArray array = value.getJSONArray("AttrName");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			AttrName attrName = new AttrName();
			attrName.setIdString(object.getInt("id"));
			attrName.setAttnameString(object.getString("name"));
			List<AttrNameItem> items = new ArrayList<AttrNameItem>();
			JSONArray itemArray = object.getJSONArray("items");
			for (int j = 0; j < itemArray.length(); j++) {
				AttrNameItem item = new AttrNameItem();
				item.setIdString(itemArray.getJSONObject(j).getInt("id"));
				item.setItemNameString(itemArray.getJSONObject(j).getString("name"));
				items.add(item);
			}
			attrName.setAttrNameItems(items);
			attrNames.add(attrName);
		}
		model.setAttrName(attrNames);

		List<ShopSku> skus = new ArrayList<ShopSku>();
		array = value.getJSONArray("ShopSku");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			ShopSku sku = new ShopSku();
			sku.setidString(object.getInt("id"));
			sku.setSaleAttr(object.getString("saleAttr"));
			sku.setShopPrcie(object.getDouble("shopPrice"));
			sku.setShopNumber(object.getInt("shopNumber"));
			sku.setShopid(object.getInt("shopid"));
			sku.setBy1(object.getString("by1"));
			skus.add(sku);
		}
		model.setShopSku(skus);

		List<CountryAddress> addresses = new ArrayList<CountryAddress>();
		array = value.getJSONArray("CountryAddress");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			CountryAddress address = new CountryAddress();
			address.setId(object.getInt("id"));
			address.setSkuIdString(object.getString("skuId"));
			address.setDispatchingaddress(object.getString("dispatchingaddress"));
			address.setDispatchingPrice(object.getDouble("dispatchingPrice"));
			address.setMinnumber(object.getString("minnumber"));
			addresses.add(address);
		}
		model.setCountryAddress(addresses);
		return model;
	}

	private class GetDetail extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {
				Toast.makeText(CommodityDetailActivity.this, "网络连接失败。", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(new String((byte[]) result));
				// Code 3 means the product was not found; any other failure gets a generic
				// message. In both cases the activity closes.
				if (jsonObject.getInt("Result") != 1) {
					Toast.makeText(CommodityDetailActivity.this,
							jsonObject.getInt("Code") == 3 ? "该商品不存在。" : "服务器未响应。", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				JSONObject value = jsonObject.getJSONObject("Value");
				JSONArray jsonArrayimg = value.getJSONArray("img");
				if (jsonArrayimg.length() > 0) {
					// The pager height keeps a 32:25 width-to-height ratio: a 1080 px wide screen
					// gives 843 px, from the integer division of 27000 by 32.
					images.setLayoutParams(new RelativeLayout.LayoutParams(Util.getWidthPixels(),
							Util.getWidthPixels() * 25 / 32));
					ImageAdapter adapter = new ImageAdapter(CommodityDetailActivity.this, jsonArrayimg, dots);
					images.setAdapter(adapter);
					images.setOnPageChangeListener(adapter);
					adapter.reloadDots(0);
				}
				commodityId = value.getString("id");
				shopName = value.getString("shopName");
				minValue = value.getInt("min");
				s_title.setText(value.getString("title"));
				shopmark.setText(value.getString("shopmark"));
				min.setText("起订量：" + minValue);
				pack.setText("包装：" + value.getString("pack"));
				made_in.setText("产地：" + value.getString("madeIn"));
				prom.setText(value.getString("prom"));
				prom.setVisibility(value.getString("prom").length() > 0 ? View.VISIBLE : View.GONE);
				s_price.setText("￥" + value.getString("s_price"));
				s_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加中划线
				txt_title.setText(shopName);
				tpack.setText("包装：" + value.getString("pack"));

				// Adds one full-width image view per detail URL; adjustViewBounds lets each height
				// follow its image's aspect ratio.
				JSONArray jsonArraydetail = value.getJSONArray("detail");
				for (int i = 0; i < jsonArraydetail.length(); i++) {
					NetworkImageView iv = new NetworkImageView(CommodityDetailActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(lp);
					iv.setAdjustViewBounds(true);
					iv.loadNetworkImage(jsonArraydetail.getString(i));
					detail.addView(iv);
				}

				// If parsing throws here, the header is already filled, but shopModel and
				// propertyAdapter stay unset and no attribute rows appear.
				shopModel = readShopModel(value);
				propertyAdapter = new PropertyAdapter();
				lv_property.setAdapter(propertyAdapter);
				// refreshTags alone would not call showSku here, because with nothing chosen the
				// SKU stays null, which equals shopSku. The explicit call fills the price, size
				// and address labels.
				refreshTags();
				showSku();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class AddCart extends PostData {
		@Override
		protected void onPostExecute(Object result) {
			// The failure text is the default and is replaced only on Result 1 or Code 2; the
			// response is read as a String.
			String message = "加入购物车失败。";
			if (!(result instanceof Exception)) {
				try {
					JSONObject object = new JSONObject((String) result);
					if (object.getInt("Result") == 1) {
						message = "已加入购物车。";
					} else if (object.getInt("Code") == 2) {
						message = "无效参数。";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Toast.makeText(CommodityDetailActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	// 属性组列表，每行一个标签表格
	private class PropertyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts tagList rather than the groups, so rows appear only after refreshTags has
			// run.
			return tagList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopModel.getAttrName().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommodityDetailActivity.this).inflate(R.layout.attr_item, null);
			}
			AttrName attrName = shopModel.getAttrName().get(position);
			((TextView) convertView.findViewById(R.id.tv_property_name)).setText(attrName.getAttnameString());
			GridView grid = (GridView) convertView.findViewById(R.id.myviewgroup);
			// A fresh grid adapter is built from the current tags on every bind, so
			// notifyDataSetChanged on the outer list redraws the selection and lock states.
			grid.setAdapter(new GridAttrAdpter(CommodityDetailActivity.this, tagList.get(position),
					attrName.getAttnameString(), attMap));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// position is the group index and index is the tag within that group.
					selectTag(position, index);
				}
			});
			AttrMenuPopWindow.setGridViewHeight(grid, 4);
			return convertView;
		}
	}
}
