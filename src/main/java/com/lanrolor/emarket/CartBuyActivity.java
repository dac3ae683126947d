/*
 * Runs the checkout screen for a set of cart items, from price calculation to placing the order
 * and starting payment. GetInfo loads the items, the point limits and a default address, then
 * builds one row per item whose quantity and shipping-origin listeners rewrite that item's JSON in
 * comm and recompute the shared totals. The percent buttons trade part of the total for points
 * using the same totals. pay opens PayPopWindow, and its GoPay button leads through itemsOnClick
 * to one of three order builders. Each builder sends a signed form through Post, whose type picks
 * WeChat, Alipay or a plain success dialog.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.emarket.wxapi.WeiXinPay;
import com.lanrolor.imp.IAddressSelect;
import com.lanrolor.network.GetData;
import com.lanrolor.network.PostData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

import net.sourceforge.gallarel.Rsing;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartBuyActivity extends Activity {
	private View loading;
	
	/**
	 * Order number taken from the server's order response; the WeChat branch of Post passes it on
	 * as the order to pay.
	 */
	private String numbersString="";
	
	private RelativeLayout addrBoard;
	private LinearLayout ptBoard;
	private LinearLayout commBoard;
	private TextView percent;
	
	private PopAddressSelect popAddressSelect;
	
	private PayPopWindow pw;		
	
	private TextView amount;
	private TextView pay;
	private TextView payBtn;
	private TextView point;

	/**
	 * Sum of every item's "sum" in comm, rebuilt from scratch by the quantity watcher after each
	 * change.
	 */
	private double totalValue=0;
	/**
	 * Part of totalValue covered by points, equal to totalValue × percentValue / 100; payValue is
	 * totalValue minus this.
	 */
	private double amountValue=0;
	private double payValue=0;
	private String[] ids;
	
	/**
	 * Share of the total paid with points, moved in steps of 5 between 0 and max.
	 */
	private int percentValue=0;
	private int ptValue=0;
	
	/**
	 * Points per currency unit, giving ptValue = (int)(amountValue × ratio); it stays 1 until
	 * GetInfo reads the server value.
	 */
	private int ratio=1;
	/**
	 * Upper limit for percentValue from the server; it is 0 until GetInfo finishes, so addPercent
	 * does nothing before then.
	 */
	private int max=0;
	
	/**
	 * Selected shipping address id; it stays null until the server returns a default address or
	 * AddressActivity returns one, and pay and defaulOrder refuse to go on while it is null.
	 */
	private String ca_id;
	/**
	 * Item objects from the server; row listeners add and overwrite "count", "currPrice", "sum",
	 * "price", "fhprice", "min" and "city", and the order builders read these mutated values.
	 */
	private JSONArray comm;
	
	/**
	 * Order title for Alipay: the first item's name, with "等" added when there are more items.
	 */
	private String names;
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private TextView orderBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_buy);		
		
		msgApi.registerApp("YOUR_WX_APP_ID");
	
		addrBoard=(RelativeLayout)findViewById(R.id.addrBoard);
		commBoard=(LinearLayout)findViewById(R.id.commBoard);
		ptBoard=(LinearLayout)findViewById(R.id.ptBoard);
		percent=(TextView)findViewById(R.id.percent);
		pay=(TextView)findViewById(R.id.pay);
		payBtn=(TextView)findViewById(R.id.payBtn);
		point=(TextView)findViewById(R.id.point);
		amount=(TextView)findViewById(R.id.amount);
		loading=findViewById(R.id.loading);
	
		Intent intent=getIntent();
		// The caller must put a String array under "ids"; its length is read without a null check.
		ids=intent.getStringArrayExtra("ids");
		String idsStr="";
		// Joins the ids with commas, e.g. {"3","7"} becomes "3,7", for the query string.
		for(int i=0;i<ids.length;i++){
			idsStr=idsStr+(i==0?"":",")+ids[i];
		}
		new GetInfo().execute("http://service.emarket.example/commodity/getcartbuyinfo.ashx?ids="+idsStr+"&c_id="+EmarketApplication.getUserID());
	}
	
	//*********************Activity返回处理****************************	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from selectAddress; the "object" extra is a JSON string with id,
		// name, tel and addr, and the id becomes ca_id.
		if(requestCode==1 && resultCode==RESULT_OK){
			try {
				addrBoard.findViewById(R.id.empty).setVisibility(View.GONE);
				JSONObject object=new JSONObject(data.getStringExtra("object"));
				ca_id=object.getString("id");
				((TextView)addrBoard.findViewById(R.id.name)).setText(object.getString("name"));
				((TextView)addrBoard.findViewById(R.id.tel)).setText(object.getString("tel"));
				((TextView)addrBoard.findViewById(R.id.addr)).setText(object.getString("addr"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	//**********************点击处理****************************	
	public void checkChange(View sender){
		// Either way the box is toggled, point use is reset to 0%, so the amount to pay goes back
		// to the full total.
		ptBoard.setVisibility(((CheckBox)sender).isChecked()?View.VISIBLE:View.GONE);
		amountValue=0;
		ptValue=0;
		percentValue=0;
		payValue=totalValue;
		amount.setText("￥0.00");
		percent.setText("0%");
		point.setText("0");
		pay.setText("总计：￥"+payValue);
		payBtn.setVisibility(View.VISIBLE);
	}
	
	public void minusPercent(View sender){
		// Example: totalValue 200 and percentValue 10 become 5, giving amountValue 200×5/100 =
		// 10.0; with ratio 100, ptValue is 1000 and payValue is 190.0.
		if(percentValue==0)
			return;
		percentValue-=5;
		// The double goes through its String form so that BigDecimal keeps the decimal as printed
		// rather than its binary expansion; dividing by 100 always ends, so divide needs no
		// rounding mode.
		amountValue=new BigDecimal(totalValue+"").multiply(new BigDecimal(percentValue)).divide(new BigDecimal(100)).doubleValue();
		ptValue=(int) (amountValue*ratio);
		payValue=(new BigDecimal(totalValue+"").subtract(new BigDecimal(amountValue+""))).doubleValue();
		amount.setText("￥"+amountValue);
		percent.setText(percentValue+"%");
		point.setText(ptValue+"");
		pay.setText("总计：￥"+payValue);	
		// At 100% points cover everything, so the pay button is hidden.
		payBtn.setVisibility(percentValue!=100?View.VISIBLE:View.GONE);
	}
	
	public void addPercent(View sender){
		// Stops once percentValue reaches the server's max.
		if(percentValue==max)
			return;
		percentValue+=5;
		amountValue=new BigDecimal(totalValue+"").multiply(new BigDecimal(percentValue)).divide(new BigDecimal(100)).doubleValue();
		ptValue=(int) (amountValue*ratio);
		payValue=(new BigDecimal(totalValue+"").subtract(new BigDecimal(amountValue+""))).doubleValue();
		amount.setText("￥"+amountValue);
		percent.setText(percentValue+"%");
		point.setText(ptValue+"");
		pay.setText("总计：￥"+payValue);	
		payBtn.setVisibility(percentValue!=100?View.VISIBLE:View.GONE);
	}
	
	public void pay(View sender){
		// Checks the address before the popup opens; the popup's GoPay button is handled by
		// itemsOnClick.
		if(ca_id==null){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("您尚未选择收货地址。").setNegativeButton("确定", null).show();
			return;
		}
		pw = new PayPopWindow(CartBuyActivity.this, itemsOnClick);
		int []xy=new int[2];
		findViewById(R.id.commBoard).getLocationOnScreen(xy);
		int x=xy[0];
		int y=xy[1];
		pw.showAtLocation((View) findViewById(R.id.ptBoard), Gravity.BOTTOM, 0, 0);
	} 
	

	/**
	 * Alipay path: builds the order form and sends it as Post(1), whose reply starts AlipayCommon.
	 */
	private void  PostServerice(){
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("c_id",EmarketApplication.getUserID()));
		String commJson="[";
		for(int i=0;i<comm.length();i++){
			try {
				JSONObject obj=comm.getJSONObject(i);
				// One item below its minimum quantity cancels the whole order and shows that
				// item's name.
				if(obj.getInt("count")<obj.getInt("min")){
					new AlertDialog.Builder(CartBuyActivity.this).setTitle("提示").setMessage("\""+obj.getString("name")+"\"未达到起购数量。").setNegativeButton("确定", null).show();
					return;
				}
				// The JSON is built by hand: text fields go through JSONObject.quote, while
				// numeric fields are pasted raw from getString. A length of 1 means only "[" has
				// been written, so no comma is added. proNumberPrice is the per-unit promotion
				// discount, e.g. price 50 and currPrice 45 give 5.0.
				commJson=commJson+(commJson.length()==1?"":",")+"{\"id\":"+obj.getString("id")+",\"count\":"+obj.getString("count")+",\"skuSaleAttr\":"+JSONObject.quote(obj.getString("saleattr"))+",\"shopName\":"+JSONObject.quote(obj.getString("shopName"))+",\"price\":"+obj.getString("currPrice")+",\"shopprice\":"+obj.getString("shopprice")+",\"fhprice\":"+obj.getString("fhprice")+",\"shopRemarkString\":"+JSONObject.quote(obj.getString("model"))+",\"fhAddresString\":"+JSONObject.quote(obj.getString("city"))+",\"shopSumPrice\":\""+obj.getString("currPrice")+"\",\"proNumberPrice\":"+(obj.getDouble("price")-obj.getDouble("currPrice"))+"}";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		commJson=commJson+"]";
		params.add(new BasicNameValuePair("commodity",commJson));
		params.add(new BasicNameValuePair("pt",ptValue+""));
		params.add(new BasicNameValuePair("percent",percentValue+""));
		params.add(new BasicNameValuePair("ca_id",ca_id));
		params.add(new BasicNameValuePair("mycouponid","0"));
		params.add(new BasicNameValuePair("couponPrice","0"));
		try {
			// comm must be non-empty here; getJSONObject(0) on an empty array throws
			// JSONException, which is caught, and then no order is sent.
			names=comm.getJSONObject(0).getString("name")+(comm.length()>1?"等":"");
			// The signature is computed over all params added so far, so it has to be added last.
			params.add(new BasicNameValuePair("sign",Rsing.GetSing(params)));
			new Post(1).setEntity(new UrlEncodedFormEntity(params,"utf-8")).execute("http://service.emarket.example/commodity/TakeOrder.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * WeChat path: same form as PostServerice, with the coupon fields placed before ca_id, sent as
	 * Post(3).
	 */
	private void  PostwxServerice(){
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("c_id",EmarketApplication.getUserID()));
		String commJson="[";
		for(int i=0;i<comm.length();i++){
			try {
				JSONObject obj=comm.getJSONObject(i);
				if(obj.getInt("count")<obj.getInt("min")){
					new AlertDialog.Builder(CartBuyActivity.this).setTitle("提示").setMessage("\""+obj.getString("name")+"\"未达到起购数量。").setNegativeButton("确定", null).show();
					return;
				}
				commJson=commJson+(commJson.length()==1?"":",")+"{\"id\":"+obj.getString("id")+",\"count\":"+obj.getString("count")+",\"skuSaleAttr\":"+JSONObject.quote(obj.getString("saleattr"))+",\"shopName\":"+JSONObject.quote(obj.getString("shopName"))+",\"price\":"+obj.getString("currPrice")+",\"shopprice\":"+obj.getString("shopprice")+",\"fhprice\":"+obj.getString("fhprice")+",\"shopRemarkString\":"+JSONObject.quote(obj.getString("model"))+",\"fhAddresString\":"+JSONObject.quote(obj.getString("city"))+",\"shopSumPrice\":\""+obj.getString("currPrice")+"\",\"proNumberPrice\":"+(obj.getDouble("price")-obj.getDouble("currPrice"))+"}";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		commJson=commJson+"]";
		params.add(new BasicNameValuePair("commodity",commJson));
		params.add(new BasicNameValuePair("pt",ptValue+""));
		params.add(new BasicNameValuePair("percent",percentValue+""));
	
		params.add(new BasicNameValuePair("mycouponid","0"));
		params.add(new BasicNameValuePair("couponPrice","0"));
		params.add(new BasicNameValuePair("ca_id",ca_id));
		try {
			names=comm.getJSONObject(0).getString("name")+(comm.length()>1?"等":"");
			// Signed over the params in this order, after every other field is in place.
			params.add(new BasicNameValuePair("sign",Rsing.GetSing(params)));
			new Post(3).setEntity(new UrlEncodedFormEntity(params,"utf-8")).execute("http://service.emarket.example/commodity/TakeOrder.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cash-on-delivery path: same form with the item name also included, sent as Post(0), whose
	 * success just shows a dialog and closes the screen.
	 */
	private void defaulOrder(){

		if(ca_id==null){
			new AlertDialog.Builder(this).setTitle("提示").setMessage("您尚未选择收货地址。").setNegativeButton("确定", null).show();
			return;
		}
		ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("c_id",EmarketApplication.getUserID()));
		String commJson="[";
		for(int i=0;i<comm.length();i++){
			try {
				JSONObject obj=comm.getJSONObject(i);
				if(obj.getInt("count")<obj.getInt("min")){
					new AlertDialog.Builder(CartBuyActivity.this).setTitle("提示").setMessage("\""+obj.getString("name")+"\"未达到起购数量。").setNegativeButton("确定", null).show();
					return;
				}
				commJson=commJson+(commJson.length()==1?"":",")+"{\"id\":"+obj.getString("id")+",\"name\":"+JSONObject.quote(obj.getString("name"))+",\"shopName\":"+JSONObject.quote(obj.getString("shopName"))+",\"count\":"+obj.getString("count")+",\"price\":"+obj.getString("currPrice")+",\"skuSaleAttr\":"+JSONObject.quote(obj.getString("saleattr"))+",\"shopprice\":"+obj.getString("shopprice")+",\"fhprice\":"+obj.getString("fhprice")+",\"shopRemarkString\":"+JSONObject.quote(obj.getString("model"))+",\"fhAddresString\":"+JSONObject.quote(obj.getString("city"))+",\"shopSumPrice\":\""+obj.getString("currPrice")+"\",\"proNumberPrice\":"+(obj.getDouble("price")-obj.getDouble("currPrice"))+"}";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		commJson=commJson+"]";
		params.add(new BasicNameValuePair("commodity",commJson));
		params.add(new BasicNameValuePair("pt",ptValue+""));
		params.add(new BasicNameValuePair("percent",percentValue+""));
		params.add(new BasicNameValuePair("ca_id",ca_id));
		params.add(new BasicNameValuePair("mycouponid","0"));
		params.add(new BasicNameValuePair("couponPrice","0"));
		try {
			// Only UnsupportedEncodingException is caught here, because names is not set on this
			// path.
			params.add(new BasicNameValuePair("sign",Rsing.GetSing(params)));
			new Post(0).setEntity(new UrlEncodedFormEntity(params,"utf-8")).execute("http://service.emarket.example/commodity/TakeOrder.ashx");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	//邮寄收货地址
	public void selectAddress(View sender){
		// Mode 1 is passed to AddressActivity, and request code 1 routes the result to
		// onActivityResult.
		Intent intent=new Intent(this,AddressActivity.class);
		intent.putExtra("mode", 1);
		startActivityForResult(intent, 1);
	}
	/***************************网络处理****************************	
	 * 获取数据
	 */
	private class GetInfo extends GetData{
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Any network exception closes the screen, since checkout cannot work without the item
			// data.
			loading.setVisibility(View.GONE);
			if(result instanceof Exception){
				finish();
			}
			else{
				try {
					// GetData hands back raw bytes, decoded with the platform default charset.
					final JSONObject object=new JSONObject(new String((byte[])result));
					if(object.getInt("Result")==1){
						JSONObject value=object.getJSONObject("Value");
						comm=value.getJSONArray("comm");
						for(int i=0;i<comm.length();i++){
							final JSONObject obj=comm.getJSONObject(i);
							// Each item starts at its minimum quantity at list price.
							obj.put("count", obj.getInt("min"));
							obj.put("currPrice", obj.getDouble("price"));
							obj.put("sum", obj.getInt("count")*obj.getDouble("currPrice"));
							final LinearLayout cell=(LinearLayout)LayoutInflater.from(CartBuyActivity.this).inflate(R.layout.cell_cart_buy, null);
							((NetworkImageView)cell.findViewById(R.id.icon)).loadNetworkImage(obj.getString("icon"));
							((TextView)cell.findViewById(R.id.name)).setText(obj.getString("shopName"));
							((TextView)cell.findViewById(R.id.model)).setText("属性:"+obj.getString("model"));
							((TextView)cell.findViewById(R.id.city)).setText("发货地:"+obj.getString("city"));
							((TextView)cell.findViewById(R.id.fhselect)).setText(obj.getString("city"));
							((TextView)cell.findViewById(R.id.price)).setText("￥"+obj.getString("currPrice")+"(含中转费"+obj.getDouble("fhprice")+")");
							((TextView)cell.findViewById(R.id.txtfhpricestr)).setText("中转费"+obj.getDouble("fhprice"));// 运费
							((TextView)cell.findViewById(R.id.shopprice)).setText("¥"+obj.getDouble("shopprice"));
							((TextView)cell.findViewById(R.id.txtfhprice)).setText("＋"+obj.getDouble("fhprice"));
							((TextView)cell.findViewById(R.id.txtcoun)).setText(obj.getInt("min")+"");
							((EditText)cell.findViewById(R.id.count)).addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s,
										int start, int before, int count) { }
								@Override
								public void beforeTextChanged(CharSequence s,
										int start, int count, int after) { }
								@Override
								public void afterTextChanged(Editable s) {
									//*******************修改金额*****************
									int tmpValue;

									// Strips one leading zero, e.g. "05" becomes "5"; the setText
									// fires this watcher again with the trimmed text.
									if(s.length()>1 && s.toString().startsWith("0")){
										CharSequence text=s.subSequence(1, s.length());
										((EditText)cell.findViewById(R.id.count)).setText(text);
										((EditText)cell.findViewById(R.id.count)).setSelection(text.length());
									}
									else{
										try {
											// Text that does not parse, such as an empty field, is
											// replaced by "0", which fires the watcher again and
											// is then raised to min.
											tmpValue=Integer.parseInt(s.toString());
										} catch (Exception e) {
											((EditText)cell.findViewById(R.id.count)).setText("0");
											((EditText)cell.findViewById(R.id.count)).setSelection(1);
											return;
										}										
										((TextView)cell.findViewById(R.id.txtcoun)).setText(tmpValue+"");
										try {
											// Quantities below the minimum are stored as the
											// minimum, while the EditText keeps what the user
											// typed.
											if(obj.getInt("min")>tmpValue)
												tmpValue=obj.getInt("min");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										try {
											((TextView)cell.findViewById(R.id.txtcoun)).setText(tmpValue+"");
											obj.put("count", tmpValue);
											// Resets to list price before checking promotions, so
											// a lower quantity drops a discount it no longer
											// qualifies for.
											obj.put("currPrice", obj.getDouble("price"));
											JSONArray prom=obj.getJSONArray("prom");
											// The first tier whose "num" the count reaches wins,
											// so tier order in "prom" matters: with
											// [{num:10,price:5},{num:5,price:2}] a count of 12
											// takes 5 off the unit price.
											for(int i=0;i<prom.length();i++){
												try {
													JSONObject promItem=prom.getJSONObject(i);
													if(obj.getInt("count")>=promItem.getInt("num")){
														((TextView)cell.findViewById(R.id.shopprice)).setText("¥"+(obj.getDouble("shopprice")-promItem.getDouble("price")));
														obj.put("currPrice", obj.getDouble("price")-promItem.getDouble("price"));
														break;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
											obj.put("sum", new BigDecimal(obj.getInt("count")).multiply(new BigDecimal(obj.getString("currPrice"))).doubleValue());
											((TextView)cell.findViewById(R.id.price)).setText("￥"+obj.getString("currPrice")+"(含中转费"+obj.getDouble("fhprice")+")");
											((TextView)cell.findViewById(R.id.sum)).setText("￥"+obj.getString("sum"));
											
											// The grand total is rebuilt from every row's stored
											// sum, so a change in one row keeps the other rows'
											// amounts.
											totalValue=0;
											for(int j=0;j<comm.length();j++){
												totalValue=new BigDecimal(totalValue).add(new BigDecimal(comm.getJSONObject(j).getString("sum"))).doubleValue();
											}
											
											// 底部付款区域
											amountValue=new BigDecimal(totalValue+"").multiply(new BigDecimal(percentValue)).divide(new BigDecimal(100)).doubleValue();
											// Reapplies the current point percentage to the new
											// total.
											ptValue=(int) (amountValue*ratio);
											payValue=(new BigDecimal(totalValue+"").subtract(new BigDecimal(amountValue+""))).doubleValue();
											amount.setText("￥"+amountValue);
											point.setText(ptValue+"");
											pay.setText("总计：￥"+payValue);											
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
							((EditText)cell.findViewById(R.id.count)).setText(obj.getString("count"));
							cell.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Stops at the minimum quantity; the add button below has
										// no upper limit.
										if(obj.getInt("count")!=obj.getInt("min"))
											((EditText)cell.findViewById(R.id.count)).setText((obj.getInt("count")-1)+"");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							cell.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										((EditText)cell.findViewById(R.id.count)).setText((obj.getInt("count")+1)+"");
									} catch (JSONException e) {
										e.printStackTrace();
									}									
								}
							});
							
							cell.findViewById(R.id.fhselect).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
	
									try {
										popAddressSelect = new PopAddressSelect(CartBuyActivity.this
												,new IAddressSelect(){
	
													@Override
													public void onHandSelect(String address,String price,String minNumer) {
														try {
															// The new list price is shop price plus the chosen
															// shipping fee, e.g. shopprice 30 and price "4" give
															// 34.0; the minimum quantity also changes with the
															// origin.
															BigDecimal bigDecimal=new BigDecimal(obj.getDouble("shopprice")).add(new BigDecimal(price));
															obj.put("fhprice", price);
															obj.put("min", minNumer);
															obj.put("price", bigDecimal.doubleValue());	
															// Errors inside this callback are swallowed, so a
															// failed update leaves the row partly changed.
															obj.put("city", address);
															((TextView)cell.findViewById(R.id.fhselect)).setText(address);
															((TextView)cell.findViewById(R.id.txtfhpricestr)).setText("中转费"+obj.getDouble("fhprice"));// 运费
															((TextView)cell.findViewById(R.id.shopprice)).setText("¥"+(obj.getDouble("currPrice")-obj.getDouble("fhprice")));// 商品价格
															
															((TextView)cell.findViewById(R.id.txtfhprice)).setText("＋"+obj.getDouble("fhprice"));
															((TextView)cell.findViewById(R.id.txtcoun)).setText(obj.getInt("min")+"");
															// re-set the count so the watcher recalculates the prices
															((EditText)cell.findViewById(R.id.count)).setText(((TextView)cell.findViewById(R.id.count)).getText().toString()+"");
														} catch (Exception e) {
														}
													}									
													
												}
												, obj.getJSONArray("addJson"),obj.getString("city"));
	
										popAddressSelect.getHeight();
										WindowManager wm = getWindowManager();
										int height = wm.getDefaultDisplay().getHeight();
										popAddressSelect.showAtLocation((View) findViewById(R.id.payBtn), Gravity.BOTTOM, 0, 0);
	
									} catch (JSONException e) {
										e.printStackTrace();
									}			
								}
							});
							
							LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// Rows are spaced 10 dp apart.
							lp.setMargins(0, Util.dp2px(10), 0, 0);
							commBoard.addView(cell, lp);						
						}	
						
						// totalValue was filled in by each row's watcher during the loop above.
						payValue=totalValue;
						pay.setText("总计：￥"+payValue);
						
						// These are read only after the rows are built; watcher runs during the
						// loop used ratio 1, but percentValue was 0 then, so nothing depended on
						// it.
						max=value.getInt("max");
						ratio=value.getInt("ratio");
						JSONObject addr=value.getJSONObject("addr");
						
						String id=addr.getString("id");
						// An empty id means the user has no default address; ca_id stays null and
						// the empty hint is shown.
						if(id.length()==0){
							addrBoard.findViewById(R.id.empty).setVisibility(View.VISIBLE);
							return;
						}
						else{
							addrBoard.findViewById(R.id.empty).setVisibility(View.GONE);						
						}
						ca_id=addr.getString("id");
						((TextView)addrBoard.findViewById(R.id.name)).setText(addr.getString("name"));
						((TextView)addrBoard.findViewById(R.id.tel)).setText(addr.getString("tel"));
						((TextView)addrBoard.findViewById(R.id.addr)).setText(addr.getString("addr"));	
					}
					else
						finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
	}
	
	private class Post extends PostData{
		/**
		 * Payment route chosen by the order builder: 3 for WeChat, 1 for Alipay, anything else for
		 * the plain success dialog.
		 */
		private int type;
		
		public Post(int type){
			this.type=type;
		}
		
		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			// A network exception only hides the loading view; no message is shown.
			if(!(result instanceof Exception)){
				try {
					// PostData hands back a String, unlike GetData's byte array.
					JSONObject object=new JSONObject((String)result);
					if(object.getInt("Result")==1){
                         
						JSONObject value=object.getJSONObject("Value");
						numbersString=value.getString("numbers");
						if(type==3){
							//微信支付
							WeiXinPay wxp=new WeiXinPay (CartBuyActivity.this,
									payValue+"", numbersString,msgApi);
							wxp.SendPayWeixin();
						}else if(type==1){
							String numbers=value.getString("numbers");
							
							// Alipay also gets the phone number saved in the "User" preferences;
							// its result comes back through mHandler.
							AlipayCommon alipayCommon=new AlipayCommon(CartBuyActivity.this, numbers, getSharedPreferences("User", Context.MODE_PRIVATE).getString("tel", ""), mHandler);
							alipayCommon.pay(names, names, payValue+"");
						}
						else{
							new AlertDialog.Builder(CartBuyActivity.this).setTitle("成功").setMessage("操作成功。").setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
						}
							
					}
					else{
						String message="操作失败。";
						
						// Code 1 means no server response and 2 means invalid parameters; any
						// other code keeps the generic failure text.
						switch (object.getInt("Code")) {
						case 1:
							message="服务器未响应。";
							break;
						case 2:
							message="无效参数。";
							break;
						}
						new AlertDialog.Builder(CartBuyActivity.this).setTitle("失败").setMessage(message).setNegativeButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.GoPay:			
				// Types 3, 1 and 2 map to WeChat, Alipay and cash on delivery; any other type
				// leaves the popup open and sends nothing.
				int paytype=pw.GetPayType();
				switch(paytype){
				case 3:
					//微信
					PostwxServerice();
					pw.dismiss();
					break;
				case 1://支付宝	
					PostServerice();	
					pw.dismiss();
					break;
				case 2:// 货到支付
					defaulOrder();	
					pw.dismiss();
				}
				
				break;
			default:
				break;
			}

		}

	};
	// 支付宝支付结果
	private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		// msg.obj holds the raw Alipay result string, which PayResult splits into result and
		// status.
		PayResult payResult = new PayResult((String) msg.obj);
		String resultInfo = payResult.getResult();
		String resultStatus = payResult.getResultStatus();
		// Only status "9000" counts as success and closes the screen; "8000" shows a pending
		// notice and leaves the screen open.
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(CartBuyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if(TextUtils.equals(resultStatus, "8000")){
			Toast.makeText(CartBuyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(CartBuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
	};
	
	
}
