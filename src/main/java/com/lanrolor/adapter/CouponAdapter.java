/*
 * Draws coupon rows from a JSON array whose objects supply couponName, beginTime, endTime,
 * ShopType, couponPrice, couponType, shopPrice, couponDay and CouponUrl. Before drawing, the
 * public itemid should hold R.id.tabItem1, tabItem2 or tabItem3, because it selects the status
 * image and, for tabItem1, the expiry note. add appends more rows to the same array in place, but
 * it does not notify the list, so a redraw must be triggered separately.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.util.Log;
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

public class CouponAdapter extends BaseAdapter {
	
	private  Context context;
	private  JSONArray jsonArray;
	/**
	 * Any value other than the three tab ids, including the default 0, leaves the status image and
	 * couponinfo as they were, so a recycled row keeps what it last showed.
	 */
	public int itemid;
	public CouponAdapter(Context context,JSONArray jsonArray){
		this.context = context;
		this.jsonArray = jsonArray;
	}
	public void add(JSONArray jsonArray){
		// Each object is appended by reference to the adapter's own array. An element that is not
		// a JSON object is logged and skipped, and the remaining elements are still added.
		for(int i=0;i<jsonArray.length();i++){
			try {
				this.jsonArray.put(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount(){
		return this.jsonArray.length();
	}
	
	@Override
	public JSONObject getItem(int arg0){
		JSONObject item=null;
		// A bad index or non-object element returns null rather than throwing.
		try {
			item = this.jsonArray.getJSONObject(arg0);
		}catch (JSONException e) {
		}
		return item;
	}
	
	@Override
	public long getItemId(int arg0){
		return arg0;
	}
	
	
	private class ViewHolder
	{
		public NetworkImageView icon;
		public ImageView status;
		public TextView couponName;
		public TextView beginTime;
		public TextView endTime;
		public TextView shopType;
		public TextView txtprice;
		public TextView couponinfo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView== null) {
			holder= new ViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.cell_couponall, null);
			holder.icon= (NetworkImageView) convertView.findViewById(R.id.icon);
			holder.status= (ImageView) convertView.findViewById(R.id.status);
			holder.txtprice= (TextView) convertView.findViewById(R.id.txtprice);
			holder.couponName= (TextView) convertView.findViewById(R.id.couponName);
			holder.beginTime= (TextView) convertView.findViewById(R.id.beginTime);
			holder.endTime= (TextView) convertView.findViewById(R.id.endTime);
			holder.couponinfo= (TextView) convertView.findViewById(R.id.couponinfo);
			holder.shopType= (TextView) convertView.findViewById(R.id.shopType);
			convertView.setTag(holder);
		}
		else {
			holder= (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject= this.getItem(position);
		try{
			holder.couponName.setText(jsonObject.getString("couponName"));
			holder.beginTime.setText(jsonObject.getString("beginTime"));
			holder.endTime.setText(jsonObject.getString("endTime"));
			// Wraps the ShopType value as 限…类别, e.g. ShopType X shows 限X类别.
			holder.shopType.setText("限"+jsonObject.getString("ShopType")+"类别");
			// getInt truncates a fractional number, e.g. couponPrice 12.5 shows 12.
			holder.txtprice.setText(jsonObject.getInt("couponPrice") + "");
			// This overwrites the couponName set above. couponType 1 with shopPrice 100 shows
			// 满100可使用; any other type shows 不限金额.
			if(jsonObject.getInt("couponType")==1){
				holder.couponName.setText("满"+jsonObject.getInt("shopPrice")+"可使用");
			}else{
				holder.couponName.setText("不限金额");
			}
			//可用优惠券
			if(itemid==R.id.tabItem1){
				// couponDay from 1 to 7 marks 即将过期, 0 or less marks 已过期, above 7 adds no note.
				if(jsonObject.getInt("couponDay")>0&&jsonObject.getInt("couponDay")<=7){
					// All three branches set the same kyyhq image; only the couponinfo note
					// differs.
					holder.status.setImageDrawable(context.getResources().getDrawable(
							R.drawable.kyyhq));
					holder.couponinfo.setText("(即将过期)");
				}
				else if(jsonObject.getInt("couponDay")<=0){
					holder.status.setImageDrawable(context.getResources().getDrawable(
							R.drawable.kyyhq));
					holder.couponinfo.setText("(已过期)");
				}
				else{
					holder.status.setImageDrawable(context.getResources().getDrawable(
						R.drawable.kyyhq));
					holder.couponinfo.setText("");
				}
			}
			// Tabs 2 and 3 change only the image and do not reset couponinfo, so a recycled view
			// can keep a note from tab 1.
			if(itemid==R.id.tabItem2)
				holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.ysxyhq));
			if(itemid==R.id.tabItem3)
				holder.status.setImageDrawable(context.getResources().getDrawable(R.drawable.sxyhq));
			// If CouponUrl is absent, getString throws and the icon and background steps below are
			// skipped.
			String imgPath=jsonObject.getString("CouponUrl");
			// An empty CouponUrl skips loading; the icon is cleared first, so no old image is kept.
			holder.icon.setImageDrawable(null);
			if (imgPath.length()!=0){
				holder.icon.loadNetworkImage(imgPath);
			}
			// the icon only supplies the cell's background drawable
			holder.icon.setVisibility(View.GONE);
			// The background is whatever drawable the icon holds right after the load request, and
			// it is null when no image has been set.
			convertView.setBackgroundDrawable(holder.icon.getDrawable());
		}catch(JSONException e){
			Log.e("err", "json format err.");
		}
		return convertView;
	}

}
