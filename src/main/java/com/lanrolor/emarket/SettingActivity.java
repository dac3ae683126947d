/*
 * Shows the signed-in user's profile picture, name, sex and address, fetches them again from the
 * server on every resume, and opens other screens to edit them. Changing the picture runs in
 * steps: a dialog starts either a camera capture (request 1) or a gallery pick (request 2), and
 * `onActivityResult` passes either image to a square crop request (request 3). The cropped bitmap
 * is then compressed to JPEG and posted as a multipart form with the user id. `GetInfo` parses the
 * profile reply into the views. `UploadIcon` starts a new `GetInfo` after a successful upload so
 * the new picture appears. Logging out empties two preference files and returns `RESULT_OK` to the
 * caller.
 */
package com.lanrolor.emarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lanrolor.customcontrol.NetworkImageView;
import com.lanrolor.network.GetData;
import com.lanrolor.network.PostData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

    /**
     * Loaded from the server's "img" path only when that path is non-empty, so an empty path
     * leaves whatever the view already shows.
     */
    private NetworkImageView img;
    private TextView name;
    /**
     * The text shows a label, while the view's tag holds the raw numeric sex code from the server;
     * `modifySex` reads that tag.
     */
    private TextView sex;
    private TextView addr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        img = (NetworkImageView) findViewById(R.id.img);
        name = (TextView) findViewById(R.id.name);
        sex = (TextView) findViewById(R.id.sex);
        addr = (TextView) findViewById(R.id.addr);
    }

    @Override
    public void onResume() {
        super.onResume();
        new GetInfo().execute("http://service.shop.example/customer/getinfo.ashx?id=" + EmarketApplication.getUserID());
    }

    public void modifyPassword(View sender) {
        startActivity(new Intent(SettingActivity.this, ModifyPasswordActivity.class));
    }

    /**
     * Clears every entry in both the "User" and "token" preference files, using the synchronous
     * `commit`, before finishing. The activity that opened this screen can then react to
     * `RESULT_OK`.
     */
    public void logout(View sender) {
        SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
        sp.edit().clear().commit();
        sp = getSharedPreferences("token", MODE_PRIVATE);
        sp.edit().clear().commit();
        setResult(RESULT_OK);
        finish();
    }

    public void openAddress(View sender) {
        startActivity(new Intent(SettingActivity.this, AddressActivity.class));
    }

    public void modifyName(View sender) {
        Intent intent = new Intent(SettingActivity.this, ModifyNameActivity.class);
        // Sends the name exactly as currently displayed, which is the server value once `GetInfo`
        // has finished.
        intent.putExtra("name", name.getText());
        startActivityForResult(intent, 1);
    }

    public void modifySex(View sender) {
        Intent intent = new Intent(SettingActivity.this, ModifySexActivity.class);
        // The tag is only set by `GetInfo` after a successful reply, so this passes whatever code
        // was last loaded.
        intent.putExtra("sex", (Integer)sex.getTag());
        startActivityForResult(intent, 2);
    }

    public void modifyImg(View sender) {
        new AlertDialog.Builder(SettingActivity.this)
                .setItems(new String[] { "拍照","从手机相册选择" }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first dialog item, which starts the camera; index 1 is
                        // the second item, which starts the gallery picker.
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes the full photo to temp.jpg at the external
                                // storage root; `onActivityResult` rebuilds the same path for
                                // request 1, so the two file names must match.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                                startActivityForResult(intent, 1);
                                break;
                            case 1:
                                Intent album = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(album, 2);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results of any request are ignored, so backing out of the camera,
        // picker or cropper changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Camera and gallery results both go through `cropImage`, which reports back
                    // under request 3 below.
                    cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), 150, 150);
                    break;
                case 2:
                    cropImage(data.getData(), 150, 150);
                    break;
                case 3:
                    // The crop screen returns the bitmap inline under "data" because `cropImage`
                    // sets "return-data" to true.
                    Bitmap iconImage = data.getParcelableExtra("data");
                    if (iconImage != null) {
                        MultipartEntity entity = new MultipartEntity();
                        try {
                            entity.addPart("id", new StringBody(EmarketApplication.getUserID()));
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Compresses at JPEG quality 70 into memory; the bytes are sent as a
                            // file part named icon.jpg.
                            iconImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                            entity.addPart("img", new ByteArrayBody(baos.toByteArray(), "icon.jpg"));
                            new UploadIcon().setEntity(entity).execute("http://service.shop.example/customer/modifyinfo.ashx");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sends the image to any activity that handles the crop action, asking for a 1:1 crop scaled
     * to width by height (150 by 150 from both callers). The result comes back inline as JPEG with
     * face detection turned off, and it arrives under request code 3.
     */
    private void cropImage(Uri imageData, int width, int height) {
        Intent ci = new Intent("com.android.camera.action.CROP");
        ci.setDataAndType(imageData, "image/*");
        ci.putExtra("crop", "true");
        ci.putExtra("aspectX", 1);
        ci.putExtra("aspectY", 1);
        ci.putExtra("outputX", width);
        ci.putExtra("outputY", height);
        ci.putExtra("scale", true);
        ci.putExtra("return-data", true);
        ci.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        ci.putExtra("noFaceDetection", true);
        startActivityForResult(ci, 3);
    }

    /**
     * Decodes the result bytes as a JSON string and changes the views only when "Result" is 1,
     * reading each field from the "Value" object. Exception results are skipped, and a missing
     * field stops the update at that point.
     */
    private class GetInfo extends GetData {

        @Override
        protected void onPostExecute(Object result) {
            if (!(result instanceof Exception)) {
                try {
                    JSONObject json = new JSONObject(new String((byte[]) result));
                    if (json.getInt("Result") == 1) {
                        json = json.getJSONObject("Value");
                        String imgPath = json.getString("img");
                        if (imgPath.length() > 0) {
                            img.loadNetworkImage(json.getString("img"));
                        }
                        name.setText(json.getString("name"));
                        // Only code 1 gives the first label; any other code, such as 0 or 2, shows
                        // the second.
                        sex.setText(json.getInt("sex") == 1 ? "男" : "女");
                        sex.setTag(json.getInt("sex"));
                        addr.setText(json.getString("addr"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike `GetInfo`, this reads its result as a String. A "Result" of 1 starts a fresh profile
     * fetch so the uploaded picture's new path is loaded.
     */
    private class UploadIcon extends PostData {

        @Override
        protected void onPostExecute(Object result) {
            if (!(result instanceof Exception)) {
                try {
                    JSONObject json = new JSONObject((String)result);
                    if (json.getInt("Result") == 1) {
                        new GetInfo().execute("http://service.shop.example/customer/getinfo.ashx?id=" + EmarketApplication.getUserID());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
