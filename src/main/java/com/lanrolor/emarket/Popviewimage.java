/*
 * Displays one remote image in a zoomable PhotoView inside a centred popup over the dimmed host
 * activity. The image path passed to the constructor is appended to the service base URL and
 * loaded by Picasso, and the close icon restores full opacity and dismisses the popup.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

@SuppressWarnings("deprecation")
public class Popviewimage extends PopupWindow {

    private Activity mcontext;
    private View mMenuView;
    private ImageView imgClose;
    private PhotoView ukimg;
    private String bitmapimg;


    /**
     * img is a path relative to the service root, since it is joined onto the base address rather
     * than used on its own.
     */
    public Popviewimage(Activity context, String img) {
        super(context);
        // 使背景变暗
        WindowManager.LayoutParams p = context.getWindow().getAttributes();  //获取界面属性对象
        p.alpha = 0.5f;  //设置透明度
        context.getWindow().setAttributes(p);
        this.mcontext = context;
        bitmapimg = img;
        Show();

    }

    private void Show() {

        LayoutInflater inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popviewimage, null);

        imgClose = (ImageView) mMenuView.findViewById(R.id.imageviewclose);
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close(view);
            }
        });


        ukimg = (PhotoView) mMenuView.findViewById(R.id.ukimg);
        // Picasso loads in the background, so the popup can appear before the image is drawn.
        Picasso.with(mcontext).load("http://service.shop.example/" + bitmapimg).into(ukimg);


        imgClose.bringToFront();

        // 设置弹出窗口的 View
        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Log.println(Log.INFO, "width", ViewGroup.LayoutParams.WRAP_CONTENT + "");
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗口的背景

        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.getBackground().setAlpha(0);

        // Unlike the address and card popups, this one shows itself as soon as it is constructed.
        this.showAtLocation(mMenuView, Gravity.CENTER, 0, 0);
    }


    /**
     * The only place in this class that undoes the dimming, because no dismiss listener is
     * registered.
     */
    public void close(View view) {
        WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
        p.alpha = 1f;  //设置透明度
        mcontext.getWindow().setAttributes(p);
        dismiss();
    }
}
