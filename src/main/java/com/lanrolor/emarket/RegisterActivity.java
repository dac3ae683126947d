/*
 * Registers a customer account by phone number. getCaptcha records the entered number, requests a
 * captcha in the background and starts a 60-second countdown thread that reports each remaining
 * second to the main-thread handler, which relabels the captcha button and finally re-enables it.
 * When the request succeeds, GetCaptcha stores the returned code in captchaString. register then
 * checks the current form against the stored number and code before posting the fields, and
 * Register shows the outcome, closing the screen on success.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.network.GetData;
import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	/**
	 * Form fields; s_tel is optional and only sent when non-empty, while sex is read through its
	 * view tag rather than its text.
	 */
	private EditText tel,s_tel,captcha,pwd,name;
	private TextView sex;
	private Button captchaButton;
	private View loading;
	/**
	 * Empty until a captcha response with Result 1 arrives; register refuses to submit while it is
	 * empty.
	 */
	private String captchaString;//验证码
	/**
	 * Number the captcha was requested for; register rejects the form if the tel field no longer
	 * matches it, ignoring case.
	 */
	private String telString;//手机号
	/**
	 * Seconds left in the countdown, written by the background thread and passed to handler as the
	 * message code, where 0 means finished.
	 */
	private int tick;//倒计时
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		this.tel = (EditText) this.findViewById(R.id.tel);
		this.s_tel = (EditText) this.findViewById(R.id.s_tel);
		this.captcha = (EditText) this.findViewById(R.id.captcha);
		this.pwd = (EditText) this.findViewById(R.id.pwd);
		this.name = (EditText) this.findViewById(R.id.name);
		this.sex = (TextView) this.findViewById(R.id.sex);
		this.captchaButton = (Button) this.findViewById(R.id.captchaButton);
		this.loading = this.findViewById(R.id.loading);
		
		// Both start empty so register asks for a captcha to be fetched first.
		this.captchaString = "";//验证码
		this.telString = "";//手机号
	}

	public void getCaptcha(View v)
	{
		// An empty number shows a toast and sends no request.
		if(this.tel.getText().length() == 0)
			Toast.makeText(this, "请输入手机号。", Toast.LENGTH_LONG).show();
		else
		{
			this.telString = this.tel.getText().toString();
			// Cleared so a code from an earlier request cannot be accepted while the new one is
			// pending.
			this.captchaString = "";
			// Uri.encode escapes the number for use as the tel query parameter.
			new GetCaptcha().execute("https://service.emarket.example/" + "customer/getcaptcha.ashx" + "?tel=" + Uri.encode(this.tel.getText().toString()));
			
			final Button btn = (Button) v;
			// The button stays disabled until handler receives 0; posting 60 right away shows the
			// starting count before the first second passes.
			btn.setEnabled(false);
			this.tick = 60;
			this.handler.sendEmptyMessage(this.tick);
			new Thread(new Runnable(){//倒计时
				public void run() {
					// Decrements once per second, for example 60, 59, ... 1, 0, posting each new
					// value; the loop exits after posting 0, and an interrupted sleep skips that
					// decrement and tries again.
					while(RegisterActivity.this.tick != 0)
					{
						try{
							Thread.sleep(1000);
							RegisterActivity.this.tick = RegisterActivity.this.tick - 1;
							RegisterActivity.this.handler.sendEmptyMessage(RegisterActivity.this.tick );
						}catch(InterruptedException e){
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	
	public void changeSex(View v)
	{
		new AlertDialog.Builder(this)  
		.setItems( new String[] { "女", "男" },   
				new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						// Index 1 selects the male label and 0 the female label; the index, as
						// text, goes into the tag that register posts as sex.
						RegisterActivity.this.sex.setText((which == 1 ? "男" : "女"));  
						RegisterActivity.this.sex.setTag("" + which);
					}  
				} )
		.show();  
	}
	
	public void register(View v)
	{
		// Checks run in order and stop at the first failure, each shown as a toast: number
		// present, captcha fetched, number unchanged since fetching, code entered, code matching
		// the stored one case-insensitively, password, then company name.
		if(this.tel.getText().length() == 0)
			Toast.makeText(this, "请输入手机号。", Toast.LENGTH_LONG).show();
		else if(this.captchaString.length() == 0 || this.telString.length() == 0 )
				Toast.makeText(this, "请获取验证码。", Toast.LENGTH_LONG).show();
		else if(!this.telString.equalsIgnoreCase(this.tel.getText().toString() ))
			Toast.makeText(this, "手机号已改变，请重新获取验证码。", Toast.LENGTH_LONG).show();
		else if(this.captcha.getText().length() == 0)
			Toast.makeText(this, "请输入验证码。", Toast.LENGTH_LONG).show();
		else if(!this.captchaString.equalsIgnoreCase(this.captcha.getText().toString() ))
			Toast.makeText(this, "验证码有误。", Toast.LENGTH_LONG).show();
		else if(this.pwd.getText().length() == 0)
			Toast.makeText(this, "请输入密码。", Toast.LENGTH_LONG).show();
		else if(this.name.getText().length() == 0)
			Toast.makeText(this, "请输入公司名称。", Toast.LENGTH_LONG).show();
		else
		{
			ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
			postData.add(new BasicNameValuePair("tel", this.tel.getText().toString()));
			postData.add(new BasicNameValuePair("pwd", this.pwd.getText().toString()));
			postData.add(new BasicNameValuePair("name", this.name.getText().toString()));
			// The tag holds the index chosen in changeSex, so the sex value comes from the dialog
			// choice.
			postData.add(new BasicNameValuePair("sex", this.sex.getTag().toString()));
			if(this.s_tel.getText().length() > 0)
				postData.add(new BasicNameValuePair("s_tel", this.s_tel.getText().toString()));
			try {
				// The form is encoded as UTF-8 before the call; if that encoding fails, nothing is
				// sent and only a stack trace is printed.
				new Register()
				.setEntity(new UrlEncodedFormEntity(postData, "utf-8"))
				.execute("https://service.emarket.example/" + "customer/register.ashx");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {//处理发来的消息
			// A what of 0 ends the countdown; any other value is shown as the seconds remaining,
			// for example "重新获取(42)".
			if(msg.what == 0)
			{
				RegisterActivity.this.captchaButton.setText("重新获取");
				RegisterActivity.this.captchaButton.setEnabled(true);
			}
			else
			{
				RegisterActivity.this.captchaButton.setText("重新获取(" + msg.what + ")");
			}
		}
	};
	
	/*获取验证码*/
	private class GetCaptcha extends GetData{
		protected void onPostExecute(Object result)
		{
			// An Exception result or a Result other than 1 shows a failure toast; a JSON parse
			// error is only printed.
			if(result instanceof Exception)
				Toast.makeText(RegisterActivity.this, "验证码获取失败。", Toast.LENGTH_LONG).show();
			else
			{
				try {
					// The result is handled as raw bytes and decoded with the platform default
					// charset.
					JSONObject jo = new JSONObject(new String((byte[])result));
					if(jo.getInt("Result") == 1)
					{
						RegisterActivity.this.captchaString = jo.getString("Value");
					}
					else
						Toast.makeText(RegisterActivity.this, "验证码获取失败。", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*注册*/
	private class Register extends PostData
	{
		protected void onPreExecute(){
			// loading is shown before the post and hidden again at the start of onPostExecute,
			// whatever the outcome.
			RegisterActivity.this.loading.setVisibility(View.VISIBLE);
		}
		protected void onPostExecute(Object result)
		{
			RegisterActivity.this.loading.setVisibility(View.GONE);
			if(result instanceof Exception)
				Toast.makeText(RegisterActivity.this, "注册失败。", Toast.LENGTH_LONG).show();
			else
			{
				try {
					// Unlike GetCaptcha, this result is cast to a String.
					JSONObject jo = new JSONObject((String)result);
					if(jo.getInt("Result") == 1)
					{
						new AlertDialog.Builder(RegisterActivity.this).setTitle("成功").setMessage("注册成功。").setNegativeButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								// The activity closes only once the user dismisses the success
								// dialog.
								RegisterActivity.this.finish();
							}
						}).show();
					}
					else
					{
						String msg = "注册失败。";
						// Code 1 means the server did not respond, 2 invalid parameters, 3 the
						// phone number already exists; any other code keeps the generic failure
						// message.
						switch(jo.getInt("Code"))
						{
						case 1:
							msg = "服务器未响应。";
							break;
						case 2:
							msg = "无效参数。";
							break;
						case 3:
							msg = "手机已存在。";
							break;
						}
						Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is reported to the user as a failed registration.
					Toast.makeText(RegisterActivity.this, "注册失败。", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
