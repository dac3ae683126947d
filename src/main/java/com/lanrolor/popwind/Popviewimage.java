/*
 * Shows a centered, full-width image viewer over a half-dimmed activity and pages through the
 * pictures listed in a JSON array. The adapter builds one ImageView per array entry up front,
 * loads each entry's oldpic path with Picasso and attaches pinch-zoom. The pager then adds and
 * removes those same views by position. The close icon restores full window alpha and dismisses.
 */
package com.lanrolor.popwind;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.lanrolor.emarket.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Popviewimage extends PopupWindow {
	private Activity mcontext;
	private View mMenuView;
	private String bitmapimg;
	private ImageView imgClose;
	private PhotoView ukimg;
	ViewPager mViewPager;
	JSONArray jsonArray;
	List<ImageView> imageViews ;

	/**
	 * jsonArray must be non-null when the constructor runs, because the adapter built in Show
	 * reads it immediately.
	 */
	public Popviewimage(Activity actcontext, String info, JSONArray jsonArray) {
		super(actcontext);
		WindowManager.LayoutParams lp = actcontext.getWindow()
				.getAttributes();
		lp.alpha = 0.5f;
		actcontext.getWindow().setAttributes(lp);
		this.mcontext = actcontext;
		this.bitmapimg = info;
		this.jsonArray=jsonArray;
		Show();
	}

	private void Show() {
		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popviewimagepage, null);
		imgClose = (ImageView) mMenuView.findViewById(R.id.imageviewclose);
		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close(v);
			}
		});
		mViewPager=(ViewPager) mMenuView.findViewById(R.id.viewPager);
		// The adapter is created here, so every image starts loading as soon as the popup is
		// built.
		mViewPager.setAdapter(new ImageAdapter(mcontext));
		// Keeps the close icon drawn above the pager in the inflated layout.
		imgClose.bringToFront();
		setContentView(mMenuView);
		setWidth(RadioGroup.LayoutParams.MATCH_PARENT);
		Log.println(Log.INFO, "width", RadioGroup.LayoutParams.WRAP_CONTENT
				+ "");
		setHeight(RadioGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0);
		// A transparent background is set before its alpha is changed, so getBackground returns
		// this drawable.
		setBackgroundDrawable(dw);
		this.getBackground().setAlpha(0);
		showAtLocation(mMenuView, Gravity.CENTER, 0, 0);
		

	}

	public void close(View v) {
		WindowManager.LayoutParams lp = mcontext.getWindow().getAttributes();
		lp.alpha = 1f;
		mcontext.getWindow().setAttributes(lp);
		dismiss();
	}
	
	
	// 图片分页适配器
	class ImageAdapter extends PagerAdapter {

		int images[];
		Context context;
		
		/**
		 * Entries whose oldpic cannot be read are logged and skipped, so there can be fewer pages
		 * than array entries: three entries with one unreadable give two pages.
		 */
		public void init() {
			imageViews=new ArrayList<ImageView>();
			for(int i=0;i<jsonArray.length();i++){				
				try {
					String oldpath=jsonArray.getJSONObject(i).getString("oldpic");
					ImageView image=new ImageView(context);
					// Picasso fills the view asynchronously, so a page may look empty until its
					// image arrives.
					Picasso.with(mcontext).load("http://app-host.example/"+oldpath).into(image);
					PhotoViewAttacher mAttacher=new PhotoViewAttacher(image);
					imageViews.add(image);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		public ImageAdapter(Context context) {
			this.context = context;
			init();
		}

		/**
		 * Removes the view from the container but keeps it in the list, so instantiateItem can add
		 * the same view back later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public int getCount() {
			return  imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

	}

}
