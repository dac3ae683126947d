/*
 * Hosts the five bottom tabs. onCreate starts JPush and asks the server about updates, and the
 * first tab is selected only once that check ends: no update, an error, or the dialog's cancel.
 * changeFragment greys the previous tab icon, tints the new one orange and swaps in that tab's
 * fragment. Tabs 2 and 3 first require login, and onActivityResult re-enters changeFragment after
 * a successful login. isForeground is a static flag that stays true between onResume and onPause.
 */
package com.lanrolor.emarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanrolor.network.GetData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity{

	  public static final String KEY_MESSAGE = "message";
	  public static final String KEY_EXTRAS = "extras";
	  public static final String KEY_TITLE = "title";
	  public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	  
	  /**
	   * -1 means no tab is shown yet, so there is no previous icon to grey out.
	   */
	  private int currentID = -1;
	  private static final String lancherActivityClassName = 
		      WelcomeActivity.class.getName();
		  
	  public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		JPushInterface.init(getApplicationContext()); 
		
		try {
			PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			// The installed versionCode goes in the query; CheckUpdate interprets the reply.
			new CheckUpdate().execute("http://service.shop.example/getversion.ashx?code="+info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
		  
	@Override
	 protected void onResume() {
	    isForeground = true;
	    super.onResume();
	 }
	 
	@Override
	 protected void onPause() {
	    isForeground = false;
	    super.onPause();
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void onTabItemClicked(View sender){
		changeFragment(sender.getId());
	}
	
	public void fragmentClick(View sender){
	}
	
	public void changeFragment(int ID){
		if(ID != currentID){
			// Without a login, it asks for one with request code 1 for tab 2 and 2 for tab 3.
			// currentID is left unchanged, so the old tab stays.
			if((ID == R.id.tabItem2 || ID == R.id.tabItem3) && !EmarketApplication.isLogin()){
				startActivityForResult(new Intent(this,LoginActivity.class), ID == R.id.tabItem2 ? 1 : 2);
			}else{
				if(currentID != -1){
					LinearLayout ll = (LinearLayout)findViewById(currentID);
					ImageView iv = (ImageView)ll.findViewById(R.id.image);
					Bitmap source = ((BitmapDrawable)iv.getDrawable()).getBitmap();
					// Each output colour channel ignores the source colour and takes the constant
					// 128, while alpha is copied. The icon becomes a grey silhouette matching the
					// rgb(128,128,128) text.
					Bitmap b = switchBitmapColor(source,new float[]{
						0,0,0,0,128,
						0,0,0,0,128,
						0,0,0,0,128,
						0,0,0,1,0});
					iv.setImageBitmap(b);
					TextView tv = (TextView)ll.findViewById(R.id.text);
					tv.setTextColor(Color.rgb(128, 128, 128));
				}

				LinearLayout ll = (LinearLayout)findViewById(ID);
				ImageView iv = (ImageView)ll.findViewById(R.id.image);
				Bitmap source = ((BitmapDrawable)iv.getDrawable()).getBitmap();
				// This gives red 255, green 128 and blue 0: an orange silhouette matching the text
				// colour set below.
				Bitmap b = switchBitmapColor(source,new float[]{
						0,0,0,0,255,
						0,0,0,0,128,
						0,0,0,0,0,
						0,0,0,1,0});
				iv.setImageBitmap(b);
				TextView tv = (TextView)ll.findViewById(R.id.text);
				tv.setTextColor(Color.rgb(255, 128, 0));
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// An ID outside tabItem1 to tabItem5 is still recoloured and recorded, but no
				// fragment is replaced.
				switch(ID){
				case R.id.tabItem1:transaction.replace(R.id.content, new HomeFragment()).commit();break;
				case R.id.tabItem2:transaction.replace(R.id.content, new CartFragment()).commit();break;
				case R.id.tabItem3:transaction.replace(R.id.content, new MineFragment()).commit();break;
				case R.id.tabItem4:transaction.replace(R.id.content, new HelpFragment()).commit();break;
				case R.id.tabItem5:transaction.replace(R.id.content, new MoreFragment()).commit();break;
				}
				// Recording the tab here makes a second click on the current tab do nothing.
				currentID = ID;
			}
		}
	}
	
	/**
	 * Draws source onto a new bitmap of the same size and config through a ColorMatrixColorFilter;
	 * the source bitmap is not modified.
	 */
	public Bitmap switchBitmapColor(Bitmap source,float[] colorMatrix){
		Bitmap b = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		c.drawBitmap(source, new Matrix(), p);
		return b;
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Codes 1 and 2 come from the login gate in changeFragment; after an OK result, code 4
		// opens SecondhandpushinfoActivity.
		if(arg1 == Activity.RESULT_OK){
			switch(arg0){
			case 1:changeFragment(R.id.tabItem2);break;
			case 2:changeFragment(R.id.tabItem3);break;
			case 4:Intent intent = new Intent(this, SecondhandpushinfoActivity.class);
					startActivity(intent);break;
			}
		}
	}
	
	private class CheckUpdate extends GetData{
		@Override
		protected void onPostExecute(Object result) {
			if(!(result instanceof Exception)){
				try {
					// GetData returns raw bytes, which are decoded with the platform default
					// charset.
					JSONObject object = new JSONObject(new String((byte[])result));
					if(object.getInt("Result") == 1){
						// Result 1 without "Value" means there is no newer version. With "Value",
						// the dialog's cancel button goes home, while its update button opens the
						// APK URL and selects no tab.
						if(!object.has("Value")){
							changeFragment(R.id.tabItem1);
						}else{
							final String value = object.getString("Value");
							new AlertDialog.Builder(MainActivity.this).setTitle("提示").setMessage("发现新版本："+value+"，您要更新吗？").setPositiveButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									changeFragment(R.id.tabItem1);
								}
								
							}).setNegativeButton("更新",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.shop.example/app/Emarket.apk")));
								}
								
							}).show();
						}
					}else{
						changeFragment(R.id.tabItem1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					changeFragment(R.id.tabItem1);
				}
			}else{
				// A network or parse failure still shows the home tab.
				changeFragment(R.id.tabItem1);
			}
		}
	}
}
