/*
 * Starts each listed activity with Robolectric's full setup from an intent carrying "id" set to
 * "1". The test fails if any of them throws while starting or has no decor view. The two buy
 * screens need extras of their own and get their own intents.
 */
package com.lanrolor.emarket;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Every screen inflates its layout and starts. */
@RunWith(AppRunner.class)
public class ScreensTest {
	@Test
	public void everyActivityStarts() {
		Class<?>[] plain = { AboutActivity.class, AddressActivity.class, AddressEditActivity.class, CommodityActivity.class,
				CouponActivity.class, InfoActivity.class, LoginActivity.class, MainActivity.class, ModifyNameActivity.class,
				ModifyPasswordActivity.class, ModifySexActivity.class, OrderActivity.class, PointActivity.class,
				PointDetailActivity.class, PointOrderActivity.class, RecoverPasswordActivity.class, RegisterActivity.class,
				ReserveActivity.class, SearchActivity.class, SecondHandInfoActivity.class, SecondHandInfodetailActivity.class,
				SecondPushStatusListActivity.class, SecondhandpushinfoActivity.class, SettingActivity.class,
				SingFormActivity.class, WelcomeActivity.class, CommodityDetailActivity.class, ADDetailActivity.class,
				ShareActivity.class, StatementActivity.class, PointBuyActivity.class,
				me.nereo.multi_image_selector.MultiImageSelectorActivity.class };
		for (Class<?> c : plain) {
			// The class name is set here and again in start. Either way, every intent is aimed at
			// its activity class in the app's package.
			start(new Intent().setClassName("com.lanrolor.emarket", c.getName()).putExtra("id", "1"), c);
		}
		// CartBuyActivity takes a String array under "ids" instead of a single "id".
		start(new Intent().putExtra("ids", new String[] { "1" }), CartBuyActivity.class);
		// CommodityBuyActivity reads all of these extras, so every one is given a value: amounts
		// as strings, some texts empty, and "fharr" as an empty JSON array in text.
		start(new Intent().putExtra("id", "1").putExtra("tempSum", "10").putExtra("fhprice", "1").putExtra("min", "1")
				.putExtra("fhAddresString", "").putExtra("fharr", "[]").putExtra("sumPrice", "11").putExtra("saleattr", "")
				.putExtra("shopName", "x").putExtra("shopRemarkString", ""), CommodityBuyActivity.class);
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent, Class<?> c) {
		// The unchecked cast is needed because buildActivity wants an Activity class. Setting the
		// component to c lets each activity see the intent as its own launch intent.
		Activity a = Robolectric.buildActivity((Class<Activity>) c, intent.setClassName("com.lanrolor.emarket", c.getName()))
				.setup().get();
		assertNotNull(c.getName(), a.getWindow().getDecorView());
	}
}
