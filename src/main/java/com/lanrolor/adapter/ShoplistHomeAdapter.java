/*
 * Supplies the home screen's product rows from a JSONArray of product objects. getView reuses row
 * views through a ViewHolder kept as the view's tag and fills each row from getItem. It then
 * attaches a click handler that opens CommodityDetailActivity with the item's Shopid and its
 * shopattr text. onItemClick starts the same activity, but only when the adapter is also
 * registered as the list's item listener. add appends to the same array the adapter reads and
 * sends no change notice, so callers must call notifyDataSetChanged to show new rows.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.emarket.CommodityDetailActivity;
import com.lanrolor.emarket.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面商品适配类
 */
public class ShoplistHomeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Held by reference and not copied, so add and any outside change to this array change what
     * the list shows.
     */
    private JSONArray jsonArray;

    public ShoplistHomeAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    /**
     * Appends elements in order; an element that is not a JSONObject throws, is skipped with a
     * printed trace, and the rest are still added.
     */
    public void add(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                this.jsonArray.put(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Stays null when position is out of range or the element is not an object, since
        // getJSONObject throws in both cases.
        JSONObject jsonObject = null;
        try {
            jsonObject = jsonArray.getJSONObject(position);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // child views are cached in the tag; reused rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.cell_homeshoplist, null);
            viewHolder.icon = (NetworkImageView) convertView
                    .findViewById(R.id.icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.nows_price = (TextView) convertView
                    .findViewById(R.id.nows_price);
            viewHolder.model = (TextView) convertView.findViewById(R.id.model);
            viewHolder.shoppackage = (TextView) convertView
                    .findViewById(R.id.shoppackage);
            viewHolder.shops_price = (TextView) convertView
                    .findViewById(R.id.shops_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final JSONObject jsonObject = getItem(position);
        try {
            String url = jsonObject.getString("icon");
            // Clearing first stops a recycled row from showing the previous product's picture; an
            // empty url leaves the icon blank.
            viewHolder.icon.setImageDrawable(null);
            if (url.length() != 0) {
                viewHolder.icon.loadNetworkImage(url);
            }
            // Name and shop name are joined with no separator, e.g. "Apple" and "ShopA" give
            // "AppleShopA".
            viewHolder.name.setText(jsonObject.getString("name")
                    + jsonObject.getString("shopName"));
            // Current price per unit, e.g. price "12.5" and unit "kg" give "￥12.5/kg".
            viewHolder.nows_price.setText("￥" + jsonObject.getString("price")
                    + "/" + jsonObject.getString("unit"));
            viewHolder.shops_price.setText("￥" + jsonObject.getString("s_price")
                    + "/" + jsonObject.getString("unit"));
            // OR-ing in the strike-through flag keeps the view's other paint flags, so s_price
            // shows as a struck-out price.
            viewHolder.shops_price.setPaintFlags(
                    viewHolder.shops_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            JSONArray shopAttr = jsonObject.getJSONArray("shopattr");
            // Pairs are joined with no separator, e.g. [{color, red}, {size, L}] gives
            // "color:redsize:L"; an empty shopattr gives "属性:".
            String Attr = "";
            for (int i = 0; i < shopAttr.length(); i++) {
                JSONObject job = shopAttr.getJSONObject(i);
                Attr += job.getString("attrSizeName") + ":"
                        + job.getString("attrvalueName");
            }
            viewHolder.model.setText("属性:" + Attr);
            viewHolder.shoppackage.setText(jsonObject.getString("package"));
            convertView.setBackground(context.getResources().getDrawable(
                    R.drawable.shape_home_hotine));
            // Captures this position's jsonObject; every bind sets a new listener, so a recycled
            // row opens its current item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            CommodityDetailActivity.class);
                    try {
                        intent.putExtra("id", jsonObject.getString("Shopid"));
                        intent.putExtra("SaleAttr",
                                jsonObject.getString("shopattr"));
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            convertView.setFocusable(false);

        } catch (JSONException e) {
            // A missing key stops filling at that step; views not yet set may keep a recycled
            // row's old text.
            Log.e("err", "json format err.");
        }

        return convertView;
    }

    /**
     * Holds one row's child views so lookups run once per inflated row.
     */
    private class ViewHolder {
        public NetworkImageView icon;
        public TextView name, nows_price, shops_price, model, shoppackage;
    }

    /**
     * Sends the same extras as the row click: Shopid under "id" and shopattr under "SaleAttr" as
     * its JSON text.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(context, CommodityDetailActivity.class);
        try {
            intent.putExtra("id", getItem(position).getString("Shopid"));
            intent.putExtra("SaleAttr",
                    getItem(position).getString("shopattr"));
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
