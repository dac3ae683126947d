/*
 * Edits the user's name, prefilled from the "name" extra. It posts the user id and the new name as
 * a UTF-8 form to the modify-info service. On Result 1 it closes; otherwise it shows a toast
 * chosen from the response's Code.
 */
package com.lanrolor.emarket;

import android.app.Activity;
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

public class ModifyNameActivity extends Activity {
	
	private EditText name;
	private View loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		name = (EditText)findViewById(R.id.name);
		loading = findViewById(R.id.loading);
		String nameStr = this.getIntent().getStringExtra("name");
		if(nameStr != null){
			name.setText(nameStr);
		}
	}
	
    public void save(View sender){
        // An empty field is rejected before any request is made.
        if(name.getText().length() == 0){
        	Toast.makeText(this,"请输入公司名称。",Toast.LENGTH_LONG).show();
        }else{
		        List<NameValuePair> params = new ArrayList<NameValuePair>();
		        params.add(new BasicNameValuePair("id",EmarketApplication.getUserID()));
		        params.add(new BasicNameValuePair("name",name.getText().toString()));
		        try {
		        	// The explicit utf-8 charset keeps non-ASCII names intact in the form body.
		        	new ModifyInfo().setEntity(new UrlEncodedFormEntity(params,"utf-8")).execute("http://service.shop.example/customer/modifyinfo.ashx");
		        } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
        }
    }
	
	private class ModifyInfo extends PostData{
		
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			// Failures give three cases: an exception shows the generic text, Codes 1 and 2 map to
			// specific texts, and bad JSON falls back to the generic text.
			if(result instanceof Exception){
				Toast.makeText(ModifyNameActivity.this, "保存失败。", Toast.LENGTH_LONG).show();
			}else{
				try{
					JSONObject object = new JSONObject((String)result);
					if(object.getInt("Result") == 1){
						// The screen finishes without calling setResult, so a caller waiting for a
						// result receives RESULT_CANCELED.
						finish();
					}else{
						String message = "保存失败。";
						switch(object.getInt("Code")){
						case 1:message = "服务器未响应。";break;
						case 2:message = "无效参数。";break;
						}
						Toast.makeText(ModifyNameActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
					Toast.makeText(ModifyNameActivity.this, "保存失败。", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
