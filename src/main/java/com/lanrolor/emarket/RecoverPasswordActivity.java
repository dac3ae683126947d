/*
 * Lets a user request a password reset by phone number. submit posts the number to the
 * recover-password service, and the inner PostData task shows a loading view while the request
 * runs. On success, a dialog says the new password was sent to the phone, and its button finishes
 * the activity. Failures are reported with toasts chosen from the reply's Code.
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

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoverPasswordActivity extends Activity {
    private EditText tel;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        tel=(EditText)findViewById(R.id.tel);
        loading=findViewById(R.id.loading);
    }

    /**
     * Public with a single View parameter, the shape a layout onClick handler needs. Only an empty
     * field is rejected; the number's format is left to the server.
     */
    public void submit(View sender){
        if(tel.getText().length()==0)
            Toast.makeText(this, "请输入手机号。", Toast.LENGTH_LONG).show();
        else{
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tel", tel.getText().toString()));
            try {
                // Each tap builds a new task, and nothing here stops a second tap while one is
                // still running.
                new RecoverPassword()
                        .setEntity(new UrlEncodedFormEntity(params, "utf-8"))
                        .execute("http://service.shop.example/" + "customer/recoverpassword.ashx");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private class RecoverPassword extends PostData {
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object data) {
            // loading is hidden first so that every outcome, including errors, clears it.
            loading.setVisibility(View.GONE);
            if (data instanceof Exception)
                Toast.makeText(RecoverPasswordActivity.this, "找回密码失败。",
                        Toast.LENGTH_LONG).show();
            else {
                try {
                    JSONObject object = new JSONObject((String) data);
                    // Result 1 shows the success dialog, and its button calls finish() to close
                    // this activity.
                    if (object.getInt("Result") == 1)
                        new AlertDialog.Builder(RecoverPasswordActivity.this)
                                .setTitle("成功").setMessage("我们已将您的新密码发送到您的手机，请使用新密码登录并尽快修改密码。")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        finish();
                                   }
                                }).show();
                    else {
                        String msg = "找回密码失败。";
                        // Code 1 is server not responding, 2 is invalid parameters and 3 is phone
                        // number not found; any other code keeps the generic failure message.
                        switch (object.getInt("Code")) {
                            case 1: msg = "服务器未响应。"; break;
                            case 2: msg = "无效参数。"; break;
                            case 3: msg = "手机号不存在。"; break;
                        }
                        Toast.makeText(RecoverPasswordActivity.this, msg,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed and no toast appears, although loading has
                    // already been hidden.
                    e.printStackTrace();
                }
            }
        }
    }
}
