// Stand-in for PhotoPicker's AndroidLifecycleUtils (me.iwf.photopicker; not served by any registry).
// Only the member the app calls.
package me.iwf.photopicker.utils;

import android.app.Activity;
import android.content.Context;

public class AndroidLifecycleUtils {

	/** false when the context is an Activity that is finishing or destroyed, else true. */
	public static boolean canLoadImage(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return !(activity.isFinishing() || activity.isDestroyed());
		}
		return true;
	}
}
