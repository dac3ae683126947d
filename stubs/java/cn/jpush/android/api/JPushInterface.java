// Stand-in for the JPush (极光推送) Android client SDK, which no package registry serves.
// Only the members the app calls; the push service itself is not available, so init and setTags do nothing.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void init(Context context) {
	}

	/** No push registration without the real service: empty id. */
	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
	}
}
