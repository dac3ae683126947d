/*
 * Submits a reservation for one item, whose id and title arrive as intent extras. submit posts the
 * id, name and phone number to the reserve endpoint in the background; Reserve shows the loading
 * view during the request and reports success or failure in a dialog, closing the screen once the
 * success dialog is confirmed.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveActivity extends Activity {

	private EditText name, tel;
	private View loading;
	private TextView title;
	private String id;//商品ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);

		this.title = (TextView) this.findViewById(R.id.title);
		this.title.setText(this.getIntent().getStringExtra("title"));
		this.name = (EditText) this.findViewById(R.id.name);
		this.tel = (EditText) this.findViewById(R.id.tel);
		this.loading = this.findViewById(R.id.loading);

		// Posted unchanged as the id field.
		this.id = this.getIntent().getStringExtra("id");

	}

	public void submit(View v)
	{
		// Submission is silently ignored when either name or phone is empty; no message is shown.
		if( this.name.getText().length() == 0 || this.tel.getText().length() == 0 )
			return;
		ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
		data.add(new BasicNameValuePair("id", this.id));
		data.add(new BasicNameValuePair("name", this.name.getText().toString()));
		data.add(new BasicNameValuePair("tel", this.tel.getText().toString()));
		try {
			// setEntity returns the task so the encoded body and execute can be chained; an
			// encoding failure skips the request.
			new Reserve().setEntity(new UrlEncodedFormEntity(data, "utf-8")).execute(EmarketApplication.serverRoot + "ad/reserve.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private class Reserve extends PostData
	{
		protected void onPreExecute()
		{
			ReserveActivity.this.loading.setVisibility(View.VISIBLE);
		}
		protected void onPostExecute(Object result)
		{
			ReserveActivity.this.loading.setVisibility(View.GONE);
			// A failed request and a Result other than 1 show the same failure dialog, whose
			// button only dismisses it.
			if(result instanceof Exception)
				new AlertDialog.Builder(ReserveActivity.this).setTitle("失败").setMessage("提交失败。").setNegativeButton("确定",null).show();
			else
			{
				try {
					JSONObject jo = new JSONObject((String)result);
					if(jo.getInt("Result") == 1)
						new AlertDialog.Builder(ReserveActivity.this).setTitle("成功").setMessage("提交成功。").setNegativeButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								ReserveActivity.this.finish();
							}
						}).show();
					else
						new AlertDialog.Builder(ReserveActivity.this).setTitle("失败").setMessage("提交失败。").setNegativeButton("确定",null).show();
				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged, so the user sees no dialog.
					Log.e("err", "json convert failed.");
				}
			}
		}
	}
}
