/*
 * A form that either creates a new address or edits an existing one. When the "object" extra holds
 * an address as JSON text, the fields are prefilled, and submit posts to the modify endpoint with
 * that address's id. Otherwise submit posts to the add endpoint. Name, tel and addr must be
 * non-empty, while code may be blank. A reply with Result 1 returns RESULT_OK and closes the
 * screen; any other outcome shows a failure dialog.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends Activity {
	private EditText name;
	private EditText tel;
	private EditText code;
	private EditText addr;
	private View loading;
	/**
	 * Null means add mode; it is set only when the "object" extra parses as JSON.
	 */
	private JSONObject object;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_address_edit);
		this.name = (EditText) this.findViewById(R.id.name);
		this.tel = (EditText) this.findViewById(R.id.tel);
		this.code = (EditText) this.findViewById(R.id.code);
		this.addr = (EditText) this.findViewById(R.id.addr);
		this.loading = this.findViewById(R.id.loading);

		String objectString = this.getIntent().getStringExtra("object");
		if (objectString != null) {
			try {
				this.object = new JSONObject(objectString);
				this.name.setText(this.object.getString("name"));
				this.tel.setText(this.object.getString("tel"));
				// Code is read with optString, so a missing code leaves the field empty. Name, tel
				// and addr must be present, or prefill stops at the JSON error.
				this.code.setText(this.object.optString("code"));
				this.addr.setText(this.object.getString("addr"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void submit(View v) {
		// An empty required field returns silently, without any message.
		if (this.name.getText().length() == 0)
			return;
		if (this.tel.getText().length() == 0)
			return;
		if (this.addr.getText().length() == 0)
			return;

		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("name", this.name.getText().toString()));
		nvps.add(new BasicNameValuePair("tel", this.tel.getText().toString()));
		nvps.add(new BasicNameValuePair("code", this.code.getText().toString()));
		nvps.add(new BasicNameValuePair("addr", this.addr.getText().toString()));
		// The owner id comes from the "User" preferences, or "" if none is stored.
		nvps.add(new BasicNameValuePair("c_id", this
				.getSharedPreferences("User", MODE_PRIVATE).getString("id", "")));

		try {
			if (this.object != null) {
				// If the stored object lacks "id", the JSONException is caught and no request is
				// sent.
				nvps.add(new BasicNameValuePair("id", this.object
						.getString("id")));

				// Encodes the form as UTF-8 so non-ASCII names and addresses reach the server
				// intact.
				new Submit().setEntity(new UrlEncodedFormEntity(nvps, "utf-8"))
						.execute("https://service.shop.example/customer/modifyaddress.ashx");
			} else {
				new Submit().setEntity(new UrlEncodedFormEntity(nvps, "utf-8"))
						.execute("https://service.shop.example/customer/addaddress.ashx");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class Submit extends PostData {
		@Override
		protected void onPreExecute() {
			AddressEditActivity.this.loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Loading is hidden first, so it clears on every outcome, including failures.
			AddressEditActivity.this.loading.setVisibility(View.GONE);
			if (!(result instanceof Exception)) {
				try {
					JSONObject object = new JSONObject((String) result);
					if (object.getInt("Result") == 1) {
						// RESULT_OK is what AddressActivity.onActivityResult checks before
						// reloading.
						AddressEditActivity.this.setResult(RESULT_OK, null);
						AddressEditActivity.this.finish();
					} else {
						// The generic message covers any Code other than 1 or 2; for example, Code
						// 2 shows "无效参数。". A reply missing "Code" throws into the catch block, so
						// no dialog appears.
						String message = "操作失败。";
						switch (object.getInt("Code")) {
						case 1:
							message = "修改失败。";
							break;
						case 2:
							message = "无效参数。";
							break;
						}
						new AlertDialog.Builder(AddressEditActivity.this)
								.setTitle("失败").setMessage(message)
								.setNegativeButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A network failure, delivered as an Exception result, shows the generic failure
				// dialog.
				new AlertDialog.Builder(AddressEditActivity.this)
						.setTitle("失败").setMessage("操作失败。")
						.setNegativeButton("确定", null).show();
			}
		}
	}
}
