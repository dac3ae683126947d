/*
 * Downloads the body at the URL in the first parameter with a GET in the background, reporting
 * progress as it reads, and returns either the bytes or the caught exception, so whoever receives
 * the result must check its type.
 */
package com.lanrolor.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetData extends AsyncTask<String, Integer, Object> {

	@Override
	protected Object doInBackground(String... params) {
		try {
			// 建立链接
			Log.i("GetData", params[0]);
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(30000);
			// 取得长度
			int length = conn.getContentLength();
			int templength = 0;
			int readlength = 0;
			InputStream is = conn.getInputStream();
			// Progress -1 signals that the server sent no length, so no percentages follow.
			if (length > 0) {
				publishProgress(0);
			} else {
				publishProgress(-1);
			}
			// 建立字节输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bufer = new byte[1024];
			while ((templength = is.read(bufer)) != -1) {
				baos.write(bufer, 0, templength);
				readlength = templength + readlength;
				// Percent read: with a length of 2048, after one 1024-byte chunk, 1024/2048*100
				// gives 50.
				if (length > 0)
					publishProgress((int) (((float) readlength / length) * 100));
			}
			return baos.toByteArray();
		} catch (Exception e) {
			return e;
		}
	}

}
