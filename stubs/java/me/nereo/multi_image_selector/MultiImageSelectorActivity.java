// Stand-in for MultiImageSelector's picker Activity (me.nereo.multi_image_selector; not served by any registry).
// A small working picker built in code (no layout files): lists the jpg/jpeg/png files under the public Pictures and
// DCIM folders as checkable rows, and returns the ticked paths. No camera, no folders, no preview.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private int maxCount;
	private int mode;
	private List<File> images = new ArrayList<File>();
	private ArrayList<String> resultList = new ArrayList<String>();
	private TextView title;
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
		if (mode == MODE_MULTI && defaults != null) {
			resultList.addAll(defaults);
		}

		// Images are found by walking these two folders and their subfolders on disk, unlike the
		// library's picker, which reads them from the system media store, so pictures saved
		// anywhere else on storage never appear in this list.
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		Button commit = new Button(this);
		commit.setText("完成");
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		bar.addView(back);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(commit);
		root.addView(bar);

		ListView list = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("没有找到图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		list.setEmptyView(empty);
		adapter = new ImageAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(images.get(position).getAbsolutePath());
			}
		});
		setContentView(root);
		updateTitle();
	}

	private void collect(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(f);
			}
		}
	}

	private void toggle(String path) {
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (mode == MODE_SINGLE) {
			resultList.clear();
			resultList.add(path);
			finishWithResult();
			return;
		} else if (resultList.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			resultList.add(path);
		}
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private void updateTitle() {
		title.setText(mode == MODE_MULTI ? "选择图片(" + resultList.size() + "/" + maxCount + ")" : "选择图片");
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	// 缩小后的图片，边长约 size 像素
	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public File getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = (int) (72 * getResources().getDisplayMetrics().density);
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(MultiImageSelectorActivity.this);
				row.setGravity(Gravity.CENTER_VERTICAL);
				ImageView image = new ImageView(MultiImageSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				TextView name = new TextView(MultiImageSelectorActivity.this);
				name.setPadding(size / 6, 0, size / 6, 0);
				CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
				// 由整行的点击来切换
				check.setClickable(false);
				check.setFocusable(false);
				row.addView(image, new LinearLayout.LayoutParams(size, size));
				row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				row.addView(check);
			}
			File file = getItem(position);
			((ImageView) row.getChildAt(0)).setImageBitmap(decode(file.getAbsolutePath(), size));
			((TextView) row.getChildAt(1)).setText(file.getName());
			((CheckBox) row.getChildAt(2)).setChecked(resultList.contains(file.getAbsolutePath()));
			return row;
		}
	}
}
