/*
 * Lists the signed-in user's addresses from the service in a ListView. It toggles loading, failed
 * and empty views around each request. The "mode" extra picks the adapter: AddressPickerAdapter
 * for choosing an address, or AddressAdapter for editing, deleting and setting a default. Adding
 * an address starts AddressEditActivity with request code 1, and a RESULT_OK return reloads the
 * list. AddressAdapter also calls reload after a successful change.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanrolor.network.PostData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity {
	private ListView list;
	private View loading;
	private View failed;
	private View empty;
	private int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_address);
		this.list = (ListView) this.findViewById(R.id.list);
		this.loading = this.findViewById(R.id.loading);
		this.failed = this.findViewById(R.id.failed);
		this.empty = this.findViewById(R.id.empty);
		// The request starts before mode is read. This works because onPostExecute runs on the UI
		// thread, only after onCreate has returned.
		new LoadList().execute("http://service.shop.example/customer/getaddresslist.ashx?id="
				+ EmarketApplication.getUserID());
		
		// 1 selects the picker adapter; a missing extra gives 0, the editing adapter.
		this.mode = this.getIntent().getIntExtra("mode", 0);
	}

	public void add(View v) {
		this.startActivityForResult(new Intent(this, AddressEditActivity.class),
				1);
	}

	/**
	 * Takes a View so it can serve as a click handler; code calls it with null. The user id comes
	 * from the "User" preferences, with "" when absent.
	 */
	public void reload(View v) {
		SharedPreferences user = this.getSharedPreferences("User", MODE_PRIVATE);
		new LoadList().execute(
				"http://service.shop.example/customer/getaddresslist.ashx?id="
						+ user.getString("id", ""));
	}

	private class LoadList extends PostData {
		@Override
		protected void onPreExecute() {
			AddressActivity.this.failed.setVisibility(View.GONE);
			AddressActivity.this.empty.setVisibility(View.GONE);
			AddressActivity.this.loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			AddressActivity.this.loading.setVisibility(View.GONE);
			// Failed is shown up front and hidden only when Result is 1. An exception, unparsable
			// text or any other Result therefore leaves it visible.
			AddressActivity.this.failed.setVisibility(View.VISIBLE);

			if (!(result instanceof Exception)) {
				try {
					JSONObject object = new JSONObject((String) result);
					if (object.getInt("Result") == 1) {
						AddressActivity.this.failed.setVisibility(View.GONE);
						JSONArray jsonArray = object.getJSONArray("Value");
						// An empty list still gets an adapter set; the empty view simply shows
						// alongside it.
						if (jsonArray.length() == 0)
							AddressActivity.this.empty
									.setVisibility(View.VISIBLE);
						// mode == 1 as AddressPickerAdapter
						if (mode == 1) {
							AddressPickerAdapter apa = new AddressPickerAdapter(
									AddressActivity.this, jsonArray);
							AddressActivity.this.list.setAdapter(apa);
							AddressActivity.this.list.setOnItemClickListener(apa);
							apa.notifyDataSetChanged();
						} else {
							AddressAdapter aa = new AddressAdapter(
									AddressActivity.this, jsonArray);
							AddressActivity.this.list.setAdapter(aa);
							AddressActivity.this.list.setOnItemClickListener(aa);
							AddressActivity.this.list.setOnItemLongClickListener(aa);
							aa.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both the add button and AddressAdapter's row tap, so a save from
		// either path refreshes the list.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			this.reload(null);
		}
	}
}
