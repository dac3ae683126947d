/*
 * Checks that both the phone and password fields are filled, then posts them as form fields to the
 * login service. On Result 1 it stores the user id, token and phone in the "User" preferences and
 * finishes with RESULT_OK. Any other outcome shows a toast chosen from the response's Code. A
 * successful registration launched from this screen also ends it with RESULT_OK.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText tel,pwd;
	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		tel = (EditText)findViewById(R.id.tel);
		pwd = (EditText)findViewById(R.id.pwd);
		loading = findViewById(R.id.loading);
	}
	
	public void login(View sender){
		// Phone is checked before password, and nothing is sent while either is empty.
		if(tel.getText().length() == 0){
        	Toast.makeText(this, "请输入手机号。", Toast.LENGTH_LONG).show();
		}else if(pwd.getText().length() == 0){
        	Toast.makeText(this, "请输入密码。", Toast.LENGTH_LONG).show();
		}else{
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("tel",tel.getText().toString()));
	        params.add(new BasicNameValuePair("pwd",pwd.getText().toString()));
	        try {
	        	// No charset is passed, so the form is encoded with UrlEncodedFormEntity's default
	        	// charset.
	        	new Login().setEntity(new UrlEncodedFormEntity(params)).execute("https://service.shop.example/customer/login.ashx");
	        } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void register(View sender){
		Intent intent = new Intent(this,RegisterActivity.class);
		startActivityForResult(intent, 1);
	}
	
	public void recoverPwd(View sender){
		Intent intent = new Intent(this,RecoverPasswordActivity.class);
		startActivity(intent);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the registration screen; passing its success on lets the caller treat
        // it like a login.
        if(requestCode == 1 && resultCode == RESULT_OK){
        	setResult(RESULT_OK);
        	finish();
        }
    }
	
	private class Login extends PostData{
		
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			if(result instanceof Exception){
				Toast.makeText(LoginActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
			}else{
				try{
					JSONObject object = new JSONObject((String)result);
					if(object.getInt("Result") == 1){
						SharedPreferences sp = getSharedPreferences("User",MODE_PRIVATE);
						// "Value" carries the user id. Each key is written and committed
						// separately.
						sp.edit().putString("id", object.getString("Value")).commit();
						sp.edit().putString("token", object.getString("token")).commit();
						sp.edit().putString("tel", tel.getText().toString()).commit();
						setResult(RESULT_OK);
						finish();
					}else{
						String message = "登录失败。";
						// Codes 1, 2 and 3 get specific texts; any other code keeps the generic
						// failure text. A JSON error also falls back to it.
						switch(object.getInt("Code")){
						case 1:message = "服务器未响应。";break;
						case 2:message = "无效参数。";break;
						case 3:message = "手机或密码错误。";break;
						}
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登录失败。", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
}
