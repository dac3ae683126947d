/*
 * Drives a one-item checkout screen. It fills the price, transfer fee, minimum quantity and
 * shipping origin from the launching Intent, then GetInfo loads the icon, coupon list, tier
 * prices, deduction cap, points ratio and default address. The quantity field's TextWatcher
 * recomputes every amount. minusCount, addCount, GetCoupon and onHandSelect all act by rewriting
 * that field so the watcher runs again. pay opens PayPopWindow, and the chosen pay type posts a
 * signed order form through Post, which then starts WeiXinPay or AlipayCommon, or opens
 * OrderActivity.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolor.adapter.YhqlistAdapter;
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

/**
 * Serves as the coupon listener handed to YhqlistAdapter (GetCoupon) and as the IAddressSelect
 * callback handed to PopAddressSelect (onHandSelect).
 */
public class CommodityBuyActivity extends Activity implements YhqlistAdapter.BuyCouponListener, IAddressSelect {
    /**
     * Created when the activity object is built, with the activity as context; it is passed to
     * WeiXinPay when a type 3 order succeeds.
     */
    private final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    private String id;
    private String ca_id;
    private ListView listView;
    private TextView shopprice;
    private TextView txtfhprice;
    /**
     * Text from the "tempSum" extra. It is parsed with Double.parseDouble and also inserted
     * unquoted into the commodity JSON, so it must be numeric text.
     */
    private String tempSum;//单品价格
    /**
     * Also inserted unquoted into the commodity JSON, and replaced by onHandSelect when another
     * origin is picked.
     */
    private String fhprice;//中转费
    private String fhAddresString;
    private TextView txtcoun;//起购数量
    private TextView txtfhpricestr;
    private TextView fhselect;

    private RelativeLayout addrBoard;
    private RelativeLayout commBoard;
    private EditText count;
    private TextView percent;
    private TextView amount;
    private TextView sum;
    private TextView pay;
    private TextView point;
    private TextView total;
    private View loading;

    /**
     * Unit price before any tier discount: first the "sumPrice" extra, later tempSum plus fee
     * after onHandSelect.
     */
    private double priceValue = 0;//物品价格
    /**
     * Quantity times currPriceValue, e.g. 3 × 23.8 = 71.4.
     */
    private double sumValue = 0;//物品核准总价
    /**
     * sumValue minus amountValue. The coupon is not folded in; it is subtracted only when shown
     * and when the payment amount is built.
     */
    private double totalValue = 0;//实付总价，已减现金抵扣
    /**
     * priceValue minus the matched tier price, rounded to two decimals by the watcher.
     */
    private double currPriceValue = 0;//单价
    /**
     * sumValue × percentValue / 100, e.g. 71.4 at 10 percent gives 7.14.
     */
    private double amountValue = 0;//现金抵扣，现金
    private int countValue = 1;//物品数量
    /**
     * Moves in steps of 5 from 0 and is compared against max for equality in addPercent.
     */
    private int percentValue = 0;//现金抵扣百分比
    /**
     * Lower bound used by minusCount and by the checks in pay and defaulOrder; set from the "min"
     * extra and again by onHandSelect.
     */
    private int minValue = 1;
    /**
     * amountValue × ratio, truncated by the int cast, e.g. 7.14 × 10 = 71.4 becomes 71.
     */
    private int ptValue = 0;//现金抵扣，平台币
    private int ratio = 1;//平台币比例
    /**
     * Largest deduction percentage, read from the GetInfo reply.
     */
    private int max = 0;//抵扣上限
    /**
     * Order number from the TakeOrder reply, later passed to WeiXinPay.
     */
    private String numbersString;
    /**
     * Origins parsed from the "fharr" extra and handed to PopAddressSelect.
     */
    private JSONArray fhArray;
    private PopAddressSelect pop;
    private LinearLayout ptBoard;
    private LinearLayout ptBoardyhq;
    /**
     * Tier entries (num, price) whose st_saleattr equals the "saleattr" extra, appended by GetInfo
     * in the reply's order.
     */
    private JSONArray prom = new JSONArray();
    /**
     * Per-unit amount taken off by the matched tier, 0 when none matches; sent as proNumberPrice.
     */
    private double proNumberPrice;//阶梯价格

    /**
     * 0 means no coupon; sent as mycouponid.
     */
    private int couponid = 0;
    /**
     * Coupon amount subtracted from totalValue for display and payment only.
     */
    private double  tempCouponPrice = 0;
    /**
     * Coupon picked in the list. While non-null, every watcher run passes it to SetCouPon.
     */
    private JSONObject couponObject = null;
    /**
     * Coupon array from the GetInfo reply. SetCouPon rewrites its flagselect values and hands it
     * back to the adapter.
     */
    private JSONArray jsonlist;
    /**
     * Built in pay; itemsOnClick reads the chosen pay type from it.
     */
    private PayPopWindow pw;


