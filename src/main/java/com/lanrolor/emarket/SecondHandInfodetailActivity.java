/*
 * Shows one second-hand listing. onCreate reads the "id" extra, renders a notice, and starts
 * LoadMore when id is non-empty; LoadMore fills the text views, keeps the phone number in telphone
 * for call, and sizes the image grid to one row. The contact block (infolayout) replaces
 * defautlayout only while EmarketApplication.isLogin() is true. That check runs after a successful
 * load and again when the login screen returns with request code 1.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanrolor.adapter.SecondImageAdapter;
import com.lanrolor.network.GetData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondHandInfodetailActivity extends Activity {
	@InjectView(R.id.defautlayout)
	LinearLayout defautlayout;
	@InjectView(R.id.s_content)
	TextView s_content;
	@InjectView(R.id.price)
	TextView price;
	@InjectView(R.id.s_title)
	TextView s_title;
	@InjectView(R.id.secondtag)
	LinearLayout secondtag;
	@InjectView(R.id.address)
	TextView address;
	@InjectView(R.id.textView2)
	TextView textView2;
	@InjectView(R.id.t2)
	TextView t2;
	@InjectView(R.id.infolayout)
	LinearLayout infolayout;
	@InjectView(R.id.tel)
	TextView tel;
	@InjectView(R.id.t3)
	TextView t3;
	@InjectView(R.id.name)
	TextView name;
	@InjectView(R.id.t1)
	TextView t1;
	@InjectView(R.id.login)
	ImageView login;
	@InjectView(R.id.gridView)
	GridView gridView;
	@InjectView(R.id.icon)
	ImageView icon;
	/**
	 * id is also handed to the report popup. telphone is set only by a successful detail response
	 * and stays null before that.
	 */
	private String id;
	private String telphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtity_secondhand_detail);
		ButterKnife.inject(this);
		id = getIntent().getStringExtra("id");
		// The notice is HTML with two font colours, rendered through Html.fromHtml into textView2.
		String htmls = "<font color='#a3a3a3'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;本平台仅提供二手市场发布和求购信息，不参与卖家和买家交易担保，如果您认为此条信息为</font><font color= '#e77817'>无效、虚假、诈骗信息，请立即举报！</font>";
		textView2.setText(Html.fromHtml(htmls));
		// Only an explicitly empty id skips the request; the views then keep their layout
		// defaults.
		if (!id.equals("")) {
			new LoadMore().execute("http://service.emarket.example/secondhandinfo/getdetail.ashx?id="
					+ id);
		}

	}

	@OnClick(R.id.tel)
	public void call(View v){
		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call,
		// using whatever telphone holds at click time.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel://" + telphone));
		intent.setFlags(

		Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the one login() sends. The layouts are swapped only if the result
		// is RESULT_OK and the user now counts as logged in.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (EmarketApplication.isLogin()) {
				defautlayout.setVisibility(View.GONE);
				infolayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@OnClick(R.id.login)
	public void login() {
		startActivityForResult(
				new Intent(SecondHandInfodetailActivity.this,
						LoginActivity.class), 1);

	}

	@OnClick(R.id.toreport)
	public void toreport() {
		new Poptoprepot(this, id);

	}

	/**
	 * GetData delivers either an Exception or the response bytes. Exceptions are ignored, and a
	 * Result other than 1 leaves every view unchanged.
	 */
	private class LoadMore extends GetData {
		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof Exception) {

			} else if (result instanceof byte[]) {
				try {
					// The bytes are decoded with the platform default charset.
					String json = new String((byte[]) result);
					JSONObject jsonObject = new JSONObject(json);
					int rev = jsonObject.getInt("Result");
					if (rev == 1) {
						JSONArray jsonArray = jsonObject.getJSONArray("Value");
						// Only the first element of Value is shown.
						JSONObject object = jsonArray.getJSONObject(0);
						// An infoType of 1 switches the icon background to the qiugou drawable;
						// any other value keeps the layout's default.
						if (object.getInt("infoType") == 1) {
							icon.setBackgroundResource(R.drawable.qiugou);
						}
						s_title.setText(object.getString("infoTitle"));
						s_content.setText(object.getString("infoContent"));
						name.setText("联系人:" + object.getString("infoqq"));
						telphone = object.getString("infotel");
						tel.setText("电 话:" + object.getString("infotel"));
						address.setText("地 址:" + object.getString("infoaddress"));
						// The double is appended directly, so a price of 15 displays as "¥15.0".
						price.setText("¥" + object.getDouble("infoPrice"));
						t1.setText(object.getString("shopTypevalue"));
						t2.setText(object.getString("Commoditycolor"));
						t3.setText(object.getString("infoCity"));
						SecondImageAdapter dishtypeadapter = new SecondImageAdapter(
								SecondHandInfodetailActivity.this,
								object.getJSONArray("imagelist"));
						gridView.setAdapter(dishtypeadapter);
						// The same adapter supplies the grid cells and handles item clicks.
						gridView.setOnItemClickListener(dishtypeadapter);
						ViewGroup.LayoutParams params = gridView
								.getLayoutParams();
						int dishtypes = object.getJSONArray("imagelist")
								.length();
						// The width is the image_viewsize pixel size times the image count, and
						// there is one column per image, so all images sit in a single row. For
						// example, 3 images at 100 px give a 300 px grid with 3 columns; an empty
						// imagelist gives width 0.
						params.width = getResources().getDimensionPixelSize(
								R.dimen.image_viewsize)
								* dishtypes;
						gridView.setLayoutParams(params);
						gridView.setNumColumns(object.getJSONArray("imagelist")
								.length());

						if (EmarketApplication.isLogin()) {
							defautlayout.setVisibility(View.GONE);
							infolayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a centred tag label with the secondtagbg background, 15 px padding on every side and
	 * tag_style text; the caller must add it to a parent.
	 */
	public TextView geTextView(String name) {
		TextView textView = new TextView(this);
		textView.setBackgroundResource(R.drawable.secondtagbg);
		textView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		textView.setPadding(15, 15, 15, 15);
		textView.setText(name);
		textView.setTextAppearance(this, R.style.tag_style);
		return textView;
	}
}
