/*
 * Shows a looping banner of images from a JSON array in a ViewPager and keeps a row of dot
 * indicators in step with the current page. getCount reports a huge page count so swiping seems
 * endless, and instantiateItem and onPageSelected map each virtual position back to a real item by
 * modulo. Each image view carries its JSON object as a tag. A tap opens either a named activity or
 * ADDetailActivity, depending on the object's "view_type".
 */
package com.lanrolor.emarket;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolor.customcontrol.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADAdapter extends PagerAdapter implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private JSONArray list;
	private Context context;
	private LinearLayout dots;

	public ADAdapter(Context context, JSONArray jsonArray, LinearLayout dots) {
		this.context = context;
		this.list = jsonArray;
		this.dots = dots;
	}

	// 重置焦点图标
	private void reloadDots(int index) {
		// Rebuilds every dot on each call, one per array item, with only the one at index drawn as
		// selected. For example, 3 items and index 1 give unselected, selected, unselected. With
		// no context nothing is redrawn.
		if (this.context != null) {
			this.dots.removeAllViews();
			for (int i = 0; i < this.list.length(); i++) {
				ImageView dot = new ImageView(this.context);
				dot.setImageResource(index == i ? R.drawable.select_banble
						: R.drawable.noselect_banble);
				// Each dot is a 10dp square with a 5dp margin on all sides, converted to pixels
				// through Util.dp2px.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dp2px(10), Util.dp2px(10));
				lp.setMargins(Util.dp2px(5), Util.dp2px(5), Util.dp2px(5),
						Util.dp2px(5));
				this.dots.addView(dot, lp);
			}
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		// A single banner gives a one-page pager that cannot be swiped around. Any other count
		// reports Integer.MAX_VALUE pages, and positions are folded back with modulo elsewhere.
		return list.length() == 1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView iv = new NetworkImageView(this.context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setClickable(true);
		iv.setOnClickListener(this);
		try {
			// Maps the virtual page to a real item. For example, 3 items and position 7 give item
			// 1. The tag is what onClick reads back.
			JSONObject object=list.getJSONObject(position % list.length());
			iv.setTag(object);
			iv.loadNetworkImage(object.getString("img"));
		} catch (JSONException e) {
			// On a JSON error the view is still added, but it has no tag and no image.
			e.printStackTrace();
		}
		((ViewPager) container).addView(iv);
		// The view itself is the page key, which is why isViewFromObject compares by identity.
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Uses the same modulo fold as instantiateItem, so the highlighted dot matches the shown
		// banner.
		reloadDots(arg0 % list.length());
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent(this.context, ADDetailActivity.class);
		JSONObject object=(JSONObject)v.getTag();
		try {
			// For view_type "-1", web_url is itself a JSON text whose "ANDROID" key names an
			// activity class. Class.forName confirms the class exists first; if it does not,
			// ClassNotFoundException is caught and nothing starts. Every other type opens
			// ADDetailActivity with view_type, web_url and id as string extras.
			if(object.getString("view_type").equals("-1")){
				JSONObject card=new JSONObject(object.getString("web_url"));
				Class.forName(card.getString("ANDROID"));
				Intent fintent=new Intent();
				fintent.setClassName(this.context, card.getString("ANDROID"));
				this.context.startActivity(fintent);
			}else{
				intent.putExtra("view_type", object.getString("view_type"));
				intent.putExtra("web_url", object.getString("web_url"));
				intent.putExtra("id", object.getString("id"));
				this.context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
}
