/*
 * Posts to the URL in the first parameter, attaching whichever form or multipart entity was set
 * beforehand. Returns the UTF-8 body on status 200, an empty string on any other status, or the
 * caught exception. Both setters return this, so setEntity can be chained before execute.
 */
package com.lanrolor.network;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class PostData extends AsyncTask<String, Integer, Object> {
	private HttpEntity entity;

	@Override
	protected Object doInBackground(String... params) {
		Log.i("PostData", params[0]);
		HttpClient hClient = new DefaultHttpClient();
		hClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		HttpPost hPost = new HttpPost(params[0]);
		// Without a set entity, the POST goes out with no body.
		if (entity != null) {
			hPost.setEntity(entity);
		}
		try {
			HttpResponse hResponse = hClient.execute(hPost);
			if (hResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(hResponse.getEntity(), "UTF-8");
			} else {
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return e;
		} finally {
			// Runs after every return, including the exception path, and releases the client's
			// connections.
			hClient.getConnectionManager().shutdown();
		}

	}

	public PostData setEntity(UrlEncodedFormEntity entity) {
		this.entity = entity;
		return this;
	}
	public PostData setEntity(MultipartEntity entity) {
		this.entity = entity;
		return this;
	}

}
