/*
 * Shows the signed-in user's shopping cart as a checkable list, keeps a running total of the
 * checked rows and passes the checked item ids to CartBuyActivity. Each onResume starts LoadCart,
 * and each successful load replaces the adapter, so selections reset whenever the fragment comes
 * back. The adapter's checked array is the shared selection state: the select-all box, row clicks
 * and the checkout button all read or write it, and each change ends with sumTotal refreshing the
 * total label.
 */
package com.lanrolor.emarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.GetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {

	private ListView list;
	private View loading;
	private View empty;
	private CheckBox checkAll;
	private TextView total;
	/**
	 * Replaced by every successful load and null until the first one finishes, which is why the
	 * click handlers test it.
	 */
	private CartAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cart, container, false);
		list = (ListView) view.findViewById(R.id.list);
		loading = view.findViewById(R.id.loading);
		empty = view.findViewById(R.id.empty);
		total = (TextView) view.findViewById(R.id.total);
		checkAll = (CheckBox) view.findViewById(R.id.checkAll);
		// 全选
		checkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before its click listener runs, so isChecked() already
				// holds the new state, and that state is copied to every row.
				if (adapter != null) {
					for (int i = 0; i < adapter.checked.length; i++) {
						adapter.checked[i] = checkAll.isChecked();
					}
					adapter.notifyDataSetChanged();
					sumTotal();
				}
			}
		});
		// 结算
		view.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> ids = new ArrayList<String>();
				// Only ids of checked rows are collected; a row whose JSON lacks "id" is skipped
				// with a stack trace instead of stopping checkout.
				if (adapter != null) {
					for (int i = 0; i < adapter.getCount(); i++) {
						if (adapter.checked[i]) {
							try {
								ids.add(adapter.getItem(i).getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// With no adapter yet or nothing checked, the list stays empty and checkout is
				// refused with a toast.
				if (ids.size() == 0) {
					Toast.makeText(getActivity(), "请选择要结算的商品", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(getActivity(), CartBuyActivity.class);
				intent.putExtra("ids", ids.toArray(new String[ids.size()]));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume; the user id is passed in the query string.
		new LoadCart().execute("http://service.shop.example/commodity/getcartlist.ashx?c_id=" + EmarketApplication.getUserID());
	}

	// 计算勾选商品的合计
	private void sumTotal() {
		// Callers reach this only after adapter is assigned. Each checked row adds price times
		// count: rows of 2.5 x 4 and 1.2 x 10 give a label of 合计：￥22.00. A row with a missing or
		// non-numeric field adds nothing.
		double sum = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.checked[i]) {
				try {
					JSONObject obj = adapter.getItem(i);
					sum += obj.getDouble("price") * obj.getInt("count");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		total.setText("合计：￥" + String.format("%.2f", sum));
	}

	/**
	 * onPostExecute expects either an Exception or the response body as a byte array.
	 */
	private class LoadCart extends GetData {
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			// On a network error, or a Result other than 1, the previous adapter and total stay as
			// they were.
			if (!(result instanceof Exception)) {
				try {
					JSONObject object = new JSONObject(new String((byte[]) result));
					if (object.getInt("Result") == 1) {
						JSONArray jsonArray = object.getJSONArray("Value");
						// An empty cart still gets a fresh adapter, so the old rows are removed
						// while the empty view shows.
						if (jsonArray.length() == 0)
							empty.setVisibility(View.VISIBLE);
						adapter = new CartAdapter(jsonArray);
						list.setAdapter(adapter);
						list.setOnItemClickListener(adapter);
						// The new checked array starts all false, so the select-all box is cleared
						// to match and the total is recomputed to 0.00.
						checkAll.setChecked(false);
						sumTotal();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Also serves as the row click listener. checked holds one flag per JSON row at the same index
	 * and is sized once in the constructor.
	 */
	private class CartAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private JSONArray jsonArray;
		public boolean[] checked;

		public CartAdapter(JSONArray jsonArray) {
			this.jsonArray = jsonArray;
			this.checked = new boolean[jsonArray.length()];
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// A row that cannot be read as a JSON object yields null instead of an exception.
			JSONObject jsonObject = null;
			try {
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in the tag; recycled rows reuse
			// the stored holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_cart, null);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.icon = (NetworkImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.titlename = (TextView) convertView.findViewById(R.id.titlename);
				holder.model = (TextView) convertView.findViewById(R.id.model);
				holder.city = (TextView) convertView.findViewById(R.id.city);
				holder.oneprice = (TextView) convertView.findViewById(R.id.oneprice);
				holder.count = (TextView) convertView.findViewById(R.id.count);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject jsonObject = getItem(position);
			try {
				// The tick comes from checked rather than from the recycled view, so scrolling
				// cannot carry a tick over to another row.
				holder.check.setChecked(checked[position]);
				String imgPath = jsonObject.getString("icon");
				// An empty icon path skips the network image load.
				if (imgPath.length() != 0) {
					holder.icon.loadNetworkImage(imgPath);
				}
				holder.name.setText(jsonObject.getString("name"));
				holder.titlename.setText(jsonObject.getString("shopName"));
				holder.model.setText(jsonObject.getString("model"));
				holder.city.setText("发货地：" + jsonObject.getString("city"));
				holder.oneprice.setText("￥" + String.format("%.2f", jsonObject.getDouble("price")));
				holder.count.setText("x" + jsonObject.getInt("count"));
				// The line price is unit price times count, formatted to two decimals; sumTotal
				// adds the same product.
				holder.price.setText("￥" + String.format("%.2f", jsonObject.getDouble("price") * jsonObject.getInt("count")));
			} catch (JSONException e) {
				Log.e("err", "json format err.");
			}
			return convertView;
		}

		private class ViewHolder {
			public CheckBox check;
			public NetworkImageView icon;
			public TextView name;
			public TextView titlename;
			public TextView model;
			public TextView city;
			public TextView oneprice;
			public TextView count;
			public TextView price;
		}

		// 点击一行勾选/取消
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// After toggling, the rescan keeps select-all true only while every row is checked.
			// For example, with three rows and two ticked, ticking the third sets it.
			checked[position] = !checked[position];
			boolean all = true;
			for (int i = 0; i < checked.length; i++) {
				if (!checked[i])
					all = false;
			}
			checkAll.setChecked(all);
			notifyDataSetChanged();
			sumTotal();
		}
	}
}
