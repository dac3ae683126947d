/*
 * Pages through a JSONArray of image URLs, one NetworkImageView per entry, and redraws a row of
 * dots each time a page is selected, marking the selected index. The same object serves as pager
 * adapter and page-change listener, so it must be registered in both roles for the dots to follow
 * the pages.
 */
package com.lanrolor.emarket;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrolor.customcontrol.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private Context context;
	private JSONArray list;
	private LinearLayout dots;

	public ImageAdapter(Context c, JSONArray asList, LinearLayout ll) {
		context = c;
		list = asList;
		dots = ll;
	}

	/**
	 * Rebuilds every dot from scratch: one 10 dp square per entry with 5 dp margins, using the
	 * selected drawable only at position. Nothing is drawn when context is null.
	 */
	public void reloadDots(int position) {
		if (context != null) {
			dots.removeAllViews();
			for (int i = 0; i < list.length(); i++) {
				ImageView dot = new ImageView(context);
				dot.setImageResource(position == i ? R.drawable.dot_selected
						: R.drawable.dot_normal);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						Util.dp2px(10), Util.dp2px(10));
				lp.setMargins(Util.dp2px(5), Util.dp2px(5), Util.dp2px(5),
						Util.dp2px(5));
				dots.addView(dot, lp);
			}
		}
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page key returned by instantiateItem is the view itself.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return list.length();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		NetworkImageView niv = new NetworkImageView(context);
		niv.setAdjustViewBounds(true);
		try {
			// A failed read is only logged, and the page is still added, without an image.
			niv.loadNetworkImage((list.getString(position)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ViewPager) container).addView(niv);
		return niv;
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
		reloadDots(arg0);
	}

}
