/*
 * Runs a point-redemption purchase screen with two pay modes: points only, or cash plus points.
 * onCreate starts GetInfo, which loads the item and the default address. It stores per-unit prices
 * in fields and derives totals from them. minus, add and checkChange change the quantity or the
 * mode, then redraw through setPayMethod. confirm opens PopWindPointBuyTip, which calls onConfirm
 * on this activity; onConfirm posts a Buy request. When the mode is not points-only, Buy hands the
 * returned order number to AaliPay.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.GetData;
import com.lanrolor.network.PostData;
import com.lanrolor.popwind.PopWindPointBuyTip;
import com.lanrolor.util.AlipayPointCommon;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PointBuyActivity extends Activity implements PopWindPointBuyTip.OnConfirmListener {

    private RelativeLayout addrBoard;
    private RelativeLayout commBoard;
    private TextView count;
    private TextView sum;
    private TextView total;
    private View loading;
    /**
     * id is the item id taken from the launching intent. ca_id is the chosen address id: it stays
     * null until the server or the address picker sets it, and onConfirm refuses to order while it
     * is null.
     */
    private String id,ca_id;

    private int payMethod = 0;//支付方式
    /**
     * Holds the server's bymethod. The value 2 means both pay modes are offered and the checkboxes
     * switch between them; any other value fixes payMethod to that value.
     */
    private int byMethod = 0;

    /**
     * countValue is the quantity, which minus and add keep between 1 and 99. sumValue and
     * totalValue both hold pointValue * countValue, the points-only total.
     */
    private int pointValue = 0;
    private int countValue = 1;
    private int sumValue = 0;
    private int totalValue = 0;

    /**
     * paypointValue is the per-unit point part of the cash-plus-points price, and paysumValue and
     * paytotalValue hold it times countValue.
     */
    private int paypointValue = 0;
    private int paysumValue = 0;
    private int paytotalValue = 0;
    private int paymonayValue=0;

    /**
     * sumCountPrice is countValue * byprice, computed through BigDecimal on the string form of
     * byprice. For example, 3 × 19.9 gives 59.7 this way, whereas plain double multiplication
     * gives 59.699999999999996.
     */
    private double sumCountPrice;
    private double byprice = 0;

    @InjectView(R.id.point)
    TextView point;//文本

    @InjectView(R.id.ch0)
    CheckBox ch0;//积分类
    @InjectView(R.id.ch1)
    CheckBox ch1;//积分和现金

    @InjectView(R.id.lpoint)
    LinearLayout lpoint;
    @InjectView(R.id.lpoint_txtpoint)
    TextView lpoint_txtpoint;
    @InjectView(R.id.lpoint_pointsum)
    TextView lpoint_pointsum;

    @InjectView(R.id.lmonay)
    LinearLayout lmonay;
    @InjectView(R.id.lmonay_txtpoint)
    TextView lmonay_txtpoint;
    @InjectView(R.id.lmonay_pointpaymonay)
    TextView lmonay_pointpaymonay;
    @InjectView(R.id.lmonay_pointpaysum)
    TextView lmonay_pointpaysum;

    @InjectView(R.id.txtmarketplance)
    TextView marketplance;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_buy);
        // Must come after setContentView, because the injector looks the ids up in the content
        // view.
        ButterKnife.inject(this);
        addrBoard = (RelativeLayout) findViewById(R.id.addrBoard);
        commBoard = (RelativeLayout) findViewById(R.id.commBoard);
        count = (TextView) findViewById(R.id.count);
        // This is the same view that ButterKnife binds to lpoint_pointsum.
        sum = (TextView) findViewById(R.id.lpoint_pointsum);
        total = (TextView) findViewById(R.id.total);
        loading = findViewById(R.id.loading);

        id = getIntent().getStringExtra("id");

        // Runs asynchronously, and the screen is filled in GetInfo.onPostExecute. The current user
        // id is sent so the server can return that user's default address.
        new GetInfo().execute("http://shop-service.example/pt/getbuyinfo.ashx?id=" + id + "&c_id=" + EmarketApplication.getUserID());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one selectAddress uses. The chosen address arrives as a JSON
        // string in the "object" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                // The empty-address placeholder is hidden before parsing, so it stays hidden even
                // if the JSON then fails to parse.
                addrBoard.findViewById(R.id.empty).setVisibility(View.GONE);

                JSONObject addr = new JSONObject(data.getStringExtra("object"));
                // ca_id is assigned before the name, tel and addr fields are read, so a later
                // failed read still leaves the new id in place.
                ca_id = addr.getString("id");
                ((TextView) addrBoard.findViewById(R.id.name)).setText(addr.getString("name"));
                ((TextView) addrBoard.findViewById(R.id.tel)).setText(addr.getString("tel"));
                ((TextView) addrBoard.findViewById(R.id.addr)).setText(addr.getString("addr"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void minus(View v) {

        // A quantity of 1 is the floor. Every total for both modes is recomputed, so a later mode
        // switch shows current numbers; for example, pointValue 100 going from 3 to 2 gives
        // totalValue 200.
        if (countValue != 1) {
            countValue--;
            totalValue = pointValue * countValue;
            sumValue = totalValue;

            sumCountPrice =new BigDecimal(countValue).multiply(new BigDecimal(byprice + "")).doubleValue();
            paytotalValue= paypointValue *countValue;
            paysumValue=paytotalValue;

            count.setText(String.valueOf(countValue));
            setPayMethod(payMethod);
        }
    }

    public void add(View v) {
        // A quantity of 99 is the ceiling, and the same recomputation as in minus follows.
        if (countValue != 99) {
            countValue++;
            totalValue = pointValue * countValue;
            sumValue = totalValue;
            sumCountPrice =new BigDecimal(countValue).multiply(new BigDecimal(byprice + "")).doubleValue();
            paytotalValue= paypointValue *countValue;
            paysumValue=paytotalValue;
            count.setText(String.valueOf(countValue));
            setPayMethod(payMethod);
        }
    }

    public void setPayMethod(int mdthod) {
        // All four detail lines are refreshed whichever panel is visible; mdthod only chooses the
        // format of the total line. For example, byprice 19.9, paypointValue 50 and a quantity of
        // 2 give "¥39.8+100积分".
        lpoint_txtpoint.setText(String.valueOf(pointValue) + "积分*" + countValue);
        lpoint_pointsum.setText(String.valueOf(sumValue) + "积分");
        lmonay_pointpaymonay.setText("¥" + byprice + "元*" + countValue);
        lmonay_txtpoint.setText(String.valueOf(paypointValue) + "积分*" + countValue);
        lmonay_pointpaysum.setText("¥" + sumCountPrice + "+" + paysumValue + "积分");

        if (mdthod == 0)
            total.setText("总计:" + String.valueOf(totalValue) + "积分");
        else
            total.setText("总计:¥"+sumCountPrice+"+"+paysumValue+"积分");
    }

    //确认
    public void confirm(View v) {
        // Points-only mode shows its point total and a cash price of 0. Any other mode shows the
        // cash-plus-points point total and sumCountPrice.
        int tempPoint=payMethod==0?sumValue:paysumValue;
        double tempPrice=payMethod==0?0:sumCountPrice;
        // The popup is only constructed here. Passing this as the listener is what routes its
        // confirmation to onConfirm.
        PopWindPointBuyTip pw = new PopWindPointBuyTip(PointBuyActivity.this, this,tempPoint,tempPrice);
    }

    //选择地址
    public void selectAddress(View v) {
        Intent intent = new Intent(this, AddressActivity.class);
        // The extra "mode" 1 is passed to AddressActivity, and request code 1 is what
        // onActivityResult checks.
        intent.putExtra("mode", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * The clicked checkbox's tag is parsed as the new mode, so each box's tag must be an integer
     * string or parseInt throws.
     */
    public void checkChange(View v) {
        // When only one mode is offered, the clicked box is kept checked and only the matching
        // detail panel is shown.
        if (byMethod != 2) {
            payMethod = Integer.parseInt(v.getTag().toString());
            ((CheckBox) v).setChecked(true);
            if (payMethod == 0) {
                lmonay.setVisibility(View.GONE);
                lpoint.setVisibility(View.VISIBLE);
            } else {
                lmonay.setVisibility(View.VISIBLE);
                lpoint.setVisibility(View.GONE);
            }
        } else {
            // When both modes are offered, both panels were left visible by GetInfo. Here the two
            // boxes are only made mutually exclusive.
            payMethod = Integer.parseInt(v.getTag().toString());
            if (Integer.parseInt(v.getTag().toString()) == 0) {
                ch0.setChecked(true);
                ch1.setChecked(false);
            } else {
                ch0.setChecked(false);
                ch1.setChecked(true);
            }
        }
        setPayMethod(payMethod);
    }


    //获取信息
    private class GetInfo extends GetData {

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object result) {
            loading.setVisibility(View.GONE);

            if (!(result instanceof Exception)) {
                try {
                    // new String(byte[]) decodes with the platform's default charset.
                    JSONObject responseResult = new JSONObject(new String((byte[]) result));
                    // A response is used only when its Result is 1. Any other response leaves the
                    // screen unfilled.
                    if (responseResult.getInt("Result") == 1) {
                        JSONObject value = responseResult.getJSONObject("Value");

                        JSONObject comm = value.getJSONObject("comm");
                        ((NetworkImageView) commBoard.findViewById(R.id.icon)).loadNetworkImage(comm.getString("icon"));
                        ((TextView) commBoard.findViewById(R.id.name)).setText(comm.getString("name"));
                        // point and bypoint arrive as JSON strings, so they are parsed explicitly.
                        pointValue = Integer.parseInt(comm.getString("point"));
                        paypointValue =Integer.parseInt(comm.getString("bypoint"));
                        marketplance.setText(String.format(getResources().getString(R.string.pointmarketplance), comm.getDouble("marketplace")));
                        byprice = comm.getDouble("byprice");
                        // The totals start at countValue, which is still 1 on first load.
                        sumValue = totalValue = pointValue * countValue;
                        sumCountPrice=new BigDecimal(countValue).multiply(new BigDecimal(byprice + "")).doubleValue();
                        paytotalValue= paypointValue *countValue;
                        paysumValue=paytotalValue;
                        byMethod = comm.getInt("bymethod");
                        // With both modes offered, payMethod defaults to points-only. The prompt
                        // joins two formatted strings over two lines.
                        if (byMethod == 2) {
                            ch0.setChecked(true);
                            payMethod = 0;
                            point.setLines(2);
                            point.setText(Html.fromHtml(String.format(getResources().getString(R.string.pointpayone), comm.getDouble("byprice"), comm.getInt("bypoint")) +
                                    String.format(getResources().getString(R.string.pointpaytwo), comm.getInt("point"))));
                            lmonay.setVisibility(View.VISIBLE);
                            lpoint.setVisibility(View.VISIBLE);
                        } else {
                            // With a single mode, the server's value becomes payMethod, and that
                            // mode's box and panel are switched on.
                            payMethod = byMethod;
                            if (payMethod == 0) {
                                lmonay.setVisibility(View.GONE);
                                lpoint.setVisibility(View.VISIBLE);
                                ch0.setChecked(true);
                                point.setLines(1);
                                point.setText(Html.fromHtml(String.format(getResources().getString(R.string.pointpaydefaut), comm.getInt("point"), "积分")));
                            } else {
                                lmonay.setVisibility(View.VISIBLE);
                                lpoint.setVisibility(View.GONE);
                                ch1.setChecked(true);
                                point.setLines(1);
                                point.setText(Html.fromHtml(String.format(getResources().getString(R.string.pointpaydefautpointormonay), comm.getDouble("byprice"), comm.getInt("bypoint"))));
                            }
                        }
                        // This redraw mirrors setPayMethod, except that the per-unit points are
                        // taken from the raw JSON string.
                        lpoint_txtpoint.setText(comm.getString("point")+"积分*" + countValue);
                        lpoint_pointsum.setText(String.valueOf(sumValue)+"积分");

                        lmonay_pointpaymonay.setText("¥"+byprice+"元*" + countValue);
                        lmonay_txtpoint.setText(String.valueOf(paypointValue )+"积分*" + countValue);
                        lmonay_pointpaysum.setText("¥"+sumCountPrice+"+"+paysumValue+"积分" );

                        if (payMethod==0)
                            total.setText("总计:" + String.valueOf(totalValue)+"积分");
                        else
                            total.setText("总计:¥"+sumCountPrice+"+"+paysumValue+"积分");



                        JSONObject addr = value.getJSONObject("addr");
                        String addr_id = addr.getString("id");
                        // An empty address id shows the placeholder and leaves ca_id untouched,
                        // which is null on first load.
                        if (addr_id.length() == 0)
                            addrBoard.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                        else {
                            addrBoard.findViewById(R.id.empty).setVisibility(View.GONE);
                            ca_id =addr.getString("id");
                            ((TextView) addrBoard.findViewById(R.id.name)).setText(addr.getString("name"));
                            ((TextView) addrBoard.findViewById(R.id.tel)).setText(addr.getString("tel"));
                            ((TextView) addrBoard.findViewById(R.id.addr)).setText(addr.getString("addr"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    private void AaliPay(String orderNo){
        // The Handler is created here on the UI thread, so payment results are handled there. The
        // "tel" value comes from the "User" preferences, or is empty if not stored.
        AlipayPointCommon aliPay = new  AlipayPointCommon(this,orderNo,getSharedPreferences("User", MODE_PRIVATE).getString("tel", ""),new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // PayResult splits the string in msg.obj into a status code and a result text.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(PointBuyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    PointBuyActivity.this.finish();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(PointBuyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PointBuyActivity.this, PointOrderActivity.class);
                    intent.putExtra("currentID",1);
                    PointBuyActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(PointBuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PointBuyActivity.this, PointOrderActivity.class);
                    intent.putExtra("currentID",1);
                    PointBuyActivity.this.startActivity(intent);
                }
            }
        });
        // The item name is passed as both of the first two arguments, and sumCountPrice as the
        // amount.
        aliPay.pay(((TextView) commBoard.findViewById(R.id.name)).getText().toString(), ((TextView) commBoard.findViewById(R.id.name)).getText().toString(), String.valueOf(sumCountPrice));
    }

    @Override
    public void onConfirm() {
        // Without an address id, the order is blocked and a dialog is shown instead.
        if (ca_id==null) {
            new AlertDialog.Builder(PointBuyActivity.this)
                    .setTitle("提示")
                    .setMessage("您尚未选择收货地址。")
                    .setNegativeButton("确定", null)
                    .show();
        } else {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("pc_id", id));
            param.add(new BasicNameValuePair("c_id", EmarketApplication.getUserID()));
            param.add(new BasicNameValuePair("count", String.valueOf(countValue)));
            param.add(new BasicNameValuePair("ca_id",ca_id));
            // bymethod carries the mode chosen now, and byprice carries the cash total, which is
            // sent even in points-only mode.
            param.add(new BasicNameValuePair("version", "2"));
            param.add(new BasicNameValuePair("bymethod", String.valueOf(payMethod)));
            param.add(new BasicNameValuePair("byprice",String.valueOf(sumCountPrice)));

            try {
                // Buy receives the current payMethod, so switching modes while the request runs
                // does not change how the reply is handled. An encoding failure is only logged,
                // and no request is sent.
                new Buy(payMethod).setEntity(new UrlEncodedFormEntity(param)).execute("http://shop-service.example/pt/buy.ashx");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Here the result is expected to be the response body as a String.
     */
    private class Buy extends PostData {
        private  int paymethod;
        public Buy(int paymethod)
        {
            this.paymethod=paymethod;
        }

        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object result) {
            loading.setVisibility(View.GONE);

            try {
                // A non-String result or invalid JSON throws here, and the catch below reports
                // "服务器未响应。".
                JSONObject responseResult = new JSONObject((String) result);
                if (responseResult.getInt("Result") == 1) {
                    // Points-only orders end with a success dialog that closes the screen. For
                    // other modes, Value holds the order number that is passed to the Alipay
                    // payment.
                    if (paymethod==0) {
                        new AlertDialog.Builder(PointBuyActivity.this)
                                .setTitle("成功")
                                .setMessage("兑换成功。")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PointBuyActivity.this.finish();
                                    }
                                }).show();
                    }else{
                        {
                            AaliPay(responseResult.getString("Value"));
                        }
                    }
                } else {
                    String msg = "登录失败。";

                    // Codes 1 to 3 get specific messages; any other code keeps the default text
                    // set just above.
                    switch (responseResult.getInt("Code")) {
                        case 1:
                            msg = "服务器未响应。";
                            break;
                        case 2:
                            msg = "无效参数。";
                            break;
                        case 3:
                            msg = "剩余积分不足。";
                            break;
                        default:
                            break;
                    }

                    new AlertDialog.Builder(PointBuyActivity.this)
                            .setTitle("失败")
                            .setMessage(msg)
                            .setNegativeButton("确定", null)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new AlertDialog.Builder(PointBuyActivity.this)
                        .setTitle("失败")
                        .setMessage("服务器未响应。")
                        .setNegativeButton("确定", null)
                        .show();
            }
        }
    }

}
