/*
 * Robolectric tests of the daily sign-in screen against StubServer, reset before each test but not
 * logged in, so each test logs in its own way. The first test seeds sign-in days into the user's
 * server record, logs in through the login screen started for a result, then checks the month
 * calendar, the points popup and the new balance. The second opens two sign screens for the same
 * user and checks that the one opened before signing is refused. The popup is found among
 * WindowManagerGlobal's window views, and the calendar's adapter through reflection.
 */
package com.lanrolor.emarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolor.sing.SignAdapter;
import com.lanrolor.sing.SignView;
import com.lanrolor.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

/** Daily sign-in: the month's calendar, signing today for points, and no second sign the same day. */
@RunWith(AppRunner.class)
public class SignTest {
	static final String TEL = "13800000000";

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void signInFromHomeAfterLogin() throws Exception {
		LocalDate today = LocalDate.now();
		// Always a day in the current month: tomorrow when today is the 1st, otherwise yesterday.
		LocalDate other = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.minusDays(1);
		signedOn(other);
		signedOn(today.minusMonths(1)); // last month's: not counted

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screen.waitUntil(() -> main.findViewById(R.id.singbut) != null);
		main.findViewById(R.id.singbut).performClick();
		// Without a login, the sign button starts LoginActivity for a result.
		ShadowActivity.IntentForResult forLogin = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.tel)).setText(TEL);
		((EditText) login.findViewById(R.id.pwd)).setText("123456");
		login.login(null);
		Screen.waitUntil(login::isFinishing);
		// After the login result arrives, main starts SingFormActivity.
		Shadows.shadowOf(main).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(SingFormActivity.class.getName(), next.getComponent().getClassName());

		SingFormActivity sign = Robolectric.buildActivity(SingFormActivity.class, next).setup().get();
		View button = sign.findViewById(R.id.activity_main_btn_sign);
		// The button is enabled once the month's data has loaded.
		Screen.waitUntil(button::isEnabled);
		assertEquals("我的积分：2000", text(sign, R.id.activity_singform_tv_point));
		// Only the seeded day of this month counts: 1 day.
		assertEquals("本月已签到1天", text(sign, R.id.activity_singform_tv_singcount));
		SignAdapter days = days(sign);
		// One calendar cell per day, at index dayOfMonth − 1.
		assertEquals(today.lengthOfMonth(), days.getCount());
		assertEquals(SignView.DayType.SIGNED.getValue(), days.getDayType(other.getDayOfMonth() - 1));
		assertEquals(SignView.DayType.WAITING.getValue(), days.getDayType(today.getDayOfMonth() - 1));

		button.performClick();
		Screen.waitUntil(() -> popup(sign) != null);
		// Signing awards 5 points; confirming the popup gives 2000 + 5 = 2005 and 2 days this
		// month.
		assertEquals("5积分", ((TextView) popup(sign).findViewById(R.id.dialog_sign_tv_score_number)).getText().toString());
		popup(sign).findViewById(R.id.dialog_sign_btn_sure).performClick();
		assertEquals("我的积分：2005", text(sign, R.id.activity_singform_tv_point));
		assertEquals("本月已签到2天", text(sign, R.id.activity_singform_tv_singcount));
		assertEquals(SignView.DayType.SIGNED.getValue(), days(sign).getDayType(today.getDayOfMonth() - 1));
		assertFalse(button.isEnabled());
		assertEquals("今日已签到", text(sign, R.id.activity_main_btn_sign));
		assertEquals(2005, new org.json.JSONObject(user().toString()).getInt("point"));
	}

	@Test
	public void signingTwiceTheSameDayIsRefused() throws Exception {
		// Opened without a login, the screen starts the login activity for a result; Screen.login
		// logs in directly and the result is then delivered by hand.
		SingFormActivity first = Robolectric.buildActivity(SingFormActivity.class).setup().get();
		ShadowActivity.IntentForResult forLogin = Shadows.shadowOf(first).getNextStartedActivityForResult();
		Screen.login(TEL, "123456");
		Shadows.shadowOf(first).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
		Screen.waitUntil(() -> text(first, R.id.activity_singform_tv_point).startsWith("我的积分"));
		// This second screen loads before the first one signs, so its button stays enabled.
		SingFormActivity stale = open();
		first.subSing();
		Screen.waitUntil(() -> popup(first) != null);
		popup(first).findViewById(R.id.dialog_sign_btn_sure).performClick();

		// The server refuses the second sign for the same day; the loading view is hidden and the
		// balance stays at 2005.
		stale.subSing();
		Screen.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("信息保存失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, stale.findViewById(R.id.loading).getVisibility());
		assertEquals(2005, new org.json.JSONObject(user().toString()).getInt("point"));

		SingFormActivity again = open();
		assertEquals("我的积分：2005", text(again, R.id.activity_singform_tv_point));
		// A screen opened after signing shows the button disabled and the date row visible.
		assertFalse(again.findViewById(R.id.activity_main_btn_sign).isEnabled());
		assertEquals(View.VISIBLE, again.findViewById(R.id.activity_main_ll_date).getVisibility());
	}

	private static SingFormActivity open() {
		SingFormActivity sign = Robolectric.buildActivity(SingFormActivity.class).setup().get();
		Screen.waitUntil(() -> text(sign, R.id.activity_singform_tv_point).startsWith("我的积分"));
		return sign;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The day types SignView draws (its adapter has no getter). */
	private static SignAdapter days(SingFormActivity sign) throws Exception {
		Field f = SignView.class.getDeclaredField("adapter");
		f.setAccessible(true);
		// Reads the adapter field from the calendar view in the layout.
		return (SignAdapter) f.get(sign.findViewById(R.id.activity_singform_cv));
	}

	/** The shown points popup (SignDialogPopWind) of this screen, or null. */
	private static View popup(Activity a) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// Newest windows first; the context check skips the popup of another screen, and isShown
		// skips dismissed ones.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(R.id.dialog_sign_btn_sure);
			if (v != null && v.getContext() == a && v.isShown()) return windows.get(i);
		}
		return null;
	}

	/** The server's user record (a JSONObject of the app class loader, so reached by reflection). */
	private static Object user() throws Exception {
		return StubServer.class.getMethod("user", String.class).invoke(null, TEL);
	}

	/** Adds a sign-in day to the user's record on the server. */
	private static void signedOn(LocalDate day) throws Exception {
		Object u = user();
		// Appends the day as an ISO date string to the record's "signs" array through reflection.
		Object signs = u.getClass().getMethod("getJSONArray", String.class).invoke(u, "signs");
		signs.getClass().getMethod("put", Object.class).invoke(signs, day.toString());
	}
}
