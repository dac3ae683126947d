/*
 * Pops up a three-column region picker. Choosing an entry clears the columns to its right and
 * fills the next one with that entry's sub-regions. Choosing a leaf, a third-level entry or the
 * "不限" entry reports it to the listener and closes the window. The three AreaAdapter objects are
 * the only selection state: column 0 wraps the caller's province list itself, while columns 1 and
 * 2 own lists that are refilled on each pick.
 */
package com.lanrolor.emarket;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrolor.Bean.Area;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发货地三级联动弹出菜单：点有下级的地区显示下一级，点末级地区或“不限”回传所选地区。
 */
public class CascadingMenuPopWindow extends PopupWindow {
	private Context context;
	/**
	 * The flat list of all regions, searched by parent code when an entry carries no usable child
	 * JSON.
	 */
	private ArrayList<Area> allAddressList;
	private AreaAdapter[] adapters = new AreaAdapter[3];
	private CascadingMenuViewOnSelectListener listener;

	public CascadingMenuPopWindow(Context context, ArrayList<Area> provinceList, ArrayList<Area> allAddressList) {
		super(context);
		this.context = context;
		this.allAddressList = allAddressList;

		View view = LayoutInflater.from(context).inflate(R.layout.view_region, null);
		ListView[] lists = new ListView[] { (ListView) view.findViewById(R.id.listView),
				(ListView) view.findViewById(R.id.listView2), (ListView) view.findViewById(R.id.listView3) };
		// 第一级直接用省份列表对象（数据在构造后才加载完），下两级点选时填充
		adapters[0] = new AreaAdapter(provinceList);
		adapters[1] = new AreaAdapter(new ArrayList<Area>());
		adapters[2] = new AreaAdapter(new ArrayList<Area>());
		for (int i = 0; i < 3; i++) {
			// level is captured per column so that each list's clicks reach selectArea with its
			// own index.
			final int level = i;
			lists[i].setAdapter(adapters[i]);
			lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectArea(level, position);
				}
			});
		}

		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		this.setFocusable(true);
		// Because it is focusable and outside-touchable and has a background set, a tap outside
		// the window dismisses it.
		this.setOutsideTouchable(true);
	}

	public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// Column 0 shares the caller's list, which may be filled after construction, so it is
		// refreshed before each showing.
		adapters[0].notifyDataSetChanged();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	private void selectArea(int level, int position) {
		// Highlights the pick, then empties deeper columns. The loop starts at level + 1, so the
		// caller's province list in column 0 is never cleared.
		Area area = adapters[level].list.get(position);
		adapters[level].selected = position;
		adapters[level].notifyDataSetChanged();
		for (int i = level + 1; i < 3; i++) {
			adapters[i].list.clear();
			adapters[i].selected = -1;
			adapters[i].notifyDataSetChanged();
		}

		ArrayList<Area> children = getChildren(area);
		// Level 2 has no column after it, so a pick there always ends the selection. Earlier
		// levels end only when there is nothing to drill into or the pick is "不限".
		if (level == 2 || children.size() == 0 || area.getName().equals("不限")) {
			if (listener != null) {
				listener.getValue(area);
			}
			dismiss();
		} else {
			adapters[level + 1].list.addAll(children);
			adapters[level + 1].notifyDataSetChanged();
		}
	}

	// 下级地区：先读 child 的 JSON，没有再按 pcode 从全部地区里找
	private ArrayList<Area> getChildren(Area area) {
		// Each JSON entry maps dispatchingaddress to name, id to code and fid to parent code. If
		// this yields nothing, the flat list is scanned instead: for an area with code "11", every
		// other entry whose pcode is "11" becomes a child. The identity check stops an entry from
		// listing itself.
		ArrayList<Area> children = new ArrayList<Area>();
		try {
			JSONArray array = new JSONArray(area.getChild());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Area child = new Area();
				child.setName(object.getString("dispatchingaddress"));
				child.setCode(String.valueOf(object.getInt("id")));
				child.setPcode(String.valueOf(object.getInt("fid")));
				child.setChild(object.optString("child"));
				children.add(child);
			}
		} catch (JSONException e) {
			// child 为空或不是 JSON 数组
		}
		if (children.size() == 0) {
			for (Area item : allAddressList) {
				if (item != area && area.getCode().equals(item.getPcode())) {
					children.add(item);
				}
			}
		}
		return children;
	}

	private class AreaAdapter extends BaseAdapter {
		ArrayList<Area> list;
		/**
		 * -1 means no row is highlighted; selectArea sets it for the picked column and resets it
		 * in deeper ones.
		 */
		int selected = -1;

		AreaAdapter(ArrayList<Area> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.choose_item, null);
			}
			((TextView) convertView.findViewById(R.id.text)).setText(list.get(position).getName());
			convertView.setBackgroundColor(position == selected ? Color.parseColor("#e0dfdf") : Color.WHITE);
			return convertView;
		}
	}
}
