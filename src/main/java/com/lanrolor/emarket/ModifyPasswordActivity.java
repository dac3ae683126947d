/*
 * Lets the user change their password. submit checks the three input fields locally, then posts
 * the stored user id with the old and new passwords as a UTF-8 form through a ModifyPassword task.
 * The task shows the loading view before the request and hides it afterwards, then reads the JSON
 * reply. Result 1 opens a dialog whose button closes the activity; any other Result shows a
 * message chosen by Code. The views looked up in onCreate are read later by submit and by the
 * task.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends Activity {
	
	private View loading;
	private EditText oldpwd;
	private EditText newpwd;
	private EditText confirmpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		
		oldpwd = (EditText)findViewById(R.id.oldPassword);
		newpwd = (EditText)findViewById(R.id.newPassword);
		confirmpwd = (EditText)findViewById(R.id.confirmPassword);
		loading = findViewById(R.id.loading);
	}
	
	public void submit(View v)
	{
		// The checks run in order and stop at the first failure, so only one toast appears. The
		// new password must differ from the old one and must match the confirmation, compared as
		// plain strings.
		if (oldpwd.getText().length() == 0)
			Toast.makeText(this,  "请输入旧密码。", Toast.LENGTH_LONG).show();
		else if (newpwd.getText().length() == 0)
			Toast.makeText(this,  "请输入新密码。", Toast.LENGTH_LONG).show();
		else if (confirmpwd.getText().length() == 0)
			Toast.makeText(this,  "请再次输入新密码。", Toast.LENGTH_LONG).show();
		else if (oldpwd.getText().toString().equals(newpwd.getText().toString()))
			Toast.makeText(this,  "旧密码和新密码相同。", Toast.LENGTH_LONG).show();
		else if (!confirmpwd.getText().toString().equals(newpwd.getText().toString()))
			Toast.makeText(this,  "两次新密码不一致。", Toast.LENGTH_LONG).show();
		else
		{
			ArrayList<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
			// The id comes from the private "User" preferences; when no id is stored, an empty
			// string is sent as the id.
			String id = getSharedPreferences("User", MODE_PRIVATE).getString("id", "");
			nvps.add(new BasicNameValuePair("id", id));
			nvps.add(new BasicNameValuePair("oldpwd", oldpwd.getText().toString()));
			nvps.add(new BasicNameValuePair("newpwd", newpwd.getText().toString()));
			try {
				// The form entity is attached before execute so the task posts these three pairs.
				// An UnsupportedEncodingException only prints a stack trace, and no request is
				// sent.
				new ModifyPassword().setEntity(new UrlEncodedFormEntity(nvps, "utf-8"))
						.execute("https://api.store.example/customer/modifypassword.ashx");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The loading view is shown in onPreExecute and hidden at the start of onPostExecute, whatever
	 * the outcome.
	 */
	private class ModifyPassword extends PostData
	{

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			
			// An Exception result counts as a failed request; any other result is cast to String
			// and parsed as JSON.
			if (result instanceof Exception)
				Toast.makeText(ModifyPasswordActivity.this, "密码修改失败。", Toast.LENGTH_LONG).show();
			else
			{
				try {
					JSONObject jo = null;
					jo = new JSONObject((String) result);
					// getInt throws JSONException when "Result" is missing or not numeric; the
					// catch below then shows the generic failure toast.
					int Result = jo.getInt("Result");
					if (Result == 1)
					{
						new AlertDialog.Builder(ModifyPasswordActivity.this)
							.setTitle("成功")
							.setMessage("密码修改成功。")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The activity finishes only when the dialog button is
									// pressed, so the success message stays on screen until then.
									finish();
								}
							}).show();
					}
					else
					{
						String msg = "密码修改失败。";
						// Code is read only on failure, and a missing Code also lands in the
						// catch. Codes other than 1, 2 and 3 keep the generic text; for example,
						// Code 5 shows the default failure message.
						int Code = jo.getInt("Code");
						switch (Code)
						{
						case 1:
							msg = "服务器未响应。";
							break;
						case 2:
							msg = "无效参数。";
							break;
						case 3:
							msg = "旧密码错误。";
							break;
						}
						Toast.makeText(ModifyPasswordActivity.this, msg, Toast.LENGTH_LONG).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ModifyPasswordActivity.this, "密码修改失败。", Toast.LENGTH_LONG).show();
				}
			}
				
		}
	}

}
