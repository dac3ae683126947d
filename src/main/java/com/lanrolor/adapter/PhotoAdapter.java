/*
 * Displays a grid of local image files from a list of paths. A click on any item opens
 * MultiImageSelectorActivity so the user can pick photos again. getView loads each path into a
 * square cell through Glide and uses a tag on the ImageView to skip reloading a cell that already
 * shows its photo. setItemSize sets the side of each cell, and getView applies it to any cell
 * whose height differs.
 */
package com.lanrolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.lanrolor.emarket.R;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PhotoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	static class ViewHolder {
		@InjectView(R.id.image)
		ImageView imageView;
		
		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
	/**
	 * The constructor replaces this list with the one passed in, so the caller and the adapter
	 * share a single list.
	 */
	public ArrayList<String> photoPaths = new ArrayList<String>();

	private AbsListView.LayoutParams mItemLayoutParams;
	private int mItemSize;
	private Context mContext;
	
	public PhotoAdapter(Context context, ArrayList<String> paths) {
		super();
		mContext = context;
		photoPaths = paths;
		// Until setItemSize is called, mItemSize is 0 and cells use these match-parent params.
		mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getCount() {
		return photoPaths.size();
	}

	@Override
	public String getItem(int position) {
		String path=null;
		try{
			path = photoPaths.get(position);
		}catch(Exception e){}
		return path;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setItemSize(int columnWidth) {
		// Passing the same size again keeps the existing params object.
		if(mItemSize ==  columnWidth){
			return;
		}

		mItemSize = columnWidth;

		// Cells are square: setItemSize(200) gives params of 200 by 200.
		mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sechonpushimage_item,parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			 holder = (ViewHolder) convertView.getTag() ;
		}
		getItem(position);
		try{
			// An image is loaded only when the cell does not show this position's photo yet, so a
			// cell is filled once per photo; a recycled cell is loaded again with its new photo.
			if(!photoPaths.get(position).equals(holder.imageView.getTag(R.id.image))) {
				Uri uri=Uri.fromFile(new File(photoPaths.get(position)));
				 boolean canload = AndroidLifecycleUtils.canLoadImage(holder.imageView.getContext());
		            // When loading is refused, the path is not stored in the tag, so the next bind
		            // of this cell tries again.
		            if (canload) {
		                Glide
		                        .with(mContext)
		                        .load(uri)
		                        .centerCrop()
		                        .thumbnail(0.1f)
		                        .placeholder(R.drawable.icon)
		                        .error(R.drawable.btn_back)
		                        .into(holder.imageView);
		                holder.imageView.setTag(R.id.image, photoPaths.get(position));
		            }
			}

		}catch(Exception e){}

		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();

		// Only cells whose height differs from mItemSize get new params; a 200 px cell after
		// setItemSize(200) is left alone.
		if(lp.height != mItemSize){
			convertView.setLayoutParams(mItemLayoutParams);
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		// 最大图片选择数量
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
		 // 选择模式
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
		// 默认选择
		intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, photoPaths);
		((Activity)mContext).startActivityForResult(intent, 1);
	}
	


}
