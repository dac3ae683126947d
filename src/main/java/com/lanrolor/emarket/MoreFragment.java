/*
 * Builds the "more" screen by giving each of four cells a click handler. The first cell checks for
 * an update; the others open the about, share and statement activities. The update check sends the
 * installed versionCode as the "code" query parameter through CheckUpdate, which parses the byte[]
 * reply as JSON. With Result 1, a missing "Value" means no newer version, and a present one offers
 * to open the APK link. Other results and failures show nothing.
 */
package com.lanrolor.emarket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrolor.network.GetData;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_more, container, false);
		
		v.findViewById(R.id.cell1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// versionCode comes from this app's own package info, looked up with flags 0.
					// A NameNotFoundException only prints a stack trace, and no request is made.
					new CheckUpdate().execute("http://api.store.example/getversion.ashx?code=" +
									getActivity().getPackageManager().getPackageInfo(
											getActivity().getPackageName(), 0).versionCode);			
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		v.findViewById(R.id.cell2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
		
		v.findViewById(R.id.cell3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ShareActivity.class));
			}
		});
		
		v.findViewById(R.id.cell4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), StatementActivity.class));
			}
		});

		
		return v;
	}
	
	private class CheckUpdate extends GetData
	{
		@Override
		protected void onPostExecute(Object result) {
			// Failed requests are ignored silently, and so is any Result other than 1.
			if (!(result instanceof Exception))
			{
				try {
					JSONObject jo = null;

					// The reply bytes become a String in the platform default charset before JSON
					// parsing.
					jo = new JSONObject(new String((byte [])result));
					int Result = jo.getInt("Result");
					if (Result == 1)
					{
						if (!jo.has("Value"))
						{
							new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("版本已是最新，无需更新。")
							.setPositiveButton("确定", null).show();
						}
						else
						{
							// "Value" is shown to the user as the new version in the prompt.
							String version = jo.getString("Value");
							
							// The positive button is labelled cancel and does nothing. The
							// negative button starts an ACTION_VIEW intent on the APK URL and
							// leaves the download to whichever app handles that intent.
							new AlertDialog.Builder(getActivity())
							.setTitle("提示")
							.setMessage("发现新版本：" + version + "，您要更新吗？")
							.setPositiveButton("取消", null)
							.setNegativeButton("更新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("https://api.store.example/app/Emarket.apk")));

								}
							}).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	

}
