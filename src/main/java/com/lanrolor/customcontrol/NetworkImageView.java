/*
 * Shows an image by relative path, first from a JPEG cache on external storage and otherwise by
 * downloading it through LoadImage, a GetData task. loadNetworkImage derives the cache file from
 * the path and shows a decodable cached copy. It stops there unless allowReload is true; a failed
 * cache read or a reload starts LoadImage. LoadImage's onPostExecute decodes the downloaded bytes,
 * shows them and rewrites the cache file. The last decoded bitmap is kept for getBitmap.
 */
package com.lanrolor.customcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrolor.network.GetData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 添加网络图片
 */
public class NetworkImageView extends ImageView {
    /**
     * When true, a cached image is shown at once but the download still runs and replaces both the
     * view and the cache.
     */
    public boolean allowReload = false;
    private Bitmap bitmap;

    public NetworkImageView(Context context) {
        super(context);
        // Only this constructor sets FIT_XY; the XML constructor keeps the layout's or the default
        // scale type.
        this.setScaleType(ScaleType.FIT_XY);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadNetworkImage(String path) {

        String sd = Environment.getExternalStorageDirectory() + "/com.lanrolor.emarket/images/";

        // 本地缓存文件名：把路径中的 "/" 替换为 "_"
        String fileName = path.replace("/", "_");
        // e.g. path "img/p/1.jpg" maps to the file "img_p_1.jpg" in the images folder.
        String cachePath = sd + fileName;
        try {
            // A missing file throws FileNotFoundException, an IOException, so a cache miss prints
            // a trace and falls through to the download; an undecodable file gives null and also
            // falls through.
            FileInputStream fileInputStream = new FileInputStream(cachePath);
            Bitmap bit = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            if (bit != null) {
                bitmap = bit;
                this.setImageBitmap(bit);
                if (!allowReload)
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The relative path is appended to a fixed base address; the task keeps cachePath so the
        // result can be written there.
        new LoadImage(cachePath).execute("http://service.shop.example/" + path);
    }

    class LoadImage extends GetData {
        private String cachePath;

        public LoadImage(String cachePath) {
            this.cachePath = cachePath;
        }

        @Override
        protected void onPostExecute(Object obj) {
            // An Exception result leaves the current image; any other result is cast to the
            // downloaded byte array.
            if (!(obj instanceof Exception)) {
                byte[] buffer = (byte[]) obj;
                bitmap = BitmapFactory.decodeByteArray(buffer, 0,
                        buffer.length);
                // When decoding fails, bitmap is null and the view is cleared.
                NetworkImageView.this.setImageBitmap(bitmap);
                if (bitmap == null)
                    return; // 不是图片（如错误页），不缓存
                File sd = new File(Environment.getExternalStorageDirectory()
                        + "/com.lanrolor.emarket/images/");
                // Creates the cache folder on the first write.
                if (!sd.exists())
                    sd.mkdirs();
                File file = new File(cachePath);
                // 如果文件存在，先删掉那个文件
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out;
                try {
                    out = new FileOutputStream(file);
                    // The cache stores the decoded image re-encoded as JPEG at quality 70, not the
                    // downloaded bytes, so transparency and detail can be lost.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
                            out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the last bitmap from the cache or a download, or null if no image has loaded yet.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
