/*
 * Builds a popup over a dimmed screen that lists delivery addresses from a JSON array, lets the
 * user pick one, and hands that choice to a parent callback on confirm. The constructor dims the
 * host activity window. Show() then inflates the layout and wires the list, the buttons and the
 * dismiss listener, but never displays the popup, so the caller must show it. Item taps, the
 * preselection of the first entry and the adapter (which receives this popup as its
 * IAddressSelect) all feed onHandSelect's three fields. EntBut forwards those fields to the parent
 * handler, and close and the dismiss listener restore full window opacity.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanrolor.adapter.AddressSelectAdapter;
import com.lanrolor.customcontrol.CuListView;
import com.lanrolor.imp.IAddressSelect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PopAddressSelect extends PopupWindow implements IAddressSelect {

    /**
     * Parent callback that receives the chosen address, price and minimum, but only when the
     * confirm button is pressed.
     */
    private IAddressSelect mhand;
    private Activity mcontext;
    private View mMenuView;
    private ImageView imgClose;
    private CuListView listView;
    private Button entBut;
    private Button cleanBut;
    /**
     * Current selection, written only through onHandSelect; these stay null until an item is
     * picked or preselected.
     */
    private String address;
    private String minNumber;
    private String price;
    private JSONArray array;
    private String paraddrStr;


    /**
     * Dims the host window to half opacity before building the view; every exit path later sets
     * alpha back to 1. addrSt must be non-null, because Show() calls equals on it.
     */
    public PopAddressSelect(Activity context, IAddressSelect mhand, JSONArray arr, String addrSt) {
        super(context);
        // 使背景变暗
        WindowManager.LayoutParams p = context.getWindow().getAttributes();  //获取界面属性对象
        p.alpha = 0.5f;  //设置透明度
        context.getWindow().setAttributes(p);
        this.mcontext = context;
        this.mhand = mhand;
        array = arr;
        paraddrStr = addrSt;
        Show();

    }

    private void Show() {

        LayoutInflater inflater = (LayoutInflater) mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popselectaddress, null);

        listView = (CuListView) mMenuView.findViewById(R.id.list);
        final AddressSelectAdapter ad = new AddressSelectAdapter(mcontext, array, this, paraddrStr);
        // With no address passed in, the first entry is preselected so that confirming without a
        // tap still returns a value. An empty array makes getJSONObject(0) throw; the exception is
        // only printed, and address, price and minNumber stay null.
        if (paraddrStr.equals("")) {
            try {
                JSONObject jsonObject = array.getJSONObject(0);
                onHandSelect(jsonObject.getString("dispatchingaddress"), jsonObject.getString("dispatchingPrice"), jsonObject.getString("minnumber"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listView.setAdapter(ad);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The list position is used directly as the array index, so each row must map
                    // to the array entry at the same index.
                    JSONObject jsonObject = array.getJSONObject(position);
                    ad.addr = jsonObject.getString("dispatchingaddress");
                    array.getJSONObject(position).put("dispatchingaddress", ad.addr);
                    onHandSelect(jsonObject.getString("dispatchingaddress"), jsonObject.getString("dispatchingPrice"), jsonObject.getString("minnumber"));
                    // Only the rows currently attached to the list are repainted white before the
                    // tapped row is shaded grey. The adapter is then refreshed with the same array
                    // and its new addr.
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View viewIm = parent.getChildAt(i);
                        viewIm.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    view.setBackgroundColor(Color.parseColor("#e0dfdf"));
                    ad.jsonArray = array;
                    ad.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        entBut = (Button) mMenuView.findViewById(R.id.entbut);
        // 确定给父页面传值
        entBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EntBut(view);
            }
        });

        cleanBut = (Button) mMenuView.findViewById(R.id.cleanbut);
        cleanBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(view);
            }
        });
        imgClose = (ImageView) mMenuView.findViewById(R.id.imageviewclose);

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close(view);
            }
        });


        // Raises the close icon above its sibling views so that taps reach it where they overlap.
        imgClose.bringToFront();

        // 设置弹出窗口的 View
        this.setContentView(mMenuView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Log.println(Log.INFO, "width", ViewGroup.LayoutParams.WRAP_CONTENT + "");
        // 设置弹出窗口的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗口的背景

        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A transparent, non-null background together with setFocusable(true) lets the PopupWindow
        // handle outside touches and the back key, which is why the dismiss listener below also
        // restores opacity.
        this.setBackgroundDrawable(dw);
        this.getBackground().setAlpha(0);
        // 设置弹出窗口可获取焦点
        this.setFocusable(true);
        // 点外面或返回键关闭时也恢复透明度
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
     * Passes the current selection to the parent handler. The values are null if nothing was ever
     * selected. It then restores opacity and closes.
     */
    public void EntBut(View view) {
        mhand.onHandSelect(address, price, minNumber);
        WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
        p.alpha = 1f;  //设置透明度
        mcontext.getWindow().setAttributes(p);
        // dismiss() also fires the dismiss listener, which sets alpha to 1 again; the repeat has
        // no further effect.
        dismiss();
    }

    /**
     * Shared by the cancel button and the close icon. It drops the selection without calling the
     * parent handler.
     */
    public void close(View view) {
        WindowManager.LayoutParams p = mcontext.getWindow().getAttributes();
        p.alpha = 1f;  //设置透明度
        mcontext.getWindow().setAttributes(p);
        dismiss();
    }

    /**
     * Callback target for both this popup's own item clicks and the adapter. It only stores the
     * values; nothing reaches the parent until EntBut runs.
     */
    @Override
    public void onHandSelect(String address, String price, String minNumer) {
        this.address = address;
        this.price = price;
        this.minNumber = minNumer;
    }
}
