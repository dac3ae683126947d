/*
 * Builds an attribute filter popup from attribute groups and SKU value lists and reports the
 * chosen value for each group. init parses the groups into the parallel lists groupIds, groupNames
 * and tagList, and each SKU's comma list into skuList. It then builds an expandable list whose
 * single child per group is a grid of tags. A tap runs selectTag, which updates attMap, recomputes
 * every tag's selected and locked flags and redraws. OK passes a copy of attMap to the listener,
 * clear passes an empty map, and both dismiss.
 */
package com.lanrolor.emarket;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrolor.adapter.GridAttrAdpter;
import com.lanrolor.util.TagModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 属性筛选弹出菜单：每个属性组一个标签表格，每组只能选一个值；没有 SKU 能同时提供的值被锁定。
 */
public class AttrMenuPopWindow extends PopupWindow {
	public Context context;
	public JSONArray attr;// 属性组 [{id,name,items:[{id,name}]}]
	public JSONArray skuattr;// 所有 SKU [{saleAttr}]

	private AttribOnSelectListener listener;
	// 选中的属性：key = 属性组 id，value = 属性值 id
	private HashMap<Object, Object> attMap = new HashMap<Object, Object>();
	/**
	 * groupIds, groupNames and tagList share indexes: entry i of each is the same group.
	 */
	private ArrayList<Integer> groupIds = new ArrayList<Integer>();
	private ArrayList<String> groupNames = new ArrayList<String>();
	private ArrayList<ArrayList<TagModel>> tagList = new ArrayList<ArrayList<TagModel>>();
	/**
	 * Holds one list of value id strings per SKU, taken from its comma-separated saleAttr.
	 */
	private ArrayList<List<String>> skuList = new ArrayList<List<String>>();
	private AttrAdapter adapter;

	public AttrMenuPopWindow(Context context, JSONArray attr, JSONArray skuattr) {
		super(context);
		this.context = context;
		this.attr = attr;
		this.skuattr = skuattr;
		init();
	}

	public void setMenuViewOnSelectListener(AttribOnSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 按 attr、skuattr 重新生成菜单内容，清空已选属性。
	 */
	public void init() {
		attMap = new HashMap<Object, Object>();
		groupIds.clear();
		groupNames.clear();
		tagList.clear();
		skuList.clear();
		// A malformed entry ends parsing; groups and SKUs read before it stay.
		try {
			for (int i = 0; attr != null && i < attr.length(); i++) {
				JSONObject object = attr.getJSONObject(i);
				groupIds.add(object.getInt("id"));
				groupNames.add(object.getString("name"));
				ArrayList<TagModel> tags = new ArrayList<TagModel>();
				JSONArray items = object.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					tags.add(new TagModel(items.getJSONObject(j).getInt("id"), items.getJSONObject(j).getString("name")));
				}
				tagList.add(tags);
			}
			for (int i = 0; skuattr != null && i < skuattr.length(); i++) {
				// This splits on commas only, so ids must be listed without spaces to match the
				// tag ids compared in hasSku.
				skuList.add(Arrays.asList(skuattr.getJSONObject(i).getString("saleAttr").split(",")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Flags are computed before the adapter exists, so the first draw already shows locks.
		refreshTags();

		View view = LayoutInflater.from(context).inflate(R.layout.pop_attr, null);
		ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
		adapter = new AttrAdapter();
		expandableListView.setAdapter(adapter);
		// Every group is expanded so all grids show at once.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}

		view.findViewById(R.id.attrok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// A copy, so later taps in the popup do not change the map the listener got.
					listener.getValue(new HashMap<Object, Object>(attMap));
				}
				dismiss();
			}
		});
		view.findViewById(R.id.attrclean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attMap.clear();
				refreshTags();
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.getValue(new HashMap<Object, Object>());
				}
				dismiss();
			}
		});

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets outside touches dismiss the popup.
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
	}

	// 点击标签：锁定的不响应；已选的取消，否则替换本组的选择
	private void selectTag(int group, int position) {
		TagModel tag = tagList.get(group).get(position);
		if (tag.getModelLocked()) {
			return;
		}
		if (tag.getModelSelected()) {
			attMap.remove(groupIds.get(group));
		} else {
			// put replaces any value already chosen in this group, keeping one value per group.
			attMap.put(groupIds.get(group), tag.getTagID());
		}
		refreshTags();
		adapter.notifyDataSetChanged();
	}

	private void refreshTags() {
		for (int i = 0; i < tagList.size(); i++) {
			for (TagModel tag : tagList.get(i)) {
				// Map values are boxed Integers, so Integer.valueOf compares equal for the same
				// id.
				tag.setModelSelected(Integer.valueOf(tag.getTagID()).equals(attMap.get(groupIds.get(i))));
				// A tag is locked when no SKU can supply its value alongside the other groups'
				// picks.
				tag.setModelLocked(!hasSku(groupIds.get(i), tag.getTagID()));
			}
		}
	}

	// 是否有 SKU 同时包含该值和其它组已选的值
	private boolean hasSku(Integer group, int item) {
		// The tag's own group is skipped so its alternatives stay open. Example: with SKUs "1,5"
		// and "2,6" and 1 chosen in the first group, 5 stays open in the second group and 6 is
		// locked, while 2 in the first group stays open. With no SKUs every tag is locked.
		for (List<String> sku : skuList) {
			if (!sku.contains(String.valueOf(item))) {
				continue;
			}
			boolean ok = true;
			for (Map.Entry<Object, Object> ent : attMap.entrySet()) {
				if (!ent.getKey().equals(group) && !sku.contains(String.valueOf(ent.getValue()))) {
					ok = false;
					break;
				}
			}
			if (ok) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 列表里的 GridView 只量一行，按行数设置高度。
	 */
	static void setGridViewHeight(GridView grid, int columns) {
		ListAdapter listAdapter = grid.getAdapter();
		if (listAdapter == null || listAdapter.getCount() == 0) {
			return;
		}
		View item = listAdapter.getView(0, null, grid);
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Ceiling division: 10 tags in 4 columns give 3 rows, so the height is 3 item heights plus
		// 2 spacings plus padding. Only the first item is measured, so all cells are taken to be
		// that tall.
		int rows = (listAdapter.getCount() + columns - 1) / columns;
		ViewGroup.LayoutParams params = grid.getLayoutParams();
		params.height = rows * item.getMeasuredHeight() + (rows - 1) * grid.getVerticalSpacing()
				+ grid.getPaddingTop() + grid.getPaddingBottom();
		grid.setLayoutParams(params);
	}

	private class AttrAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupNames.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has one child row, which is the whole tag grid.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupNames.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return tagList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.channel_expandablelistview, null);
			}
			((TextView) convertView.findViewById(R.id.channel_group_name)).setText(groupNames.get(groupPosition));
			((ImageView) convertView.findViewById(R.id.channel_imageview_orientation))
					.setImageResource(isExpanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
			// The divider line is hidden above the first group.
			convertView.findViewById(R.id.channel_line).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.channel_expandablelistview_item, null);
			}
			GridView grid = (GridView) convertView.findViewById(R.id.channel_item_child_gridView);
			// A new adapter per bind picks up the tag flags refreshed since the last draw.
			grid.setAdapter(new GridAttrAdpter(context, tagList.get(groupPosition), groupNames.get(groupPosition), attMap));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectTag(groupPosition, position);
				}
			});
			// The 4 must match the grid's column count for the row math to hold.
			setGridViewHeight(grid, 4);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
