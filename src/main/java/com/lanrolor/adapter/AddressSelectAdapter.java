/*
 * Each element of the JSON array must be an object with string-readable dispatchingaddress,
 * dispatchingPrice and minnumber values. The public addr and jsonArray are shared by getView and
 * onItemClick. getView greys any row whose address equals addr and calls onHandSelect each time
 * that row is drawn, so the callback can fire repeatedly while scrolling. A click rewrites addr,
 * but the shading only moves on a later redraw. Setting addr from outside changes which row is
 * shaded on the next draw.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolor.emarket.R;
import com.lanrolor.imp.IAddressSelect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists dispatch addresses from a JSON array and reports to mHand the one matching addr while
 * drawing, and the clicked one on item click.
 */
public class AddressSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {

	private  Context mContext;
	public  JSONArray jsonArray;
	IAddressSelect mHand;
	
	public String addr;
	public AddressSelectAdapter(Context  context,JSONArray  jsonArray,IAddressSelect mHand,String addr){
		mContext=context;
		this.jsonArray=jsonArray;
		this.mHand=mHand;
		this.addr=addr;
	}
	@Override
	public int getCount(){
		// Reads jsonArray directly, so a null array given to the constructor fails here.
		return jsonArray.length();
	}
	@Override
	public JSONObject getItem(int arg0){
		JSONObject item=null;
		// A JSONException from an index past the end or a non-object element is swallowed, and
		// null is returned instead.
		try {
			item=jsonArray.getJSONObject(arg0);
		}catch (JSONException e) {
		}
		return item;
	}
	
	@Override
	public long getItemId(int arg0){
		// The position doubles as the id, so ids shift if the array is reordered.
		return arg0;
	}
	
	private class ViewHolder
	{
		public TextView fhaddr;
		public TextView fhprice;
		public TextView minnumber;
	    
	}
	/**
	 * Remembers the last drawn or clicked row whose address equals addr.
	 */
	private JSONObject jsonobjectaddr;
	public View getView(int index, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A row is inflated and its three TextViews are cached in the tag only when no recycled
		// view is passed in; otherwise the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_selectaddress, null);
			holder.fhaddr = (TextView) convertView.findViewById(R.id.fhaddr);
			holder.fhprice= (TextView) convertView.findViewById(R.id.fhprice);
			holder.minnumber= (TextView) convertView.findViewById(R.id.minnumber);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = this.getItem(index);
		try{
			// A match such as addr "X" with a row whose dispatchingaddress is "X" gets the grey
			// #e0dfdf shade and fires onHandSelect. Every other row is reset to white, which
			// clears shading left on a recycled view. equals is called on the row value, so a null
			// addr matches nothing.
			if(jsonObject.getString("dispatchingaddress").equals(addr)){
				jsonobjectaddr=jsonObject;
				mHand.onHandSelect(jsonObject.getString("dispatchingaddress"),jsonObject.getString("dispatchingPrice"),jsonObject.getString("minnumber"));
				convertView.setBackgroundColor(Color.parseColor("#e0dfdf"));
			}
			else convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			
			holder.fhaddr.setText(jsonObject.getString("dispatchingaddress"));
			holder.fhprice.setText(jsonObject.getString("dispatchingPrice"));
			holder.minnumber.setText(jsonObject.getString("minnumber"));
		}catch(JSONException e)
		{
			// A missing key ends the try early, so the reused row can keep text from the entry it
			// showed before.
			Log.e("err", "json format err.");
		}
		
		return convertView;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		JSONObject jsonObject = this.getItem(arg2);
		try {
			// The clicked row becomes the remembered one, so the selection follows the click.
			jsonobjectaddr=jsonObject;
			// The new addr makes getView shade this row the next time the list redraws; this
			// handler does not request a redraw itself.
			addr=jsonObject.getString("dispatchingaddress");
			mHand.onHandSelect(jsonObject.getString("dispatchingaddress"),jsonObject.getString("dispatchingPrice"),jsonObject.getString("minnumber"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		arg1.setBackgroundColor(Color.parseColor("#e0dfdf"));
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		// Clears the background of the whole AdapterView, not of the row that onItemSelected
		// shaded.
		arg0.setBackgroundColor(Color.TRANSPARENT);
		
	}
}
