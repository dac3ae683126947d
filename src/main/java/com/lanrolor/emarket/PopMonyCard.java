/*
 * Shows a fixed card popup from the popmonycard layout over the host activity, which the
 * constructor dims to half opacity before Show() builds the view. Show() only configures the
 * window and never displays it, so the caller must show it. The close icon and the dismiss
 * listener both set the host window's alpha back to 1, so the screen is undimmed however the popup
 * closes.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanrolor.customcontrol.CuListView;

import org.json.JSONArray;

@SuppressWarnings("deprecation")
public class PopMonyCard extends PopupWindow {

    private Activity mcontext;
    private View mMenuView;
    private ImageView imgClose;
    private CuListView listView;
    private Button entBut;
    private Button cleanBut;
    private String address;
    private String minNumber;
    private String price;
    private JSONArray array;
    private String paraddrStr;


    /**
     * Dims first, then builds. The host must be an Activity because its Window attributes are
     * changed directly here and again when the popup closes.
     */
    public PopMonyCard(Activity context) {
        super(context);
        // 使背景变暗
        WindowManager.LayoutParams p = context.getWindow().getAttributes();  //获取界面属性对象
        p.alpha = 0.5f;  //设置透明度
        context.getWindow().setAttributes(p);
        this.mcontext = context;
        Show();

    }

    private void Show() {

        LayoutInflater inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popmonycard, null);

        imgClose = (ImageView) mMenuView.findViewById(R.id.imageviewclose);

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close(view);
            }
        });


        imgClose.bringToFront();

        // 设置弹出窗口的 View
        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Log.println(Log.INFO, "width", ViewGroup.LayoutParams.WRAP_CONTENT + "");
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗口的背景

        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The transparent background drawable, together with focusability, lets outside taps and
        // back presses dismiss the popup; the dismiss listener then undoes the dimming.
        this.setBackgroundDrawable(dw);
        this.getBackground().setAlpha(0);
        // 设置弹出窗口可获取焦点
        this.setFocusable(true);
        // 点外部或返回键关闭时也恢复透明度
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
                p.alpha = 1f;
                mcontext.getWindow().setAttributes(p);
            }
        });
    }


    /**
     * Restores opacity itself before calling dismiss(); the dismiss listener then repeats the same
     * assignment.
     */
    public void close(View view) {
        WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
        p.alpha = 1f;  //设置透明度
        mcontext.getWindow().setAttributes(p);
        dismiss();
    }

}
