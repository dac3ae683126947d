/*
 * Edits the user's sex as 1 or 0 with two check boxes kept mutually exclusive, starting from the
 * "sex" intent extra (0 when absent). save posts the user id and the current sex value as a UTF-8
 * form through ModifyInfo. ModifyInfo shows the loading view during the request and finishes the
 * activity when the JSON reply has Result 1; otherwise it toasts a message picked by Code.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifySexActivity extends Activity {
	
	private CheckBox checkMale;
	private CheckBox checkFemale;

	private View loading;
	
	/**
	 * Holds 1 when male is checked and 0 when female is checked; this is the value save sends.
	 */
	private int sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_sex);
		
		checkMale = (CheckBox)findViewById(R.id.checkMale);
		checkFemale = (CheckBox)findViewById(R.id.checkFemale);
		loading = findViewById(R.id.loading);
		
		sex = getIntent().getIntExtra("sex", 0);
		checkMale.setChecked(sex == 1);
		// Female is set from the male box rather than from sex. An extra other than 1, such as 2,
		// therefore shows female checked while sex keeps the raw extra until a box is clicked.
		checkFemale.setChecked(!checkMale.isChecked());
	}
	
	public void checkMale(View v)
	{
		// Clicking a box recomputes sex from that box and forces the other box to the opposite
		// state. Unchecking male therefore checks female and sets 0.
		sex = checkMale.isChecked() ? 1 : 0;
		checkFemale.setChecked(!checkMale.isChecked());
	}
	
	public void checkFemale(View v)
	{
		// This mirrors checkMale: a checked female box gives 0, and an unchecked one gives 1 and
		// checks male.
		sex = checkFemale.isChecked() ? 0 : 1;
		checkMale.setChecked(!checkFemale.isChecked());
	}
	
	public void save(View v)
	{
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("id", EmarketApplication.getUserID()));
		nvps.add(new BasicNameValuePair("sex", String.valueOf(sex)));
		try {
			new ModifyInfo().setEntity(new UrlEncodedFormEntity(nvps, "utf-8"))
					.execute("http://api.store.example/customer/modifyinfo.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private class ModifyInfo extends PostData
	{

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			
			// A failed request shows a toast. A reply that fails to parse only prints a stack
			// trace and leaves the screen open.
			if (result instanceof Exception)
				Toast.makeText(ModifySexActivity.this, "保存失败。", Toast.LENGTH_LONG).show();
			else
			{
				try {
					JSONObject jo = null;
					jo = new JSONObject((String) result);
					int Result = jo.getInt("Result");
					if (Result == 1)
					{
						finish();
					}
					else
					{
						String msg = "保存失败。";
						int Code = jo.getInt("Code");
						// Codes other than 1 and 2 keep the generic save-failed text.
						switch (Code)
						{
						case 1:
							msg = "服务器未响应。";
							break;
						case 2:
							msg = "无效参数。";
							break;
						}
						Toast.makeText(ModifySexActivity.this, msg, Toast.LENGTH_LONG).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
		}
	}
}
