/*
 * Renders coupon rows from a JSONArray, showing price, spend threshold, dates, category limit, an
 * expiry note and a radio image driven by each object's flagselect. Rows are reused through a
 * ViewHolder tag, and each row's click goes to an ImgClickListener bound to its position. A click
 * on a selected coupon clears flagselect and reports null to the BuyCouponListener; any other
 * click passes the object on, and the list is then redrawn. The adapter never sets flagselect to
 * true itself, so the listener must mark the chosen coupon for its radio to show as selected.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.emarket.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YhqlistAdapter extends BaseAdapter {
    private Context mContext;
    public JSONArray jsonArray;
    /**
     * Called on every row click without a null check, so it must be supplied.
     */
    private BuyCouponListener listener;

    public YhqlistAdapter(Context context, JSONArray aJsonArray,
                          BuyCouponListener l) {
        mContext = context;
        jsonArray = aJsonArray;
        listener = l;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Null when position is out of range or the element is not an object.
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
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches child views only when there is no recycled row; otherwise the cached
        // holder is read back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.yhq_item, null);
            viewHolder.yhqimg = (NetworkImageView) convertView
                    .findViewById(R.id.yhqimg);
            viewHolder.selectimage = (ImageView) convertView
                    .findViewById(R.id.selectimag);
            viewHolder.txtprice = (TextView) convertView
                    .findViewById(R.id.txtprice);
            viewHolder.couponName = (TextView) convertView
                    .findViewById(R.id.couponName);
            viewHolder.beginTime = (TextView) convertView
                    .findViewById(R.id.beginTime);
            viewHolder.endTime = (TextView) convertView
                    .findViewById(R.id.endTime);
            viewHolder.couponinfo = (TextView) convertView
                    .findViewById(R.id.couponinfo);
            viewHolder.shopType = (TextView) convertView
                    .findViewById(R.id.shopType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObject = getItem(position);
        try {
            String imagurl = jsonObject.getString("couponUrl");
            // Cleared first so a recycled row does not keep the previous coupon's image.
            viewHolder.yhqimg.setImageDrawable(null);

            if (imagurl.length() != 0) {
                viewHolder.yhqimg.loadNetworkImage(imagurl);
            }
            viewHolder.couponName.setText(jsonObject.getString("couponName"));
            viewHolder.beginTime.setText(jsonObject.getString("beginTime"));
            viewHolder.endTime.setText(jsonObject.getString("endTime"));
            viewHolder.couponName.setText(jsonObject.getString("couponName"));
            // e.g. ShopType "fruit" gives "限fruit类别".
            viewHolder.shopType.setText("限"
                    + jsonObject.getString("ShopType") + "类别");

            // Appending "" turns the double into text, so a price of 10 shows as "10.0".
            viewHolder.txtprice.setText(jsonObject.getDouble("couponPrice")
                    + "");
            // couponType 1 replaces the name with a spend threshold, e.g. shopPrice 100 gives
            // "满100.0可使用"; any other type shows "不限金额".
            if (jsonObject.getInt("couponType") == 1) {
                viewHolder
                        .couponName.setText("满" + jsonObject.getDouble("shopPrice")
                        + "可使用");
            } else {
                viewHolder.couponName.setText("不限金额");
            }
            // couponDay from 1 to 7 shows "(即将过期)", 0 or below shows "(已过期)", 8 and above shows
            // nothing; clearing the text matters for recycled rows.
            if (jsonObject.getInt("couponDay") > 0
                    && jsonObject.getInt("couponDay") <= 7) {
                viewHolder.couponinfo.setText("(即将过期)");
            } else if (jsonObject.getInt("couponDay") <= 0) {
                viewHolder.couponinfo.setText("(已过期)");
            } else {
                viewHolder.couponinfo.setText("");
            }
            viewHolder.yhqimg.setVisibility(View.GONE);
            convertView.setBackgroundDrawable(viewHolder.yhqimg.getDrawable());
            // Replaces the image view's id with the coupon id; the row still reaches this view
            // through the holder, not by its layout id.
            viewHolder.yhqimg.setId(jsonObject.getInt("id"));
            convertView.setTag(viewHolder);
            // A new listener on each bind ties the click to this row's current position.
            convertView.setOnClickListener(new ImgClickListener(position));
            // 选中或没选中
            viewHolder.selectimage.bringToFront();
            // flagselect false shows the empty radio and true the selected one; a missing key
            // throws and leaves the previous image.
            if (!jsonObject.getBoolean("flagselect")) {
                viewHolder.selectimage.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.newrno_radio));
            } else {
                viewHolder.selectimage.setImageDrawable(mContext.getResources()
                        .getDrawable(R.drawable.newselect_radio));
            }
        } catch (JSONException e) {
        }
        // Fields set before a JSONException keep their new values, while later ones keep a
        // recycled row's old content.
        return convertView;
    }

    private class ViewHolder {
        public NetworkImageView yhqimg;
        public ImageView selectimage;
        public TextView txtprice, couponName, beginTime, endTime, couponinfo,
                shopType;
    }

    /**
     * Stores the position, not the object, and rereads getItem at click time, so it acts on
     * whatever sits at that index then.
     */
    class ImgClickListener implements View.OnClickListener {
        private int position;

        public ImgClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // A selected coupon is deselected here and the listener gets null; an unselected
                // one is only passed on and stays false unless the listener sets it.
                // notifyDataSetChanged then redraws every radio from the current flags.
                if (getItem(position).getBoolean("flagselect")) {
                    getItem(position).put("flagselect", false);
                    listener.GetCoupon(null);
                } else {
                    listener.GetCoupon(getItem(position));
                }
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GetCoupon receives the clicked coupon object, or null when the selection is cleared.
     */
    public interface BuyCouponListener {
        public void GetCoupon(JSONObject jObject);
    }
}
