/*
 * Binds a list of TagModel entries to a grid of text cells, one per tag, whose background shows
 * whether the tag is locked or selected. getView reuses a recycled cell through the ViewChild kept
 * in its view tag. It then sets the tag name, the tag ID as the view ID, and the background.
 * getItemId also returns the tag ID rather than the position.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolor.emarket.R;
import com.lanrolor.util.TagModel;

import java.util.HashMap;
import java.util.List;

public class GridAttrAdpter extends BaseAdapter {
	List<TagModel> array;
	LayoutInflater mInflater;
	Context context;
	// 存储商品字典
	HashMap<Object, Object> attMap = new HashMap<Object, Object>();
	/**
	 * Holder of the cell bound most recently; getView reassigns it on every call, so it only has
	 * meaning inside that call.
	 */
	ViewChild mViewChild;
	String attName;

	public GridAttrAdpter(Context context, List<TagModel> tags, String AttName, HashMap<Object, Object> map) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		array = tags;
		attMap = map;
		attName = AttName;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		System.out.println("getItemId = " + position);
		// The item ID is the tag's own ID, not its position in the list.
		return array.get(position).getTagID();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("getView = " + position + "value="+ array.get(position).getTagName() );
		
		// 构造一个ViewChild
		if (convertView == null) {
			mViewChild = new ViewChild();
			// 获得容器
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.channel_gridview_item, null);
            // 初始化组件
			mViewChild.text = (TextView) convertView.findViewById(R.id.channel_gridview_item);
			// Caching the holder in the view lets a recycled cell skip findViewById on later
			// calls.
			convertView.setTag(mViewChild);
		} else {
			// 取得容器
			mViewChild = (ViewChild) convertView.getTag();
		}
		// 不管时新建的还是循环利用的都需要赋值
		try {
			mViewChild.text.setText(array.get(position).getTagName());
			// The TextView's view ID becomes the tag ID, so the tag can be read back from the cell
			// with getId.
			mViewChild.text.setId(array.get(position).getTagID());
			
			if (array.get(position).getModelLocked() == false)
			{
				if (array.get(position).getModelSelected()) {
					mViewChild.text.setBackgroundDrawable(context
							.getResources().getDrawable(R.drawable.attbgselect));
				} else {
					mViewChild.text.setBackgroundDrawable(context
							.getResources().getDrawable(R.drawable.attdefut));
				}
			} else {
				mViewChild.text
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.attdefut));
				// setBackgroundColor replaces the drawable set just above, so a locked tag shows
				// plain grey whatever its selected flag is.
				mViewChild.text.setBackgroundColor(Color.parseColor("#ABABAB"));
			}
		} catch (Exception e) {
			// A failure is printed and the cell is still returned, keeping whatever it showed
			// before.
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewChild {
		TextView text;
	}

}
