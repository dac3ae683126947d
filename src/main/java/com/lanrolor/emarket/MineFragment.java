/*
 * Shows the profile tab. Five cells open the orders, point orders, messages, coupons and
 * second-hand status screens. Every resume fetches the user's info and fills in the avatar, name
 * and points. Only after that fetch succeeds does tapping the header open settings for a result.
 * An OK result from settings starts a new MainActivity and finishes the current one.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.GetData;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment {
	
	private View header;
	private TextView name,point;
	private NetworkImageView img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		header = view.findViewById(R.id.header);
		name = (TextView)view.findViewById(R.id.name);
		point = (TextView)view.findViewById(R.id.point);
		img = (NetworkImageView)view.findViewById(R.id.img);
		view.findViewById(R.id.cell1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),OrderActivity.class));
			}
		});
		view.findViewById(R.id.cell2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),PointOrderActivity.class));
			}
		});
		view.findViewById(R.id.cell3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),InfoActivity.class));
			}
		});
		view.findViewById(R.id.cell4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),CouponActivity.class));
			}
		});
		view.findViewById(R.id.cell5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),SecondPushStatusListActivity.class));
			}
		});
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The info is fetched again on each resume, so changes made on other screens appear on
		// return.
		new GetInfo().execute("http://service.shop.example/customer/getinfo.ashx?id="+EmarketApplication.getUserID());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the settings screen opened from the header.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			getActivity().startActivity(new Intent(getActivity(),MainActivity.class));
			getActivity().finish();
		}
	}
	
	private class GetInfo extends GetData{
		@Override
		protected void onPostExecute(Object result) {
			if(!(result instanceof Exception)){
				try {
					JSONObject object = new JSONObject(new String((byte[])result));
					if(object.getInt("Result") == 1){
						JSONObject info = object.getJSONObject("Value");
						String imgPath = info.getString("img");
						// An empty "img" path leaves the current image in place.
						if(imgPath.length() > 0){
							img.loadNetworkImage(imgPath);
						}
						name.setText(info.getString("name"));
						// A point value of 120, for example, shows as "当前积分 120".
						point.setText("当前积分 "+info.getInt("point"));
						// The listener is attached only after a successful fetch, so until then a
						// tap on the header does nothing.
						header.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MineFragment.this.startActivityForResult(new Intent(getActivity(),SettingActivity.class), 0);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
