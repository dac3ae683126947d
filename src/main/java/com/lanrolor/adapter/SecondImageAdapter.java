/*
 * Shows a JSON array of image entries as a strip of image cells and opens an image viewer when one
 * is tapped. Each cell loads its picture with Picasso from a fixed host plus the entry's oldpic
 * path. A tap hands that path and the whole array to Popviewimage.
 */
package com.lanrolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrolor.emarket.R;
import com.lanrolor.popwind.Popviewimage;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手信息图片列表（一行），点击图片打开大图浏览
 */
public class SecondImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private JSONArray imagelist;

	public SecondImageAdapter(Context context, JSONArray imagelist) {
		this.context = context;
		this.imagelist = imagelist;
	}

	@Override
	public int getCount() {
		return imagelist.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// Null when the entry isn't a JSON object.
		JSONObject jsonObject = null;
		try {
			jsonObject = imagelist.getJSONObject(position);
		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sechonimage_item, null);
		}
		// The image view is looked up on every bind because no holder is kept on the tag.
		image = (ImageView) convertView.findViewById(R.id.image);
		try {
			Picasso.with(context).load("http://app-host.example/" + getItem(position).getString("oldpic")).into(image);
		} catch (JSONException e) {
			Log.e("err", "json format err.");
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// This needs the adapter to have been built with an Activity, since the context is
			// cast for the viewer.
			new Popviewimage((Activity) context, getItem(position).getString("oldpic"), imagelist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
