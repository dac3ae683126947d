/*
 * Lets a logged-in user compose a second-hand listing and submit it in two network steps: the
 * selected photos are uploaded as one multipart request, then the image path the server returns is
 * posted together with the form fields. At creation it fetches the category list and builds one
 * radio button per category in rtypeGroup, and choosing one sets strshoptype. The listing type,
 * condition and category are held in strtype, strcolor and strshoptype; the selection handlers
 * update them and PostInfo reads them. butOk runs isverify and then putPic, UploadIcon's success
 * calls PostInfo, and the Post task hides the loading overlay and reports the outcome.
 */
package com.lanrolor.emarket;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.lanrolor.adapter.PhotoAdapter;
import com.lanrolor.network.GetData;
import com.lanrolor.network.PostData;
import com.lanrolor.popwind.PopWindPushInfoTip;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondhandpushinfoActivity extends Activity {

    @InjectView(R.id.rtypeGroup)
    RadioGroup rtypeGroup;

    @InjectView(R.id.txtshoptype)
    TextView txtshoptype;
    @InjectView(R.id.txttitle)
    EditText txttitle;
    @InjectView(R.id.txtaddress)
    EditText txtaddress;
    @InjectView(R.id.txtinfoname)
    EditText txtinfoname;

    @InjectView(R.id.loading)
    FrameLayout loading;

    @InjectView(R.id.txtcolor)
    TextView txtcolor;
    @InjectView(R.id.txtcity)
    TextView txtcity;
    @InjectView(R.id.txtdescription)
    EditText txtdescription;
    @InjectView(R.id.radiotype1)
    RadioButton radiotype1;
    @InjectView(R.id.txttel)
    EditText txttel;
    @InjectView(R.id.txtinfotype)
    TextView txtinfotype;
    @InjectView(R.id.radiotype2)
    RadioButton radiotype2;
    @InjectView(R.id.txtprice)
    EditText txtprice;

    private String[] typeString;
    private GridView recyclerView;
    /**
     * Category list from the last successful LoadType; openshopType searches it to map a chosen
     * label back to its remark id.
     */
    private JSONArray jsonArray;

    private PhotoAdapter photoAdapter;
    private int mGridWidth;
    private int mGridHeight;
    /**
     * Request code for the image selector; onActivityResult handles only this code, so the login
     * screen started with code 0 is ignored there.
     */
    private static int REQUEST_CODE = 1;
    /**
     * Paths of the selected images. They are sent to the picker as its preselection and passed to
     * putPic on submit, and each OK result from the picker replaces the whole list.
     */
    ArrayList<String> photos = new ArrayList<String>();

    /**
     * Listing type sent under the txtinfotype key: "0" for radiotype1, "1" for radiotype2.
     */
    private String strtype="0";
    /**
     * Category id sent as txtshoptype, taken from the id of the checked category button, which is
     * that category's remark number.
     */
    private String strshoptype="1";
    /**
     * Condition label sent as txtcolor; it is replaced by the text of whichever color option is
     * tapped.
     */
    private String strcolor="全新";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtity_secondhand_pushinfo);
        // Injection must follow setContentView so the ids resolve, and must come before anything
        // that touches the injected fields.
        ButterKnife.inject(this);
        loadType();
        // When not logged in, this opens the login screen but still builds this screen underneath
        // it; that result comes back with request code 0.
        if(!EmarketApplication.isLogin())
            startActivityForResult(new Intent(this,LoginActivity.class),0);

        recyclerView=(GridView) findViewById(R.id.gridView);
        // Built over the current photos list; when photos is replaced, onActivityResult assigns
        // the adapter's photoPaths directly.
        photoAdapter = new PhotoAdapter(this, photos);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setOnItemClickListener(photoAdapter);
    }

    private void loadType(){
        // Runs asynchronously, so the category buttons appear only after LoadType's onPostExecute
        // parses a Result of 1.
        new LoadType().execute("http://service.shop.example/SecondhandInfo/gettype.ashx");
    }

    @OnClick(R.id.openpic)
    public void Openpic(View v){
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
            // Caps the selection at 9 images and passes the current photos as preselected, so
            // reopening the picker edits the existing choice instead of starting over.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,photos);
            startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==REQUEST_CODE){
            if (resultCode == RESULT_OK) {
                // On OK the picker's list replaces photos. On cancel the old list stays, but the
                // grid below is still laid out again.
                photos=data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            }

            photoAdapter.photoPaths=photos;
            photoAdapter.notifyDataSetChanged();
            // lay the selected photos out in a single row
            recyclerView.setNumColumns(photos.size());
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            int actualSize = photos.size();
            // Each cell is image_size plus space_size pixels. For example, 3 photos and a
            // 110-pixel cell give a 3-column grid 330 pixels wide, which holds every item in one
            // row.
            int itemwidth = getResources().getDimensionPixelOffset(R.dimen.image_size)
                    + getResources().getDimensionPixelOffset(R.dimen.space_size);

            int totalWidth = itemwidth * actualSize;
            params.width = totalWidth;
            recyclerView.setLayoutParams(params);
            photoAdapter.setItemSize(itemwidth);

            // The listener removes itself on the first layout pass, picking the removal method by
            // API level because only the older method name exists before Jelly Bean.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

        }
    }


    @OnCheckedChanged({R.id.radiotype1,R.id.radiotype2})
    public void butGroup(CompoundButton buttonView, boolean isChecked){
        if(!isChecked) return; // the button being unchecked reports too

        // radiotype1 maps to "0" and radiotype2 to "1"; the checked button gets the grey text and
        // the other one white.
        switch (buttonView.getId()) {
            case R.id.radiotype1:
                strtype = "0";
                radiotype1.setTextColor(Color.parseColor("#89878a"));
                radiotype2.setTextColor(Color.parseColor("#ffffff"));
                break;
            case R.id.radiotype2:
                strtype = "1";
                radiotype1.setTextColor(Color.parseColor("#ffffff"));
                radiotype2.setTextColor(Color.parseColor("#89878a"));
                break;
        }
    }

    @OnClick({R.id.txtinfotype,R.id.txtcolor,R.id.txtcity,R.id.txtshoptype})
    public void butClick(View v){
        switch (v.getId()) {


            case R.id.txtinfotype:
                String[] infoTypes=getResources().getStringArray(R.array.infotype);
                break;
            case R.id.txtcolor:
             String[] colors=getResources().getStringArray(R.array.txtcolor);
                break;
            case R.id.txtcity:
                String[] cities=getResources().getStringArray(R.array.txtcity);
                // selectInfo writes the chosen city into txtcity, and PostInfo later sends that
                // text.
                selectInfo(v,cities);
                break;
        }
    }
    @SuppressLint("NewApi")
    @OnClick({R.id.color1,R.id.color2,R.id.color3,R.id.color4,R.id.color5,R.id.color6})
    public void butColor(View v){
        // The tapped option's own text becomes the condition value, so the labels in the layout
        // are what the server receives.
        strcolor=((TextView)v).getText().toString();
        // highlight the tapped option and reset the others
        for(int i=0;i<color.length;i++) {
            // Each option is looked up by id from color, which must list the same six ids bound to
            // this handler. A tap on color3 gives color3 white text and the checked background,
            // and the other five get the grey style.
            TextView rb1 = (TextView) findViewById(color[i]);
            if (v.getId() == color[i]) {
                rb1.setTextColor(Color.parseColor("#ffffff"));
                rb1.setBackground(getResources().getDrawable(R.drawable.radiopushtypechk));
            } else {
                rb1.setTextColor(Color.parseColor("#89878a"));
                rb1.setBackground(getResources().getDrawable(R.drawable.radiopushtypenochk));
            }
        }
    }

    @OnClick(R.id.butok)
    public void butOk(View v){
        // isverify looks only at text fields, so the photo list is not part of this check.
        if(isverify())
            putPic(photos);
        else
            Toast.makeText(this, "请完善数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * Second step of submission, called with the image path from the upload. The txtinfotype key
     * carries strtype from the radio pair, and txtshoptype and txtcolor carry the stored
     * selections rather than those views' text. The remaining fields and the user token are read
     * at call time.
     */
    public void PostInfo(String imgPic){
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("txtinfotype", strtype));
        params.add(new BasicNameValuePair("txttitle", txttitle.getText().toString()));
        params.add(new BasicNameValuePair("txtprice", txtprice.getText().toString()));
        params.add(new BasicNameValuePair("txtshoptype", strshoptype));
        params.add(new BasicNameValuePair("txtcolor", strcolor));
        params.add(new BasicNameValuePair("txtdescription", txtdescription.getText().toString()));
        params.add(new BasicNameValuePair("txtinfoname", txtinfoname.getText().toString()));
        params.add(new BasicNameValuePair("txttel", txttel.getText().toString()));
        params.add(new BasicNameValuePair("txtcity", txtcity.getText().toString()));
        params.add(new BasicNameValuePair("txtaddress", txtaddress.getText().toString()));
        params.add(new BasicNameValuePair("img", imgPic));
        params.add(new BasicNameValuePair("usertoken", EmarketApplication.getUserToken()));
        try {
            // setEntity returns the task, so the encoded form is attached and executed in one
            // chain; Post hides the loading overlay when the response arrives.
            new Post().setEntity(new UrlEncodedFormEntity(params, "utf-8"))
                    .execute("https://service.shop.example/SecondhandInfo/pushInfo.ashx");
        }
        catch (Exception ex)
        {

        }
    }

    public void  putPic(ArrayList<String> pics){
        MultipartEntity entity = new MultipartEntity();
        int index=0;
        for(String p:pics){
            // index is incremented before use, so part names start at upload1: two paths give
            // upload1 and upload2, in the order of photos.
            index++;
            File file=new File(p);
            FileBody bin = new FileBody(file);
            entity.addPart("upload"+index,bin);
        }
        // UploadIcon shows the loading overlay before sending and, on a Result of 1, passes the
        // returned path on to PostInfo.
        new UploadIcon().setEntity(entity)
                .execute("http://service.shop.example/SecondhandInfo/upload.ashx");
}
    public Boolean isverify(){
        Boolean isBoolean=true;
        // Checks the fields in order and stops at the first empty one, and text made only of
        // spaces counts as filled. txtinfotype, txtshoptype and txtcolor are checked by their
        // displayed text, although PostInfo sends strtype, strshoptype and strcolor for those
        // keys.
        if(txtinfotype.getText().toString().length()==0)
            isBoolean=false;
        else if(txttitle.getText().toString().length()==0)
            isBoolean=false;
        else if(txtprice.getText().toString().length()==0)
            isBoolean=false;
        else if(txtshoptype.getText().toString().length()==0)
            isBoolean=false;
        else if(txtcolor.getText().toString().length()==0)
            isBoolean=false;
        else if(txtdescription.getText().toString().length()==0)
            isBoolean=false;
        else if(txtinfoname.getText().toString().length()==0)
            isBoolean=false;
        else if(txttel.getText().toString().length()==0)
            isBoolean=false;
        else if(txtcity.getText().toString().length()==0)
            isBoolean=false;
        else if(txtaddress.getText().toString().length()==0)
            isBoolean=false;
        return isBoolean;
    }

    @SuppressLint("NewApi")
    private class LoadType extends GetData
    {
        @Override
        protected void onPostExecute(Object result) {
            // An Exception or a non-byte result is ignored and leaves rtypeGroup empty. The bytes
            // are decoded with the platform's default charset and must form a JSON object holding
            // Result and Value.
            if(!(result instanceof Exception)){
            if(result instanceof byte[]){
                try {
                    String str = new String((byte[])result);
                    JSONObject j=new JSONObject(str);
                    int res = j.getInt("Result");
                        if(res==1){
                            jsonArray = j.getJSONArray("Value");
                            if(jsonArray.length()>0){
                                // one radio button per category, its id taken from "remark"; sent as txtshoptype
                                for(int i=0;i<jsonArray.length();i++){
                                    RadioButton rb=new RadioButton(SecondhandpushinfoActivity.this);
                                    // The first button is checked before it joins the group, so no
                                    // group listener fires and strshoptype keeps its initial value
                                    // until the user changes the choice.
                                    if(i==0) {
                                        rb.setChecked(true);
                                        rb.setTextColor(Color.parseColor("#ffffff"));
                                    }
                                    else
                                        rb.setTextColor(Color.parseColor("#89878a"));

                                    rb.setTag(jsonArray.getJSONObject(i).getString("remark"));
                                    rb.setText(jsonArray.getJSONObject(i).getString("value"));
                                    rb.setButtonDrawable(null);
                                    // Both the tag and the id come from remark, which must be a
                                    // decimal integer: remark "3" gives id 3 and tag "3", while a
                                    // non-numeric remark throws NumberFormatException here.
                                    rb.setId(Integer.parseInt(jsonArray.getJSONObject(i).getString("remark")));
                                    rb.setBackground(getResources().getDrawable(R.drawable.radiopushtype));
                                    rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                    rb.setGravity(Gravity.CENTER);
                                    params.setMargins(10, 10, 10, 10);
                                    rb.setLayoutParams(params);
                                    rtypeGroup.addView(rb);
                                    // The listener is set again on every pass, each time replacing
                                    // the identical one before it, so the group keeps the last
                                    // one.
                                    rtypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                                            // The checked id is the category's remark number and
                                            // becomes the value PostInfo sends. The loop then
                                            // compares each button's tag, which is also the
                                            // remark, to pick its text color.
                                            strshoptype=checkedId+"";
                                            if(rtypeGroup.getChildCount()>0) {
                                                for(int i=0;i<rtypeGroup.getChildCount();i++)
                                                {
                                                    RadioButton bt =(RadioButton) rtypeGroup.getChildAt(i);
                                                    if(Integer.parseInt(bt.getTag().toString())!=checkedId) {
                                                            bt.setTextColor(Color.parseColor("#89878a"));
                                                    }
                                                    else{
                                                        bt.setTextColor(Color.parseColor("#ffffff"));
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                 catch (JSONException e) {
                    e.printStackTrace();
                }
            }}
        }

}
    /**
     * Shows the items in a list dialog. The choice becomes the view's text and its zero-based
     * index becomes the tag, so picking the third item sets the tag to 2.
     */
    public void selectInfo(final View sender, final String[] typeString) {
        final String[] items = typeString;
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView)sender).setText(items[which]);
                        ((TextView)sender).setTag(which);
                    }
                }).show();
    }

    public void openshopType(final View sender){
        final String[] items = typeString;
        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        ((TextView)sender).setText(items[which]);
                        for(int i=0;i<jsonArray.length();i++){
                            try {
                                if(jsonArray.getJSONObject(i).getString("value").equals(items[which])){
                                    ((TextView) sender).setTag(jsonArray.getJSONObject(i).getString("remark"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
    }

    /**
     * The six condition option ids, in the order butColor scans them; they must match the ids
     * bound to butColor.
     */
    int[] color=new int[]{R.id.color1,R.id.color2,R.id.color3,R.id.color4,R.id.color5,R.id.color6};
    private class Post extends PostData{
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Object result) {
            // The overlay shown by UploadIcon is hidden as soon as the form response arrives,
            // whatever the outcome.
            loading.setVisibility(View.GONE);
            if(!(result instanceof Exception)) {

                try {
                    // The response is taken as a String. A Result of 1 shows the success tip
                    // window, while any other value or a cast or parse failure shows the
                    // save-failed toast.
                    String str = (String) result;
                    JSONObject j = new JSONObject(str);
                    int res = j.getInt("Result");
                    if (res == 1) {
                        loading.setVisibility(View.GONE);
                        new PopWindPushInfoTip(SecondhandpushinfoActivity.this);
                    }
                    else{
                        Toast.makeText(SecondhandpushinfoActivity.this, "信息保存失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(SecondhandpushinfoActivity.this, "信息保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class UploadIcon extends PostData
    {
        @Override
        protected void onPreExecute() {
            // When the upload succeeds the overlay stays visible through both requests; only a
            // failure here or Post's completion hides it.
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object result) {
            if(result instanceof Exception)
            {
                Toast.makeText(SecondhandpushinfoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
            }
            else
            {
                try {
                    String str = (String)result;
                    JSONObject j = new JSONObject(str);
                    int res = j.getInt("Result");
                    if (res == 1) {
                        // Value holds the image path returned by the server, which becomes the img
                        // field of the listing.
                        String imgPath=j.getString("Value");
                        Log.d("imgPath",imgPath);
                        PostInfo(imgPath);
                    } else {
                        // A Result other than 1, like an Exception result or bad JSON, ends the
                        // chain: no listing is posted and the overlay is hidden.
                        Toast.makeText(SecondhandpushinfoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        loading.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SecondhandpushinfoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    loading.setVisibility(View.GONE);
                }
            }

        }
    }
}
