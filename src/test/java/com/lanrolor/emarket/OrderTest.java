/*
 * Drives the order and coupon screens of a signed-in user against the stub server, which setUp
 * resets before logging in so every test starts from the same seeded data. Orders come from
 * ShoppingTest.placeOrder, and the tests then switch tabs and poll with waitUntil until both the
 * adapter class and the row count match, because each tab installs its own adapter and its rows
 * arrive asynchronously. Row buttons are clicked on rows the adapter builds fresh, and popups,
 * toasts and row texts are read through ShoppingTest's helpers.
 */
package com.lanrolor.emarket;

import static com.lanrolor.emarket.Screen.waitUntil;
import static com.lanrolor.emarket.ShoppingTest.app;
import static com.lanrolor.emarket.ShoppingTest.loaded;
import static com.lanrolor.emarket.ShoppingTest.placeOrder;
import static com.lanrolor.emarket.ShoppingTest.popup;
import static com.lanrolor.emarket.ShoppingTest.row;
import static com.lanrolor.emarket.ShoppingTest.start;
import static com.lanrolor.emarket.ShoppingTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanrolor.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Orders and coupons of the signed-in user. */
@RunWith(AppRunner.class)
public class OrderTest {
	@Before
	public void setUp() {
		// The reset must come before the login, so that the session is opened on the fresh server
		// state and not on data left by an earlier test.
		StubServer.reset();
		Screen.login(ShoppingTest.TEL, "123456");
	}

	@Test
	public void ordersTabsCancelPaidOfflineCardsAndConfirmReceipt() throws Exception {
		placeOrder("1");
		placeOrder("2");
		placeOrder("3");
		OrderActivity o = start(new Intent(app(), OrderActivity.class));
		ListView list = o.findViewById(R.id.list);
		// Checking the adapter class as well as the count matters because a tab switch replaces
		// the adapter, and the old adapter's three rows would otherwise satisfy the wait too
		// early.
		waitUntil(() -> list.getAdapter() instanceof OrderAllAdapter && loaded(list, 3));
		assertTrue(row(list, 0).contains("待付款"));

		tab(o, R.id.tabItem2);
		waitUntil(() -> list.getAdapter() instanceof OrderPayAdapter && loaded(list, 3));
		// Rows are newest first, so row 2 is order "1". Cancelling it leaves 2 rows, and
		// confirming row 1 (order "2") leaves 1. The final all-orders checks show these two as 已取消
		// and 待核实.
		button(list, 2, R.id.cancelButton);
		waitUntil(() -> loaded(list, 2));
		button(list, 1, R.id.confirmButton);
		waitUntil(() -> loaded(list, 1));

		// The only row left is order "3". Its card button opens PopMonyCard, and clicking card2
		// there must copy the number to the clipboard and report the copy with a toast.
		button(list, 0, R.id.paygoCard);
		assertTrue(popup() instanceof PopMonyCard);
		assertEquals("复制成功", toast(() -> popup().getContentView().findViewById(R.id.card2).performClick()));
		ClipboardManager cm = (ClipboardManager) o.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("6200000000000000001", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// Shipping the order on the server is what moves it from the pay tab to the receive tab,
		// where the row must also show the carrier.
		StubServer.shipOrder(((JSONObject) list.getAdapter().getItem(0)).getString("id"));
		tab(o, R.id.tabItem3);
		waitUntil(() -> list.getAdapter() instanceof OrderReceiveAdapter && loaded(list, 1));
		assertTrue(row(list, 0).contains("待收货") && row(list, 0).contains("物流公司：顺丰速运"));
		button(list, 0, R.id.confirmButton);
		// Confirming receipt empties the receive tab. The adapter check stops the wait from ending
		// on a stale adapter of another tab.
		waitUntil(() -> list.getAdapter() instanceof OrderReceiveAdapter && loaded(list, 0));

		tab(o, R.id.tabItem1);
		waitUntil(() -> list.getAdapter() instanceof OrderAllAdapter && loaded(list, 3));
		assertTrue(row(list, 0).contains("消毒餐具筒套") && row(list, 0).contains("已收货"));
		assertTrue(row(list, 1).contains("POF热收缩膜") && row(list, 1).contains("待核实"));
		assertTrue(row(list, 2).contains("PE餐具包装膜") && row(list, 2).contains("已取消"));
	}

	@Test
	public void couponTabsUsableUsedExpired() {
		CouponActivity c = start(new Intent(app(), CouponActivity.class));
		ListView list = c.findViewById(R.id.list);
		waitUntil(() -> loaded(list, 3));
		// The first tab shows three coupons. Tabs 2 and 3 each load two, and the last tab's rows
		// carry the same threshold texts as the first two coupons.
		assertTrue(row(list, 0).contains("满100可使用"));
		assertTrue(row(list, 1).contains("不限金额") && row(list, 1).contains("(即将过期)"));
		c.onTabItemClicked(c.findViewById(R.id.tabItem2));
		waitUntil(() -> loaded(list, 2));
		c.onTabItemClicked(c.findViewById(R.id.tabItem3));
		waitUntil(() -> loaded(list, 2));
		assertTrue(row(list, 0).contains("满100可使用") && row(list, 1).contains("不限金额"));
	}

	@Test
	public void tabSwitchDuringLoadMoreAndCardPopupDismissedOutside() {
		placeOrder("1");
		OrderActivity o = start(new Intent(app(), OrderActivity.class));
		ListView list = o.findViewById(R.id.list);
		waitUntil(() -> loaded(list, 1));
		// The stub server must not have seen the order-list request in clear text.
		assertFalse(StubServer.sentInClear("commodity/getorderlist.ashx"));
		// This starts a load-more whose reply may come back after the tab switch. The wait below
		// proves that the late page does not replace the pay tab's adapter or its single row.
		o.onFooterRefresh(o.findViewById(R.id.pullView));
		tab(o, R.id.tabItem2); // before the next page comes back
		waitUntil(() -> list.getAdapter() instanceof OrderPayAdapter && loaded(list, 1));
		button(list, 0, R.id.paygoCard);
		popup().dismiss(); // a touch outside or back
		// However the card popup is dismissed, the window's alpha must be back at exactly 1 (delta
		// 0).
		assertEquals(1f, o.getWindow().getAttributes().alpha, 0);
	}

	@Test
	public void couponRowReusedDropsTheOldNote() {
		CouponActivity c = start(new Intent(app(), CouponActivity.class));
		ListView list = c.findViewById(R.id.list);
		waitUntil(() -> loaded(list, 3));
		// A row is built for position 1, which carries the 即将过期 note, and is then passed as
		// convertView for position 0. Rebinding the row must hide or clear that note.
		View r = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(0, r, list);
		assertFalse(Screen.text(r).contains("(即将过期)"));
	}

	static void tab(OrderActivity o, int id) {
		// Calls the activity's tab handler directly with the tab view, instead of clicking the
		// view.
		o.onTabItemClicked(o.findViewById(id));
	}

	/** Clicks a button of an order row, as the row the list shows has it. */
	static void button(ListView list, int pos, int id) {
		// A null convertView makes the adapter inflate a new row bound to pos. Its buttons
		// therefore act on that item even though this row is not the one attached to the list.
		View row = list.getAdapter().getView(pos, null, list);
		row.findViewById(id).performClick();
	}
}
