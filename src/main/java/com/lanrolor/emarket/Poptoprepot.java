/*
 * Presents a complaint form for the item identified by id: a phone field, a type chosen from a
 * resource string list, and submit and close buttons. The constructor dims the host window. Show()
 * both builds the popup and displays it centred at once, then wires the controls. submit checks
 * the input and posts id, tel and type as a UTF-8 form through the PostData subclass, whose
 * onPostExecute turns the JSON reply into a toast and closes the popup on success. Opacity is
 * restored by close, by the dismiss listener and by the success path.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.network.PostData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Poptoprepot extends PopupWindow {

    private Activity mcontext;
    private View mMenuView;
    private EditText txttel;
    private TextView txttype;
    private Button butok;
    /**
     * Identifier sent as the id form field with every complaint.
     */
    private String id;
    private Button butclose;

    public Poptoprepot(Activity context, String id) {
        super(context);
        // 使背景变暗
        WindowManager.LayoutParams p = context.getWindow().getAttributes();  //获取界面属性对象
        p.alpha = 0.5f;  //设置透明度
        context.getWindow().setAttributes(p);
        this.mcontext = context;
        this.id = id;
        Show();

    }

    private void Show() {

        LayoutInflater inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popsecondtoprepot, null);
        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Log.println(Log.INFO, "width", ViewGroup.LayoutParams.WRAP_CONTENT + "");
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        new ColorDrawable(0x00000000);
        this.getBackground().setAlpha(0);
        // 设置弹出窗口可获取焦点
        this.setFocusable(true);
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
                p.alpha = 1f;  //设置透明度
                mcontext.getWindow().setAttributes(p);
            }
        });
        // The popup is displayed before its child views are looked up; the lookups go through
        // mMenuView directly, so this order still works.
        this.showAtLocation(mMenuView, Gravity.CENTER, 0, 0);

        txttel = (EditText) mMenuView.findViewById(R.id.txttel);
        txttel.setFocusable(true);
        // Moves input focus to the phone field once the popup is showing.
        txttel.requestFocus();
        txttel.setFocusableInTouchMode(true);

        txttype = (TextView) mMenuView.findViewById(R.id.txttype);
        txttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opeType(view);
            }
        });
        butok = (Button) mMenuView.findViewById(R.id.butok);
        butok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit(view);
            }
        });
        butclose = (Button) mMenuView.findViewById(R.id.butclose);
        butclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(view);
            }
        });

    }

    public void close(View view) {
        WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
        p.alpha = 1f;  //设置透明度
        mcontext.getWindow().setAttributes(p);
        dismiss();
    }

    public void opeType(View view) {
        // Options come from the type string array resource. Choosing index i writes strings[i]
        // into txttype, and submit later sends that text unchanged.
        final String[] strings = mcontext.getResources().getStringArray(R.array.type);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mcontext);
        dialog.setTitle("请选择投诉类别");
        dialog.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                txttype.setText(strings[i]);

            }
        });
        AlertDialog al = dialog.create();
        al.show();
    }

    public void submit(View view) {
        // Only the length is tested: the phone text must be exactly 11 characters and a type must
        // have been chosen. For example, a 10-character entry or an untouched type field shows the
        // error toast and sends nothing.
        if (txttel.getText().toString().length() != 11 || txttype.getText().toString().length() == 0) {
            Toast.makeText(mcontext, "请填写正确的电话或投诉类别！", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        params.add(new BasicNameValuePair("tel", txttel.getText().toString()));
        params.add(new BasicNameValuePair("type", txttype.getText().toString()));
        try {
            // setEntity returns the task, so the form body is attached before execute posts it to
            // the report endpoint.
            new SetGoPrePot()
                    .setEntity(new UrlEncodedFormEntity(params, "utf-8"))
                    .execute("http://service.shop.example/"
                            + "SecondhandInfo/Toprepot.ashx");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch exists only for the checked
            // exception that the entity constructor declares.
            e.printStackTrace();
        }

    }

    /**
     * Posts in the background. onPostExecute receives either an Exception or the response body,
     * and the String cast below relies on the body being text.
     */
    private class SetGoPrePot extends PostData {
        /**
         * Left empty, so no progress indicator is shown while the request runs.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object data) {
            // A request failure arrives as an Exception and is passed over here without any
            // message.
            if (!(data instanceof Exception)) {
                try {

                    JSONObject object = new JSONObject((String) data);
                    // Result 1 means success: toast, restore opacity, dismiss. Otherwise Code
                    // picks the message: 1 is server not responding, 2 is invalid parameters, 3 is
                    // not enough remaining points, and any other code keeps the generic failure
                    // text.
                    if (object.getInt("Result") == 1) {
                        Toast.makeText(mcontext, "投诉成功", Toast.LENGTH_SHORT).show();

                        WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
                        p.alpha = 1f;  //设置透明度
                        mcontext.getWindow().setAttributes(p);
                        dismiss();
                    } else {
                        int code = object.getInt("Code");
                        String msg = "投诉失败。";
                        switch (code) {
                            case 1:
                                msg = "服务器未响应。";
                                break;
                            case 2:
                                msg = "无效参数。";
                                break;
                            case 3:
                                msg = "剩余积分不足。";
                                break;
                        }
                        Toast.makeText(mcontext, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks Result or Code, ends here with the
                    // generic failure toast.
                    e.printStackTrace();
                    Toast.makeText(mcontext, "投诉失败。", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
