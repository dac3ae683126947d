/*
 * Daily check-in screen. On create it binds the views, disables the sign button, opens login if
 * needed and requests the user's check-in record. `LoadType` fills the points list and the
 * signed-day and total-point counters, then `onReady` builds the month calendar with each day
 * marked. Signing, from the button or from tapping today in the calendar, posts the user token. On
 * success a popup shows the awarded points, and confirming it reaches `onConfirm`, which calls
 * `signToday` to update the calendar, counters and panels in place. Both counters are shared
 * between `LoadType` and `signToday`.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.lanrolor.customcontrol.CuListView;
import com.lanrolor.network.GetData;
import com.lanrolor.network.PostData;
import com.lanrolor.popwind.SignDialogPopWind;
import com.lanrolor.sing.ResolutionUtil;
import com.lanrolor.sing.SignAdapter;
import com.lanrolor.sing.SignEntity;
import com.lanrolor.sing.SignView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingFormActivity extends Activity implements SignDialogPopWind.OnConfirmListener{

    /**
     * Both counters start from the server in `LoadType` and are then raised locally by
     * `signToday`, so the display stays current without another fetch.
     */
    int pointCountNumber = 0;
    int sumPoint = 0;

    @InjectView(R.id.activity_singform_tv_singcount) TextView tvPointCount;
    @InjectView(R.id.loading) FrameLayout loading;
    @InjectView(R.id.pointlist) CuListView pointlist;
    @InjectView(R.id.imageView1) ImageView images;
    @InjectView(R.id.activity_singform_tv_year) TextView tvYear;
    @InjectView(R.id.activity_main_ll_date) LinearLayout ok_singinfo;
    @InjectView(R.id.activity_main_ok_sing) LinearLayout ok_sing;
    @InjectView(R.id.activity_singform_tv_point) TextView tvScore;
    @InjectView(R.id.activity_main_btn_sign) Button btnSign;
    @InjectView(R.id.activity_singform_tv_month) TextView tvMonth;

    private List<SignEntity> data;
    private SignView signView;

    /**
     * Tapping today's cell sends the same request as the sign button.
     */
    private SignView.OnTodayClickListener onTodayClickListener = new SignView.OnTodayClickListener() {
        @Override
        public void onTodayClick() {
            onSign();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singform);
        ButterKnife.inject(this);
        signView = (SignView) findViewById(R.id.activity_singform_cv);
        // Stays disabled until `onReady` finds today not yet signed.
        btnSign.setEnabled(false);
        if(!EmarketApplication.isLogin()){
            // Login is started with request code 0, but the record is still requested immediately
            // below; it is requested again when login returns `RESULT_OK`.
            startActivityForResult(new Intent(this,LoginActivity.class),0);
        }
        setInit();
        loadType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            loadType();
        }
    }

    private void loadType(){
        new LoadType().execute("http://service.shop.example/singform/getsingday.ashx?token=" + EmarketApplication.getUserToken());
    }

    private void setInit() {
        ResolutionUtil resolutionUtil = ResolutionUtil.getInstance();
        LinearLayout.LayoutParams layoutParamsTem = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resolutionUtil.formatVertical(818));

        signView.setLayoutParams(layoutParams);

        if (signView != null) {
            signView.setOnTodayClickListener(onTodayClickListener);
        }

    }

    /**
     * Builds one entry per day of the current month. A day listed under "singday" in the array
     * gets type 0, today unsigned gets 2, and any other unsigned day gets 1. Today's entry also
     * sets the button and switches between the two panels. Example: today is the 5th and the array
     * lists days 3 and 5. Days 3 and 5 become 0, the button is disabled with the already-signed
     * text, and every other day becomes 1. An array element that fails to parse is skipped and the
     * scan continues.
     */
    private void onReady(JSONArray json) {
        Calendar calendar = Calendar.getInstance();
        // `Calendar.MONTH` is zero-based, so January is 0, which indexes the first entry of
        // `month_array` directly.
        int mouth = calendar.get(Calendar.MONTH);
        tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
        tvMonth.setText(getResources().getStringArray(R.array.month_array)[mouth]);
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        data = new ArrayList<SignEntity>();
        // `getActualMaximum` gives the length of the current month, from 28 to 31, so the list
        // index i stands for day i+1.
        for (int i = 0; i < calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            SignEntity signEntity = new SignEntity();
            if (dayOfMonth == i+1) {
                boolean flas = false;
                for (int m = 0; m < json.length(); m++) {
                    try {
                        if (i+1 == json.getJSONObject(m).getInt("singday")) {
                            flas = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (flas) {
                    btnSign.setText(R.string.have_signed);
                    btnSign.setEnabled(false);
                    signEntity.setDayType(0);
                    ok_sing.setVisibility(View.GONE);
                    ok_singinfo.setVisibility(View.VISIBLE);
                }
                else {
                    signEntity.setDayType(2);
                    btnSign.setEnabled(true);
                    ok_sing.setVisibility(View.VISIBLE);
                    ok_singinfo.setVisibility(View.GONE);
                }
            } else {
                boolean flas = false;
                for (int m = 0; m < json.length(); m++) {
                    try {
                        if ((i+1) == json.getJSONObject(m).getInt("singday")) {
                            flas = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (flas) {
                    signEntity.setDayType(0);
                } else {
                    signEntity.setDayType(1);
                }
            }
            data.add(signEntity);
        }
        SignAdapter signAdapter = new SignAdapter(data);
        signView.setAdapter(signAdapter);
    }

    @OnClick(R.id.activity_main_btn_sign)
    public void subSing(){
        onSign();
    }

    @OnClick(R.id.butgopoint)
    public void butgopoint(){
        startActivity(new Intent(this,PointActivity.class));
    }

    /**
     * 签到成功回调
     */
    private void signToday(int point){
        // Marks today, using its one-based day from `SignView` minus 1 as the list index, then
        // installs a new adapter over the same list so the calendar redraws.
        data.get(signView.getDayOfMonthToday()-1).setDayType(SignView.DayType.SIGNED.getValue());
        SignAdapter signAdapter = new SignAdapter(data);
        signView.setAdapter(signAdapter);
        signView.notifyDataSetChanged();
        btnSign.setEnabled(false);
        btnSign.setText(R.string.have_signed);
        // Adds the points the server awarded and one signed day, then rewrites both counter texts.
        sumPoint += point;
        pointCountNumber += 1;
        tvScore.setText(String.format(getString(R.string.sign_succeed_sumpoint), sumPoint));
        tvPointCount.setText(String.format(getString(R.string.sign_succeed_sumcount),pointCountNumber));
        ok_sing.setVisibility(View.GONE);
        ok_singinfo.setVisibility(View.VISIBLE);
    }

    /**
     * Posts only the token, form-encoded as UTF-8. If building the entity throws, nothing is sent
     * and no message is shown.
     */
    private void onSign(){
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("token", EmarketApplication.getUserToken()));
        try {
            new Post().setEntity(new UrlEncodedFormEntity(list, "utf-8")).execute("http://service.shop.example/singform/pushsing.ashx");
        } catch (Exception ex) {

        }
    }

    /**
     * Accepts only byte-array results. On "Result" 1, the "pointlist" array feeds an adapter that
     * also handles item clicks. The length of "Value" becomes the signed-day count and "point" the
     * total, and "Value" is then handed to `onReady`.
     */
    private class LoadType extends GetData {

        @Override
        protected void onPostExecute(Object result) {
            if (!(result instanceof Exception) && result instanceof byte[]) {
                try {
                    JSONObject json = new JSONObject(new String((byte[]) result));
                    if (json.getInt("Result") == 1) {
                        PointAdapter adapter = new PointAdapter(SingFormActivity.this, json.getJSONArray("pointlist"));
                        pointlist.setAdapter(adapter);
                        pointlist.setOnItemClickListener(adapter);
                        pointCountNumber = json.getJSONArray("Value").length();
                        sumPoint = json.getInt("point");
                        tvScore.setText(String.format(getString(R.string.sign_succeed_sumpoint), sumPoint));
                        tvPointCount.setText(String.format(getString(R.string.sign_succeed_sumcount), pointCountNumber));
                        onReady(json.getJSONArray("Value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the loading overlay while the request runs and hides it when it ends. A reply with
     * "Result" 1 opens the points popup with this activity as its listener. Any other result, or a
     * reply that fails to parse, shows a failure toast, while an exception result only hides the
     * overlay.
     */
    private class Post extends PostData {
        @Override
        protected void onPreExecute() {
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object result) {
            loading.setVisibility(View.GONE);
            if (!(result instanceof Exception)) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.getInt("Result") == 1) {
                        loading.setVisibility(View.GONE);
                        new SignDialogPopWind(SingFormActivity.this,SingFormActivity.this,json.getInt("Value"));

                    } else {
                        Toast.makeText(SingFormActivity.this, "信息保存失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SingFormActivity.this, "信息保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Called by the popup with the awarded points; this is the only place `signToday` is called.
     */
    @Override
    public void onConfirm(int point) {
        this.signToday(point);
    }
}
