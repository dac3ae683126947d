/*
 * Shows a JSONArray of news items as a list, one cell per object with its date, title and body
 * text. getView reuses cells through the ViewHolder kept in the view tag and reads the fields
 * inserttime, title and txtcontext. The body's line count comes from measureTextViewHeight, which
 * lays the text out in a throwaway TextView at screen width minus 35 pixels.
 */
package com.lanrolor.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrolor.emarket.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 新闻列表Adapter
 */
public class InfosAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray jsonArray;
	WindowManager wManager;

	public InfosAdapter(Context context, JSONArray array) {
		mContext = context;
		jsonArray = array;
		wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject js = null;
		try {
			// Returns null when the position does not hold an object in the array; the exception
			// is dropped.
			js = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
		}
		return js;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_infos, null);
			holder.txttitleTextView = (TextView) convertView.findViewById(R.id.txttitleTextView);
			holder.txtcontextTextView = (TextView) convertView.findViewById(R.id.txtcontextTextView);
			holder.texttime = (TextView) convertView.findViewById(R.id.txtttime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject js = getItem(position);
		try {
			SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy/MM/dd");
			// The inserttime string is parsed by the Date(String) constructor and shown again in
			// yyyy/MM/dd form.
			Date date = new Date(js.getString("inserttime"));
			holder.texttime.setText(dateFormater.format(date));
			holder.txttitleTextView.setText(js.getString("title"));
			// The line count is the measured pixel height divided by 8; for example, text
			// measuring 160 px at 14 px size gives 20 lines.
			int lins = measureTextViewHeight(js.getString("txtcontext"), 14, wManager.getDefaultDisplay().getWidth() - 35) / 8;
			holder.txtcontextTextView.setLines(lins);
			holder.txtcontextTextView.setText(js.getString("txtcontext"));
		} catch (JSONException e) {
			// A missing field stops binding at that field and leaves the rest of the cell as it
			// was.
			Log.e("err", "json format err.");
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView txttitleTextView, txtcontextTextView, texttime;
	}

	/**
	 * 计算textview的高度
	 * 
	 * @param text
	 *            要显示的文本
	 * @param textSize
	 *            字体大小
	 * @param deviceWidth
	 *            设备宽度
	 * @return 高度
	 */
	private int measureTextViewHeight(String text, int textSize, int deviceWidth) {
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// AT_MOST lets the text wrap within the given width, and the UNSPECIFIED height lets it
		// grow to fit every wrapped line, so the result is the full text height in pixels.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
}