    /**
     * On the GoPay button, pay type 1 posts through PostServerice (AlipayCommon afterwards) and 2
     * through defaulOrder (no payment step). Type 3 posts through PostwxServerice (WeiXinPay
     * afterwards). Other types leave the popup open.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.GoPay:
                    int type = pw.GetPayType();
                    switch (type){
                        case 1:  PostServerice(); pw.dismiss(); break ;
                        case 2:  defaulOrder(); pw.dismiss(); break ;
                        case 3: PostwxServerice(); pw.dismiss() ; break ;
                        default:break ;
                    }
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_buy);
        msgApi.registerApp("YOUR_WX_APP_ID");
        this.addrBoard = (RelativeLayout) this.findViewById(R.id.addrBoard);
        this.commBoard = (RelativeLayout) this.findViewById(R.id.commBoard);
        this.ptBoard = (LinearLayout) this.findViewById(R.id.ptBoard);
        this.ptBoardyhq = (LinearLayout) this.findViewById(R.id.ptBoardyhq);
        this.count = (EditText) this.findViewById(R.id.count);
        this.percent = (TextView) this.findViewById(R.id.percent);
        this.sum = (TextView) this.findViewById(R.id.sum);
        this.pay = (TextView) this.findViewById(R.id.pay);
        this.point = (TextView) this.findViewById(R.id.point);
        this.amount = (TextView) this.findViewById(R.id.amount);
        this.total = (TextView) this.findViewById(R.id.total);
        this.loading = this.findViewById(R.id.loading);
        this.listView = (ListView) findViewById(R.id.lv_yhq);


        // These labels are filled directly from the Intent extras so they show before the GetInfo
        // reply arrives.
        this.txtfhpricestr = (TextView) this.findViewById(R.id.txtfhpricestr);
        this.txtfhpricestr.setText("中转费"+getIntent().getStringExtra("fhprice"));
        this.shopprice = (TextView) this.findViewById(R.id.shopprice);
        this.shopprice.setText("¥" + getIntent().getStringExtra("tempSum"));
        this.txtfhprice = (TextView) this.findViewById(R.id.txtfhprice);
        this.txtfhprice.setText("+" + getIntent().getStringExtra("fhprice"));
        this.txtcoun = (TextView) this.findViewById(R.id.txtcoun);
        this.txtcoun.setText("+" + getIntent().getStringExtra("min"));
        this.fhselect = (TextView)this.findViewById(R.id.fhselect);
        this.fhselect.setText(getIntent().getStringExtra("fhAddresString"));

        // Used in the GetInfo query and inserted unquoted into the commodity JSON.
        this.id = this.getIntent().getStringExtra("id");
        tempSum = this.getIntent().getStringExtra("tempSum");
        fhprice = this.getIntent().getStringExtra("fhprice");
        fhAddresString = this.getIntent().getStringExtra("fhAddresString");

        try {
            // If the extra is not valid JSON, the exception is only printed and fhArray is not
            // assigned.
            fhArray = new JSONArray(getIntent().getStringExtra("fharr"));
            if (fhArray.length() > 0) {
                for (int i = 0; i < fhArray.length(); i++) {
                    fhArray.getJSONObject(i).put("", false);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();

        }
        // Central recalculation point: each change of the quantity text recomputes unit price,
        // sum, deduction, points and total.
        this.count.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int lengthAfter) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Strips one leading zero, e.g. "05" to "5". The setText call fires the watcher
                // again, which then parses "5".
                if (s.length() > 1 && s.toString().startsWith("0")) {
                    CharSequence temp = s.subSequence(1, s.length());
                    CommodityBuyActivity.this.count.setText(temp);
                    CommodityBuyActivity.this.count.setSelection(temp.length());
                }
                else {
                    int tmpValue;
                    try {
                        // Empty or non-numeric text, such as after deleting every digit, resets
                        // the field to "0". That fires the watcher again with a count of 0, which
                        // pay later rejects as below the minimum.
                        tmpValue = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        CommodityBuyActivity.this.count.setText("0");
                        CommodityBuyActivity.this.count.setSelection(1);
                        return;
                    }
                    CommodityBuyActivity.this.txtcoun.setText(s.toString());
                    CommodityBuyActivity.this.countValue = tmpValue;
                    // Starts from the base price each time so a tier discount is never subtracted
                    // twice.
                    CommodityBuyActivity.this.currPriceValue = CommodityBuyActivity.this.priceValue;
                    CommodityBuyActivity.this.proNumberPrice = 0;
                    //阶梯价格
                    for (int i = 0; i < CommodityBuyActivity.this.prom.length(); i++) {
                        JSONObject object;
                        try {
                            object = CommodityBuyActivity.this.prom.getJSONObject(i);
                            // The first entry in prom order whose num is at most the count wins,
                            // then the loop stops. With [{num:10,price:2},{num:5,price:1}], a
                            // count of 12 takes 2 off and a count of 7 takes 1 off. With the
                            // entries in ascending order, 12 would match num 5 first.
                            if (CommodityBuyActivity.this.countValue >= object.getInt("num")) {
                                proNumberPrice = object.getDouble("price");
                                // Built from tempSum rather than priceValue, so this label leaves
                                // out the transfer fee.
                                CommodityBuyActivity.this.shopprice.setText("¥" + ((Double.parseDouble(CommodityBuyActivity.this.tempSum)) - proNumberPrice));
                                BigDecimal b1 = new BigDecimal(CommodityBuyActivity.this.currPriceValue);
                                BigDecimal b2 = new BigDecimal(object.getDouble("price"));
                                // Rounded half-up to two places, e.g. 25.8 − 2 = 23.8.
                                CommodityBuyActivity.this.currPriceValue = b1.subtract(b2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared here so SetCouPon below can re-check coupon eligibility against the
                    // new sum.
                    tempCouponPrice = 0;//使用优惠券的金额
                    ((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.price)).setText("￥" + CommodityBuyActivity.this.currPriceValue + "(中转费+"+CommodityBuyActivity.this.fhprice+")");
                    // Both operands go through BigDecimal, the price via its string form, e.g. 3 ×
                    // 23.8 = 71.4.
                    CommodityBuyActivity.this.sumValue = (new BigDecimal(CommodityBuyActivity.this.countValue)).multiply(new BigDecimal(CommodityBuyActivity.this.currPriceValue + "")).doubleValue();
                    // Dividing by 100 always terminates, so divide needs no rounding mode.
                    CommodityBuyActivity.this.amountValue = new BigDecimal(CommodityBuyActivity.this.sumValue + "").multiply(new BigDecimal(CommodityBuyActivity.this.percentValue)).divide(new BigDecimal(100)).doubleValue();
                    CommodityBuyActivity.this.ptValue = (int) (CommodityBuyActivity.this.amountValue * CommodityBuyActivity.this.ratio);
                    // E.g. 71.4 − 7.14 = 64.26.
                    CommodityBuyActivity.this.totalValue = (new BigDecimal(CommodityBuyActivity.this.sumValue + "").subtract(new BigDecimal(CommodityBuyActivity.this.amountValue + ""))).doubleValue();
                    CommodityBuyActivity.this.sum.setText("￥" + CommodityBuyActivity.this.sumValue);
                    CommodityBuyActivity.this.amount.setText("￥" + CommodityBuyActivity.this.amountValue);
                    CommodityBuyActivity.this.point.setText(CommodityBuyActivity.this.ptValue + "");
                    // Re-applies the chosen coupon to the new sum. SetCouPon rewrites the total
                    // and sum labels, and the next line then rewrites the total again.
                    if(couponObject!=null){
                        SetCouPon(couponObject);
                    }
                    // E.g. 64.26 minus a 5.0 coupon shows 59.26.
                    CommodityBuyActivity.this.total.setText("总计：￥" + (CommodityBuyActivity.this.totalValue-tempCouponPrice));

                }
            }
        });
        GetInfo getInfo = new GetInfo();
        // The reply fills the remaining fields and then sets the quantity text, which triggers the
        // first full recalculation.
        getInfo.execute("http://service.emall.example/commodity/getbuyinfo.ashx?id=" + id+"&c_id="+EmarketApplication.getUserID());

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard closed when the screen opens.
        imm.hideSoftInputFromWindow(count.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Handles the AddressActivity result for request 1, whose "object" extra is a JSON address.
     * Setting ca_id lets pay go ahead.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                this.addrBoard.findViewById(R.id.empty).setVisibility(View.GONE);
                JSONObject object = new JSONObject(data.getStringExtra("object"));
                this.ca_id = object.getString("id");
                ((TextView) this.addrBoard.findViewById(R.id.name)).setText(object.getString("name"));
                ((TextView) this.addrBoard.findViewById(R.id.tel)).setText(object.getString("tel"));
                ((TextView) this.addrBoard.findViewById(R.id.addr)).setText(object.getString("addr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode 1 is passed to AddressActivity; the choice comes back through onActivityResult.
     */
    public void selectAddress(View sender) {
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("mode", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * Decrements only while above minValue. The setText call runs the watcher, which sets
     * countValue again from the parsed text.
     */
    public void minusCount(View sender) {
        if (this.countValue > this.minValue) this.count.setText((--this.countValue) + "");
    }

    /**
     * No upper limit; the watcher does the recalculation.
     */
    public void addCount(View sender) {
        this.count.setText((++this.countValue) + "");
    }

    /**
     * Whether checked or unchecked, this zeroes percent, deduction and points, so the total falls
     * back to sum minus coupon.
     */
    public void checkChange(View sender) {
        this.ptBoard.setVisibility(((CheckBox) sender).isChecked() ? View.VISIBLE : View.GONE);
        this.amountValue = 0;
        this.ptValue = 0;
        this.percentValue = 0;
        this.amount.setText("￥0.00");
        this.percent.setText("0%");
        this.point.setText("0");
        this.totalValue = sumValue;
        this.total.setText("总计：￥" + (CommodityBuyActivity.this.totalValue-tempCouponPrice));
        this.pay.setVisibility(View.VISIBLE);
    }
    /**
     * Clears any selected coupon and recomputes totalValue as sum minus deduction.
     */
    public void checkChangeyhq(View sender) {
        this.ptBoardyhq.setVisibility(((CheckBox) sender).isChecked() ? View.VISIBLE : View.GONE);
        this.tempCouponPrice = 0.00;
        this.couponid = 0;
        this.couponObject = null;
        this.totalValue = (new BigDecimal(sumValue + "").subtract(new BigDecimal(amountValue + ""))).doubleValue();
        this.total.setText("总计：￥" + (CommodityBuyActivity.this.totalValue-tempCouponPrice));
        // Removes the highlight background from the first child of each row currently attached to
        // the ListView.
        for (int i = 0; i < listView.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) listView.getChildAt(i);
            NetworkImageView imageView = (NetworkImageView) ll.getChildAt(0);// 获取布局中的第一个组件
            imageView.setBackgroundDrawable(null);
        }

        this.pay.setVisibility(View.VISIBLE);

    }


    /**
     * Lowers the deduction by 5 points. The new total is kept only in a local, so totalValue keeps
     * its value from the last quantity change. Post builds the payment amount from sumValue and
     * amountValue instead.
     */
    public void minusPercent(View sender) {
        if (this.percentValue != 0) {
            this.percentValue -= 5;
            this.amountValue = new BigDecimal(this.sumValue + "").multiply(new BigDecimal(this.percentValue)).divide(new BigDecimal(100)).doubleValue();
            this.ptValue = (int) (this.amountValue * this.ratio);
            double temptotalValue = (new BigDecimal(this.sumValue + "").subtract(new BigDecimal(this.amountValue + ""))).doubleValue();
            this.amount.setText("￥" + this.amountValue);
            this.percent.setText(this.percentValue + "%");
            this.point.setText(this.ptValue + "");
            this.total.setText("总计：￥" + (temptotalValue-tempCouponPrice));
            // Hides the pay button when the deduction reaches 100 percent.
            this.pay.setVisibility(this.percentValue != 100 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Raises the deduction by 5 points until it equals max. The amount, points and total are
     * worked out the same way as in minusPercent.
     */
    public void addPercent(View sender) {
        if (this.percentValue != this.max) {
            this.percentValue += 5;
            this.amountValue = new BigDecimal(this.sumValue + "").multiply(new BigDecimal(this.percentValue)).divide(new BigDecimal(100)).doubleValue();
            this.ptValue = (int) (this.amountValue * this.ratio);
            double temptotalValue = (new BigDecimal(this.sumValue + "").subtract(new BigDecimal(this.amountValue + ""))).doubleValue();
            this.amount.setText("￥" + this.amountValue);
            this.percent.setText(this.percentValue + "%");
            this.point.setText(this.ptValue + "");
            this.total.setText("总计：￥" + (temptotalValue-tempCouponPrice));
            this.pay.setVisibility(this.percentValue != 100 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires the minimum quantity and a chosen address before the pay-type popup is shown.
     */
    public void pay(View sender) {
        if (this.countValue < this.minValue) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("您尚未达到起购数量。").setNegativeButton("确定", null).show();
        }
        else if (this.ca_id == null) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("您尚未选择收货地址。").setNegativeButton("确定", null).show();
        }
        else {
            pw = new PayPopWindow(CommodityBuyActivity.this, itemsOnClick);

            pw.getWidth();
            int pheight = pw.getHeight();
            WindowManager wm = this.getWindowManager();
            wm.getDefaultDisplay().getWidth();
            int sheight = wm.getDefaultDisplay().getHeight();
            // Centres the popup vertically: y = (screen height − popup height) / 2, e.g. (1920 −
            // 600) / 2 = 660.
            pw.showAtLocation((View) this.findViewById(R.id.ptBoard), Gravity.NO_GRAVITY, 0, (sheight - pheight) / 2);
        }
    }

    /**
     * Builds the signed TakeOrder form for pay type 1. The commodity JSON is concatenated by hand:
     * id, count, prices, fee and tier amount go in unquoted, so they must be numeric. Text fields
     * go through JSONObject.quote. shopSumPrice also carries currPriceValue.
     */
    private void PostServerice() {
        loading.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("c_id", EmarketApplication.getUserID()));
        String commJson = "[{\"id\":" + id + "," + "\"count\":" + countValue + "," + "\"price\":" + currPriceValue + "," + "\"shopprice\":" + tempSum + "," + "\"fhprice\":" + fhprice + "," + "\"shopRemarkString\":" + JSONObject.quote(this.getIntent().getStringExtra("shopRemarkString")) + "," + "\"fhAddresString\":" + JSONObject.quote(fhAddresString) + "," + "\"shopSumPrice\":" + currPriceValue + "," + "\"proNumberPrice\":" + proNumberPrice + "," + "\"shopName\":" + JSONObject.quote(this.getIntent().getStringExtra("shopName")) + "," + "\"skuSaleAttr\":" + JSONObject.quote(getIntent().getStringExtra("saleattr")) + "}]";
        params.add(new BasicNameValuePair("commodity", commJson));
        params.add(new BasicNameValuePair("pt", this.ptValue + ""));
        params.add(new BasicNameValuePair("percent", this.percentValue + ""));
        params.add(new BasicNameValuePair("ca_id", this.ca_id));
        params.add(new BasicNameValuePair("mycouponid", this.couponid + ""));
        params.add(new BasicNameValuePair("couponPrice", this.tempCouponPrice+ ""));
        try {
            // The signature covers the parameters added so far, so "sign" is appended last and the
            // list must not change afterwards.
            String sing = Rsing.GetSing(params);
            params.add(new BasicNameValuePair("sign", sing));

            Post post = new Post(1);
            // Sends the parameters as a UTF-8 form body.
            post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            post.execute("http://service.emall.example/commodity/TakeOrder.ashx");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same form as PostServerice; only the Post type differs, and type 3 leads to WeiXinPay on
     * success.
     */
    private void PostwxServerice() {
        loading.setVisibility(View.VISIBLE);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("c_id", EmarketApplication.getUserID()));
        String commJson = "[{\"id\":" + id + "," + "\"count\":" + countValue + "," + "\"price\":" + currPriceValue + "," + "\"shopprice\":" + tempSum + "," + "\"fhprice\":" + fhprice + "," + "\"shopRemarkString\":" + JSONObject.quote(this.getIntent().getStringExtra("shopRemarkString")) + "," + "\"fhAddresString\":" + JSONObject.quote(fhAddresString) + "," + "\"shopSumPrice\":" + currPriceValue + "," + "\"proNumberPrice\":" + proNumberPrice + "," + "\"shopName\":" + JSONObject.quote(this.getIntent().getStringExtra("shopName")) + "," + "\"skuSaleAttr\":" + JSONObject.quote(getIntent().getStringExtra("saleattr")) + "}]";
        params.add(new BasicNameValuePair("commodity", commJson));
        params.add(new BasicNameValuePair("pt", this.ptValue + ""));
        params.add(new BasicNameValuePair("percent", this.percentValue + ""));
        params.add(new BasicNameValuePair("ca_id", this.ca_id));
        params.add(new BasicNameValuePair("mycouponid", this.couponid + ""));
        params.add(new BasicNameValuePair("couponPrice", this.tempCouponPrice + ""));
        try {
            String sing = Rsing.GetSing(params);
            params.add(new BasicNameValuePair("sign", sing));

            Post post = new Post(3);
            post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            post.execute("http://service.emall.example/commodity/TakeOrder.ashx");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Repeats pay's checks and adds a "name" field from the displayed item name and a "tel" field
     * from the User preferences. Post type 0 then takes the plain success path to OrderActivity.
     */
    private void defaulOrder() {
        loading.setVisibility(View.VISIBLE);
        if (this.countValue < this.minValue) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("您尚未达到起购数量。").setNegativeButton("确定", null).show();
        }
        else if (this.ca_id == null) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("您尚未选择收货地址。").setNegativeButton("确定", null).show();
        }
        else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("c_id", EmarketApplication.getUserID()));
            String commJson = "[{\"id\":" + id + "," + "\"name\":" + JSONObject.quote(((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.name)).getText().toString()) + "," + "\"count\":" + countValue + "," + "\"price\":" + currPriceValue + "," + "\"shopprice\":" + tempSum + "," + "\"fhprice\":" + fhprice + "," + "\"shopRemarkString\":" + JSONObject.quote(this.getIntent().getStringExtra("shopRemarkString")) + "," + "\"fhAddresString\":" + JSONObject.quote(fhAddresString) + "," + "\"shopSumPrice\":" + currPriceValue + "," + "\"proNumberPrice\":" + proNumberPrice + "," + "\"shopName\":" + JSONObject.quote(this.getIntent().getStringExtra("shopName")) + "," + "\"skuSaleAttr\":" + JSONObject.quote(getIntent().getStringExtra("saleattr")) + "}]";
            params.add(new BasicNameValuePair("commodity", commJson));
            params.add(new BasicNameValuePair("pt", this.ptValue + ""));
            params.add(new BasicNameValuePair("percent", this.percentValue + ""));
            params.add(new BasicNameValuePair("ca_id", this.ca_id));
            params.add(new BasicNameValuePair("mycouponid", this.couponid + ""));
            params.add(new BasicNameValuePair("couponPrice", this.tempCouponPrice + ""));
            params.add(new BasicNameValuePair("tel", this.getSharedPreferences("User", Activity.MODE_PRIVATE).getString("tel", "")));
            try {
                String sing = Rsing.GetSing(params);
                params.add(new BasicNameValuePair("sign", sing));

                Post post = new Post(0);
                post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                post.execute("http://service.emall.example/commodity/TakeOrder.ashx");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the order form. type chooses the step after a successful reply: 3 starts WeiXinPay, 1
     * starts AlipayCommon, any other value shows a toast and opens OrderActivity.
     */
    private class Post extends PostData {

        private int type;

        public Post(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            CommodityBuyActivity.this.loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object result) {
            CommodityBuyActivity.this.loading.setVisibility(View.GONE);
            // An Exception result only hides the loading view. Any other result is cast to String
            // and parsed as JSON.
            if (!(result instanceof Exception)) {
                try {
                    JSONObject object = new JSONObject((String) result);
                    if (object.getInt("Result") == 1) {
                        CommodityBuyActivity.this.numbersString = object.getJSONObject("Value").getString("numbers");
                        if (type == 3) {
                            // Amount to pay = sumValue − amountValue − tempCouponPrice, computed
                            // with BigDecimal, e.g. 71.4 − 7.14 − 5 = 59.26.
                            WeiXinPay pay = new WeiXinPay(CommodityBuyActivity.this, new BigDecimal(sumValue + "").subtract(new BigDecimal(amountValue + "")).subtract(new BigDecimal(tempCouponPrice + "")).doubleValue() + "", CommodityBuyActivity.this.numbersString, msgApi);
                            pay.SendPayWeixin();
                        }
                        else if (type == 1) {
                            // The Handler is created here on the main thread, so handleMessage
                            // runs there with the payment result string in msg.obj.
                            new AlipayCommon(CommodityBuyActivity.this, object.getJSONObject("Value").getString("numbers"), CommodityBuyActivity.this.getSharedPreferences("User", Activity.MODE_PRIVATE).getString("tel", ""), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    PayResult  payResult = new PayResult((String) msg.obj);
                                    payResult.getResult();
                                    String resultStatus = payResult.getResultStatus();
                                    // resultStatus 为“9000”代表支付成功
                                    if (TextUtils.equals(resultStatus, "9000")) {
                                        Toast.makeText(CommodityBuyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                        // Only the success status closes this screen. The other
                                        // two branches open OrderActivity on tab 1 and leave this
                                        // screen open.
                                        CommodityBuyActivity.this.finish();
                                    } else {
                                        // “8000”代表支付结果还在等待确认
                                        if (TextUtils.equals(resultStatus, "8000")) {
                                            Toast.makeText(CommodityBuyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                                            Intent intent0 = new Intent(CommodityBuyActivity.this, OrderActivity.class);
                                            intent0.putExtra("currentID", 1);
                                            CommodityBuyActivity.this.startActivity(intent0);

                                        } else {
                                            // 其他值按支付失败处理
                                            Toast.makeText(CommodityBuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                            Intent intent0 = new Intent(CommodityBuyActivity.this, OrderActivity.class);
                                            intent0.putExtra("currentID", 1);
                                            CommodityBuyActivity.this.startActivity(intent0);

                                        }
                                    }
                                }
                            }).pay(((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.name)).getText().toString(), ((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.name)).getText().toString(), new BigDecimal(sumValue + "").subtract(new BigDecimal(amountValue + "")).subtract(new BigDecimal(tempCouponPrice + "")).doubleValue() + "");
                        }
                        else {
                            // Type 0 needs no payment step: it goes to OrderActivity on tab 1 and
                            // closes this screen.
                            Toast.makeText(CommodityBuyActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CommodityBuyActivity.this, OrderActivity.class);
                            intent.putExtra("currentID", 1);
                            CommodityBuyActivity.this.startActivity(intent);
                            CommodityBuyActivity.this.finish();
                        }
                    }
                    else {
                        // "Code" picks the message. Code 1 also opens OrderActivity, and any other
                        // code shows the default failure text.
                        String message = "操作失败。";
                        switch (object.getInt("Code")) {
                            case 1:
                                message = "服务器未响应。";
                                Intent intent = new Intent(CommodityBuyActivity.this, OrderActivity.class);
                                intent.putExtra("currentID", 1);
                                CommodityBuyActivity.this.startActivity(intent);
                                break;
                            case 2:
                                message = "无效参数。";
                                break;
                        }
                        Toast.makeText(CommodityBuyActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Loads the purchase data. A failed request or a Result other than 1 closes the screen.
     */
    private class GetInfo extends GetData {

        @Override
        protected void onPreExecute() {
            CommodityBuyActivity.this.loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object result) {
            CommodityBuyActivity.this.loading.setVisibility(View.GONE);
            if (result instanceof Exception) {
                CommodityBuyActivity.this.finish();
            }
            else {
                try {
                    // The reply arrives as bytes and is decoded with the platform default charset,
                    // which is UTF-8 on Android.
                    JSONObject object = new JSONObject(new String((byte[]) result));
                    if (object.getInt("Result") == 1) {
                        JSONObject value = object.getJSONObject("Value");
                        JSONObject comm = value.getJSONObject("comm");
                        ((NetworkImageView) CommodityBuyActivity.this.commBoard.findViewById(R.id.icon)).loadNetworkImage(comm.getString("icon"));
                        ((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.name)).setText(getIntent().getStringExtra("shopName"));

                        //优惠券获取及返回
                        jsonlist = object.getJSONArray("list");
                        // Each coupon starts unselected before the adapter sees the list.
                        for(int i=0;i<jsonlist.length();i++){
                            jsonlist.getJSONObject(i).put("flagselect", false);
                        }
                        YhqlistAdapter adapter = new YhqlistAdapter(CommodityBuyActivity.this, jsonlist,CommodityBuyActivity.this);
                        listView.setAdapter(adapter);
                        // Sizes the list to the total height of its rows.
                        setListViewHeightBasedOnChildren(listView);

                        ((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.model)).setText("属性:" + getIntent().getStringExtra("shopRemarkString"));
                        ((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.city)).setText("发货地："+getIntent().getStringExtra("fhAddresString"));

                        CommodityBuyActivity.this.max = value.getInt("max");
                        // The "min" extra must be an integer string; it becomes both the minimum
                        // and the starting quantity.
                        CommodityBuyActivity.this.minValue = CommodityBuyActivity.this.countValue = Integer.parseInt(CommodityBuyActivity.this.getIntent().getStringExtra("min"));
                        CommodityBuyActivity.this.currPriceValue = CommodityBuyActivity.this.priceValue = Double.parseDouble(CommodityBuyActivity.this.getIntent().getStringExtra("sumPrice"));

                        //阶梯价格
                        JSONArray array = comm.getJSONArray("prom");
                        // Keeps only the tiers whose sale attribute matches the chosen one.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ptobject = array.getJSONObject(i);
                                if (getIntent().getStringExtra("saleattr").equals(ptobject.getString("st_saleattr"))) {
                                    prom.put(array.getJSONObject(i));
                                }
                            }
                        }
                        //阶梯价格结束
                        CommodityBuyActivity.this.ratio = value.getInt("ratio");
                        // Fires the watcher for the first full calculation, so ratio, prom,
                        // priceValue and max must already be set above.
                        CommodityBuyActivity.this.count.setText(CommodityBuyActivity.this.countValue + "");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(CommodityBuyActivity.this.count.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        JSONObject addr = value.getJSONObject("addr");
                        String id = addr.getString("id");

                        // An empty id means there is no default address. ca_id then stays null and
                        // pay asks for one.
                        if (id.length() == 0) CommodityBuyActivity.this.addrBoard.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        else {
                            CommodityBuyActivity.this.addrBoard.findViewById(R.id.empty).setVisibility(View.GONE);
                            CommodityBuyActivity.this.ca_id = addr.getString("id");
                            ((TextView) CommodityBuyActivity.this.addrBoard.findViewById(R.id.name)).setText(addr.getString("name"));
                            ((TextView) CommodityBuyActivity.this.addrBoard.findViewById(R.id.tel)).setText(addr.getString("tel"));
                            ((TextView) CommodityBuyActivity.this.addrBoard.findViewById(R.id.addr)).setText(addr.getString("addr"));
                        }
                    }
                    else {
                        CommodityBuyActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Sets the coupon amount from obj. Types 0 and -1 take couponPrice directly. Type 1 needs
     * sumValue of at least shopPrice, e.g. shopPrice 50 with a sum of 71.4 applies it, while a sum
     * of 40 shows a toast and drops the coupon. Other types keep the id but leave the amount at
     * whatever the caller set, 0 from the watcher.
     */
    public void SetCouPon(JSONObject obj) {
        try {
            if (couponObject != null) {
                couponid = obj.getInt("id");
                if (obj.getInt("couponType") == 0) {
                    tempCouponPrice = obj.getDouble("couponPrice");
                }
                if (obj.getInt("couponType") == -1) {
                    tempCouponPrice =  obj.getDouble("couponPrice");
                }
                if (obj.getInt("couponType") == 1) {
                    if(sumValue>=obj.getDouble("shopPrice")){
                        tempCouponPrice = obj.getDouble("couponPrice");
                    }else{
                        Toast.makeText(this, "未达到使用条件", Toast.LENGTH_SHORT).show();
                        tempCouponPrice = 0;
                        couponid = 0;
                        couponObject = null;
                    }

                }

                // Marks only the coupon whose id matches as selected; if type 1 failed above,
                // every entry is cleared.
                for (int i = 0; i < jsonlist.length(); i++) {
                    JSONObject jsonObject = jsonlist.getJSONObject(i);
                    if (couponObject != null) {
                        if (jsonObject.getInt("id") != couponid) {
                            jsonlist.getJSONObject(i).put("flagselect", false);
                        }
                        else {
                            jsonlist.getJSONObject(i).put("flagselect", true);
                        }
                    }else{
                        jsonlist.getJSONObject(i).put("flagselect", false);
                    }
                }
            } else {
                for (int i = 0; i < jsonlist.length(); i++) {
                    jsonlist.getJSONObject(i).put("flagselect", false);
                }
            }
            // Both labels show totalValue minus the coupon, so the sum label is overwritten with
            // the discounted figure.
            total.setText("总计:￥" + (totalValue-tempCouponPrice));
            sum.setText("￥" + (totalValue-tempCouponPrice));
            // Hands the updated array to the adapter's public field and redraws the rows.
            YhqlistAdapter adapter = (YhqlistAdapter) listView.getAdapter();
            adapter.jsonArray = jsonlist;
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores the picked coupon and clears the old amount. Writing the field's own text back fires
     * the watcher, which calls SetCouPon with the new sum.
     */
    @Override
    public void GetCoupon(JSONObject obj) {
        couponObject = obj;
        tempCouponPrice = 0;
        couponid = 0;
        count.setText(count.getText());
    }

    /**
     * Sets the list's height to its full content. Each row is measured at most as wide as the
     * list, with height spec 0, which is MeasureSpec.UNSPECIFIED. Height = sum of row heights +
     * divider × (rows − 1), e.g. 3 rows of 120 with a divider of 2 give 364.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.AT_MOST);
            // 计算子项View 的宽高
            if (listItem.getLayoutParams() == null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(width,
                        0));
            }
            listItem.measure(width, 0);
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // 获取ListView的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Called by PopAddressSelect with the chosen origin, its fee and its minimum. The new unit
     * base is tempSum plus fee, e.g. 20 + 3.8 = 23.8, and the price label shows it right away.
     */
    @Override
    public void onHandSelect(String address, String price, String minNumer) {
        this.fhAddresString = address;
        this.fhprice = price;
        this.minValue = Integer.parseInt(minNumer);
        this.txtfhpricestr.setText("中转费" + this.fhprice);
        this.txtcoun.setText(minNumer);
        this.fhselect.setText(address);//发货地显示
        this.txtfhprice.setText("+" + this.fhprice);
        this.priceValue = Double.parseDouble(this.tempSum) + Double.parseDouble(price);
        ((TextView) CommodityBuyActivity.this.commBoard.findViewById(R.id.price)).setText("￥" + CommodityBuyActivity.this.priceValue + "(中转费+"+this.fhprice+")");

        // The field holds digits because of the watcher. A count below the new minimum is raised
        // to it. Either branch rewrites the text so the watcher recalculates with the new
        // priceValue.
        if(Integer.parseInt(count.getText().toString()) < Integer.parseInt(minNumer)){
            this.minValue = this.countValue = Integer.parseInt(minNumer);
            count.setText((this.minValue)+"");
        }else{
            count.setText(count.getText().toString());
        }


    }

    /**
     * Opens the origin picker at the bottom, anchored on the pay view, with the current origin
     * passed in and this activity as the callback.
     */
    public void openAddress(View v) {
        pop = new PopAddressSelect(this, this, fhArray, this.fhAddresString);
        pop.getHeight();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getHeight();
        pop.showAtLocation((View) findViewById(R.id.pay), Gravity.BOTTOM, 0, 0);

    }
}
