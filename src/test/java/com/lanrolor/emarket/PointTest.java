/*
 * Tests the point mall against a stub server that is reset before each test: the gift list with
 * its filters and sort, a gift's detail, redeeming gifts through PointBuyActivity, and the point
 * orders screen. Each screen is built with Robolectric from the intent the previous screen
 * started, or from a plain intent. Asynchronous replies are awaited with Screen.waitUntil, mostly
 * by waiting for a new adapter instance, because the app sets a new adapter for each reply. The
 * balance is read from the server through points(), so each redeem, refusal or cancel can be
 * checked as arithmetic on the user's 2000 starting points.
 */
package com.lanrolor.emarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Point mall: the list's filters, a gift's detail, redeeming a gift and the point orders. */
@RunWith(AppRunner.class)
public class PointTest {
	/**
	 * The user whose balance points() reads. Every login in these tests must use this number for
	 * those checks to match.
	 */
	static final String TEL = "13800000000";

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void pointMallFromHomeFiltersSortsAndOpensDetail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screen.waitUntil(() -> main.findViewById(R.id.more) != null);
		main.findViewById(R.id.more).performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PointActivity.class.getName(), next.getComponent().getClassName());
		PointActivity mall = Robolectric.buildActivity(PointActivity.class, next).setup().get();
		ListView list = mall.findViewById(R.id.list);
		// The first page holds 10 gifts, and a footer refresh brings the list to 12.
		Screen.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		mall.onFooterRefresh((PullToRefreshView) mall.findViewById(R.id.pullView));
		Screen.waitUntil(() -> list.getAdapter().getCount() == 12);

		// The old adapter is kept so that the wait ends on the reply's new adapter, even if the
		// new list had the same count.
		ListAdapter before = list.getAdapter();
		mall.findViewById(R.id.txtpay).performClick(); // pay way
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 以上2种
		Screen.waitUntil(() -> list.getAdapter() != before);
		assertEquals("[陶瓷餐具套装, 收纳箱三件套, 密封罐套装]", names(list));
		ListAdapter byWay = list.getAdapter();
		mall.findViewById(R.id.rlstore).performClick(); // sort
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 积分升序
		Screen.waitUntil(() -> list.getAdapter() != byWay);
		assertEquals("[密封罐套装, 收纳箱三件套, 陶瓷餐具套装]", names(list));
		ListAdapter sorted = list.getAdapter();
		mall.findViewById(R.id.type03).performClick(); // 筒子
		Screen.waitUntil(() -> list.getAdapter() != sorted);
		assertEquals("[密封罐套装]", names(list));
		View cell = list.getAdapter().getView(0, null, list);
		// This gift shows the soldout marker. Its detail must then label the button 已售罄 and make
		// it unclickable.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.soldout).getVisibility());

		list.performItemClick(cell, 0, 0);
		next = Shadows.shadowOf(mall).getNextStartedActivity();
		PointDetailActivity detail = Robolectric.buildActivity(PointDetailActivity.class, next).setup().get();
		TextView btnText = detail.findViewById(R.id.btnText);
		Screen.waitUntil(() -> Screen.text(detail.findViewById(android.R.id.content)).contains("密封罐套装"));
		assertTrue(Screen.text(detail.findViewById(android.R.id.content)).contains("市场价：￥59.00"));
		assertEquals("已售罄", btnText.getText().toString());
		assertFalse(detail.findViewById(R.id.btn).isClickable());
	}

	@Test
	public void redeemPointsOnlyAndCashPlusPoints() {
		Screen.login(TEL, "123456");
		PointBuyActivity buy = open("1");
		buy.add(null);
		// The total here is 600 points after one add. Redeeming it takes the balance from 2000 to
		// 2000 − 600 = 1400.
		assertEquals("总计:600积分", text(buy, R.id.total));
		confirm(buy);
		Screen.waitUntil(() -> dialogMessage() != null);
		assertEquals("兑换成功。", dialogMessage());
		assertEquals(1400, points());
		// Closing the success dialog with its negative button must finish the buy screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Screen.waitUntil(buy::isFinishing);

		PointBuyActivity cash = open("2");
		cash.add(null);
		cash.add(null);
		// After two adds the total is 89.7 plus 1200 points. Payment fails under the tests, yet
		// the points are still taken: 1400 − 1200 = 200. The order stays unpaid and the order list
		// opens.
		assertEquals("总计:¥89.7+1200积分", text(cash, R.id.total));
		confirm(cash);
		Screen.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(200, points());
		Intent next = Shadows.shadowOf(cash).getNextStartedActivity();
		PointOrderActivity orders = Robolectric.buildActivity(PointOrderActivity.class, next).setup().get();
		ListView list = orders.findViewById(R.id.list);
		Screen.waitUntil(() -> list.getAdapter() != null);
		// Two orders are listed. Row 0 is the unpaid cash-plus-points order just placed, and row 1
		// is the earlier points-only order, still 待发货.
		assertEquals(2, list.getAdapter().getCount());
		String row = Screen.text(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("不锈钢保温杯") && row.contains("未支付") && row.contains("支付宝支付"));
		assertTrue(Screen.text(list.getAdapter().getView(1, null, list)).contains("待发货"));
	}

	@Test
	public void redeemRefusedWithoutEnoughPointsOrAddress() {
		Screen.login(TEL, "123456");
		PointBuyActivity buy = open("8"); // 1999 yuan + 5000 points, the user has 2000
		confirm(buy);
		Screen.waitUntil(() -> dialogMessage() != null);
		// The refusal must leave the balance untouched at 2000.
		assertEquals("剩余积分不足。", dialogMessage());
		assertEquals(2000, points());
		// With the server stopped, confirming must end in the 服务器未响应。 dialog. The finally block
		// restarts the server even if that wait times out, so the rest of this test still has a
		// server.
		StubServer.stop();
		try {
			confirm(buy);
			Screen.waitUntil(() -> "服务器未响应。".equals(dialogMessage()));
		} finally {
			StubServer.start();
		}

		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = addresses.findViewById(R.id.list);
		// Deletes both of the user's addresses. Each pass waits for n rows, long-clicks row 0,
		// confirms, and waits for n − 1. For n = 2 the wait goes 2 → 1, and for n = 1 it goes 1 →
		// 0. The value left is copied into a separate local because lambdas need an effectively
		// final variable.
		for (int n = 2; n > 0; n--) {
			int left = n - 1;
			Screen.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == left + 1);
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Screen.waitUntil(() -> list.getAdapter().getCount() == left);
		}
		PointBuyActivity noAddr = open("1");
		assertEquals(View.VISIBLE, noAddr.findViewById(R.id.addrBoard).findViewById(R.id.empty).getVisibility());
		confirm(noAddr);
		// The message is read without waiting, so the refusal must appear at once, before any
		// request. The balance must stay at 2000.
		assertEquals("您尚未选择收货地址。", dialogMessage());
		assertEquals(2000, points());
	}

	@Test
	public void pointOrdersCancelPayAndConfirm() throws Exception {
		Screen.login(TEL, "123456");
		// Three points-only orders: gift 2 twice, then gift 1. The balance of 900 means 1100 were
		// spent, which is 400 + 400 + 300.
		redeem("2");
		redeem("2");
		redeem("1");
		Screen.waitUntil(() -> points() == 900);
		PointOrderActivity orders = Robolectric.buildActivity(PointOrderActivity.class).setup().get();
		ListView list = orders.findViewById(R.id.list);
		Screen.waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		// Row 2 is the oldest order, the first gift 2. Cancelling it refunds its 400 points: 900 +
		// 400 = 1300.
		click(list, 2, R.id.cancelButton);
		Screen.waitUntil(() -> status(list, 2).equals("已取消"));
		assertEquals(1300, points());

		// Alipay fails under the tests and leaves the order 未支付. Paying offline then moves it to
		// 待确认.
		click(list, 1, R.id.ailipayButton);
		Screen.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("未支付", status(list, 1));
		click(list, 1, R.id.payofflineButton);
		Screen.waitUntil(() -> status(list, 1).equals("待确认"));

		assertEquals("待发货", status(list, 0));
		// The confirm button stays hidden until the order has shipped. Shipping it on the server
		// and refreshing then shows 已发货 and the button.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.confirmButton).getVisibility());
		StubServer.shipPointOrder(((JSONObject) list.getAdapter().getItem(0)).getString("id"));
		ListAdapter before = list.getAdapter();
		orders.refresh(null);
		Screen.waitUntil(() -> list.getAdapter() != before);
		assertEquals("已发货", status(list, 0));
		click(list, 0, R.id.confirmButton);
		Screen.waitUntil(() -> status(list, 0).equals("已签收"));

		ListAdapter shown = list.getAdapter();
		// A last refresh proves that all three statuses come back from the server and do not just
		// stay in the rows as drawn before.
		orders.refresh(null);
		Screen.waitUntil(() -> list.getAdapter() != shown);
		assertEquals("已签收 待确认 已取消", status(list, 0) + " " + status(list, 1) + " " + status(list, 2));
	}

	/** Places an order for the gift through PointBuyActivity, paying the way the gift offers. */
	private static void redeem(String id) {
		PointBuyActivity buy = open(id);
		confirm(buy);
		// A points-only gift ends in the success dialog. A cash gift ends with the order screen
		// being started after the payment fails. Either one ends the wait.
		Screen.waitUntil(() -> "兑换成功。".equals(dialogMessage()) || Shadows.shadowOf(buy).peekNextStartedActivity() != null);
		if (dialogMessage() != null) ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Clears toasts so that later toast waits see only new ones.
		ShadowToast.reset();
	}

	private static PointBuyActivity open(String id) {
		PointBuyActivity buy = Robolectric.buildActivity(PointBuyActivity.class, new Intent().putExtra("id", id)).setup().get();
		// Waits until the loading view is gone and the total text is longer than 6 characters,
		// taken as the gift's total having been filled in.
		Screen.waitUntil(() -> buy.findViewById(R.id.loading).getVisibility() == View.GONE && text(buy, R.id.total).length() > 6);
		return buy;
	}

	/** 确认兑换, then 确认兑换 in the tip popup. */
	private static void confirm(PointBuyActivity buy) {
		buy.confirm(null);
		// The tip popup is a separate window. Windows are searched newest first for a butok view
		// of this very activity, so that a popup left by another buy screen is never clicked.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View ok = windows.get(i).findViewById(R.id.butok);
			if (ok != null && ok.getContext() == buy) {
				ok.performClick();
				// A condition that is already true still runs the looper for one 50 ms step, so
				// the work posted by the click runs before returning.
				Screen.waitUntil(() -> true);
				return;
			}
		}
		throw new AssertionError("no tip popup");
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so waits on a message never end on a dialog that has
		// already been closed.
		return d == null || !d.isShowing() ? null : Shadows.shadowOf(d).getMessage().toString();
	}

	/** The user's points on the server (StubServer.user's JSONObject is of the app class loader: read it as text). */
	static int points() {
		try {
			return new JSONObject(StubServer.class.getMethod("user", String.class).invoke(null, TEL).toString()).getInt("point");
		} catch (Exception e) {
			// Any reflection or JSON failure becomes an AssertionError, so the helper needs no
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String names(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(i == 0 ? "" : ", ").append(((JSONObject) list.getAdapter().getItem(i)).optString("name"));
		return "[" + sb + "]";
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row with no convertView for the item at this position.
		return list.getAdapter().getView(position, null, list);
	}

	private static String status(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.status)).getText().toString();
	}

	private static void click(ListView list, int position, int button) {
		View b = row(list, position).findViewById(button);
		// performClick would still run the listener of a hidden button, so the button's visibility
		// is asserted first.
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
	}
}
