/*
 * Robolectric tests drive the shopping screens against StubServer, which setUp resets and then
 * logs a fixed user into, so each test starts from the stub's initial catalogue, addresses,
 * coupons and a balance of 2000 points. Each test builds the next activity from the intent the
 * previous screen fired, found with next and built with start. Asynchronous loads are awaited with
 * Screen.waitUntil before views are checked. Toasts, dialogs and popups are read through
 * Robolectric shadows, and the static helpers at the end chain the common paths: detail,
 * buyScreen, payWith, addToCart, openCart and checkout.
 */
package com.lanrolor.emarket;

import static com.lanrolor.emarket.Screen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrolor.stub.StubServer;
import com.lanrolor.util.TagModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Catalogue, search, detail, buying and the cart, as the user goes through them. */
@RunWith(AppRunner.class)
public class ShoppingTest {
	/**
	 * Login phone number, also the key points() uses to find the user's record on the server.
	 */
	static final String TEL = "13800000000";

	@Before
	public void setUp() {
		// Reset comes before login so the login runs against fresh stub data and no test depends
		// on what an earlier one changed.
		StubServer.reset();
		Screen.login(TEL, "123456");
	}

	@Test
	public void browseCategoryFromHomeWithSortShipFromAttributesAndPaging() {
		MainActivity main = home();
		main.findViewById(R.id.btn1).performClick();
		Intent intent = next(CommodityActivity.class);
		// Home button 1 opens the commodity list for category type 1.
		assertEquals(1, intent.getIntExtra("type", 0));
		CommodityActivity ca = start(intent);
		ListView list = ca.findViewById(R.id.list);
		// Category 1 yields a first page of 10 rows, and the footer refresh appends one more, 11
		// in all.
		waitUntil(() -> loaded(list, 10));
		ca.onFooterRefresh(ca.findViewById(R.id.pullView));
		waitUntil(() -> list.getAdapter().getCount() == 11);

		ca.openSort(null);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// Dialog item 2 selects descending unit price; the list reloads to 10 rows with a
		// different first row.
		shadowOf(sort).clickOnItem(2);
		assertEquals("单价降序", Screen.text(ca.findViewById(R.id.sort)).trim());
		waitUntil(() -> loaded(list, 10) && row(list, 0).contains("加厚收缩膜"));

		ca.openModel(null);
		View menu = popup().getContentView();
		ListView provinces = menu.findViewById(R.id.listView);
		waitUntil(() -> provinces.getAdapter().getCount() == 5);
		click(provinces, 1);
		ListView cities = menu.findViewById(R.id.listView2);
		assertEquals(3, cities.getAdapter().getCount());
		click(cities, 1);
		// City 1 narrows the list to 3 rows and its name replaces the model label.
		waitUntil(() -> loaded(list, 3));
		assertEquals("深圳市", Screen.text(ca.findViewById(R.id.model)).trim());
		assertTrue(row(list, 0).contains("加厚收缩膜") && row(list, 2).contains("消毒餐具筒套"));

		ca.openType(null);
		waitUntil(() -> popup() instanceof AttrMenuPopWindow);
		View attrs = popup().getContentView();
		// Choosing value 0 of attribute group 1 and confirming narrows the 3 rows to 2.
		click(attrGrid(attrs, 1), 0);
		attrs.findViewById(R.id.attrok).performClick();
		waitUntil(() -> loaded(list, 2));
		assertEquals("已选属性", Screen.text(ca.findViewById(R.id.type)).trim());
		assertTrue(row(list, 0).contains("加厚收缩膜") && row(list, 1).contains("消毒餐具筒套"));
	}

	@Test
	public void attributeMenuLocksValuesNoSkuHolds() {
		CommodityActivity ca = start(new Intent(app(), CommodityActivity.class).putExtra("type", 2));
		ListView list = ca.findViewById(R.id.list);
		waitUntil(() -> loaded(list, 3));
		ca.openType(null);
		waitUntil(() -> popup() instanceof AttrMenuPopWindow);
		View attrs = popup().getContentView();
		// In category 2, value 3 of group 0 is locked before anything is chosen, since no SKU has
		// it.
		assertTrue(tag(attrGrid(attrs, 0), 3).getModelLocked());
		click(attrGrid(attrs, 0), 2);
		GridView sizes = attrGrid(attrs, 1);
		// After value 2 of group 0 is chosen, size 0 stays free and size 2 is locked; clicking the
		// locked size must leave it unselected.
		assertFalse(tag(sizes, 0).getModelLocked());
		assertTrue(tag(sizes, 2).getModelLocked());
		click(sizes, 2);
		assertFalse(tag(attrGrid(attrs, 1), 2).getModelSelected());
		attrs.findViewById(R.id.attrok).performClick();
		waitUntil(() -> loaded(list, 1));
		assertTrue(row(list, 0).contains("不锈钢筷子筒"));
	}

	@Test
	public void searchByKeywordWithPaging() {
		SearchActivity s = start(new Intent(app(), SearchActivity.class));
		ListView list = s.findViewById(R.id.list);
		s.search(null);
		// An empty keyword starts no search, so the adapter stays null.
		waitUntil(() -> true);
		assertNull(list.getAdapter());
		((EditText) s.findViewById(R.id.key)).setText("洁");
		s.search(null);
		waitUntil(() -> loaded(list, 10));
		assertTrue(row(list, 0).contains("洁"));
		s.onFooterRefresh(s.findViewById(R.id.pullView));
		// The second page adds 2 rows, 10 + 2 = 12.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		((EditText) s.findViewById(R.id.key)).setText("无此商品");
		s.search(null);
		// A keyword with no match gives zero rows and shows the empty view.
		waitUntil(() -> loaded(list, 0));
		assertEquals(View.VISIBLE, s.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void productDetailFromListWithSkuShipFromAndAddToCart() {
		CommodityActivity ca = start(new Intent(app(), CommodityActivity.class).putExtra("type", 1));
		ListView list = ca.findViewById(R.id.list);
		waitUntil(() -> loaded(list, 10));
		click(list, 0);
		CommodityDetailActivity d = start(next(CommodityDetailActivity.class));
		ListView props = d.findViewById(R.id.lv_property);
		waitUntil(() -> props.getAdapter() != null);
		assertEquals(2, ((android.support.v4.view.ViewPager) d.findViewById(R.id.images)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.detail)).getChildCount());
		assertEquals("PE餐具包装膜", text(d, R.id.txt_title));
		// Adding to the cart before any attribute is chosen is refused with a toast.
		assertEquals("请选择商品属性", toast(() -> d.addCart(null)));
		click(propGrid(props, 0), 0);
		// After value 0 of group 0, value 1 of group 1 becomes locked.
		assertTrue(tag(propGrid(props, 1), 1).getModelLocked());
		click(propGrid(props, 1), 0);
		assertEquals("已选：规格:小号 颜色:白色", text(d, R.id.size));
		assertEquals("单价：￥25.0", text(d, R.id.txt_price));
		assertEquals("广州市", text(d, R.id.tmade_in));
		d.openAddress(null);
		popup().dismiss();
		// After the ship-from popup is dismissed, the window alpha must be back at full 1.
		assertEquals(1f, d.getWindow().getAttributes().alpha, 0f);
		shipFrom(d, 1);
		assertEquals("杭州市", text(d, R.id.tmade_in));
		// Ship-from place 1 switches the place and sets a minimum purchase of 5.
		assertEquals("起购数量：5", text(d, R.id.tmin));
		assertEquals("已加入购物车。", toast(() -> d.addCart(null)));
	}

	@Test
	public void buyNowBelowMinimumSteppedPriceCouponPointsAddressOffline() {
		CommodityDetailActivity d = detail("1", 0, 0);
		shipFrom(d, 1);
		CommodityBuyActivity b = buyScreen(d);
		EditText count = b.findViewById(R.id.count);
		// The count starts at the minimum of 5; 3 is refused with a dialog.
		assertEquals("5", count.getText().toString());
		count.setText("3");
		assertEquals("您尚未达到起购数量。", dialog(() -> b.pay(null)));
		count.setText("10");
		View comm = b.findViewById(R.id.commBoard);
		// 10 items at 27.5 give the sum 275.0.
		assertEquals("￥27.5(中转费+3.0)", text(comm, R.id.price));
		assertEquals("￥275.0", text(b, R.id.sum));

		find(b, "使用优惠券").performClick();
		ListView coupons = b.findViewById(R.id.lv_yhq);
		assertEquals(3, coupons.getAdapter().getCount());
		coupons.getAdapter().getView(2, null, coupons).performClick();
		assertEquals("总计：￥245.0", text(b, R.id.total));
		find(b, "使用积分抵扣").performClick();
		b.addPercent(null);
		b.addPercent(null);
		assertEquals("10%", text(b, R.id.percent));
		assertEquals("275", text(b, R.id.point));
		// Two presses give 10%; 10% of 275 is 27.5 yuan, shown as 275 points, so 10 points per
		// yuan, and 245 − 27.5 = 217.5.
		assertEquals("总计：￥217.5", text(b, R.id.total));

		b.findViewById(R.id.addrBoard).performClick();
		Intent pick = next(AddressActivity.class);
		// Mode 1 opens the address list as a picker that finishes on a row click.
		assertEquals(1, pick.getIntExtra("mode", 0));
		AddressActivity a = start(pick);
		ListView addrs = a.findViewById(R.id.list);
		waitUntil(() -> loaded(addrs, 2));
		click(addrs, 1);
		assertTrue(a.isFinishing());
		// The picker's result is fed back by hand, since the test builds each activity separately.
		shadowOf(b).receiveResult(pick, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertEquals("李四", text(b.findViewById(R.id.addrBoard), R.id.name));

		assertEquals("操作成功", toast(() -> payWith(() -> b.pay(null), R.id.xPay)));
		Intent orders = next(OrderActivity.class);
		assertEquals(1, orders.getIntExtra("currentID", 0));
		OrderActivity o = start(orders);
		ListView list = o.findViewById(R.id.list);
		waitUntil(() -> loaded(list, 1));
		View r = list.getAdapter().getView(0, null, list);
		assertEquals("x10", text(r, R.id.count));
		assertEquals("实付：￥217.5", text(r, R.id.pay));
		assertEquals("姓名:李四", text(r, R.id.txtuserName));
		assertEquals("275", text(r, R.id.txtpoint));
		assertEquals("30", text(r, R.id.txtcoupon));
		// The order spent 275 points: 2000 − 275 = 1725.
		assertEquals(1725, points());
	}

	@Test
	public void alipayAndWeChatAnswerUnpaidFromBuyAndCart() {
		CommodityBuyActivity b = buyScreen(detail("1", 0, 0));
		find(b, "使用优惠券").performClick();
		ListView coupons = b.findViewById(R.id.lv_yhq);
		View five = coupons.getAdapter().getView(1, null, coupons);
		five.performClick();
		five.performClick(); // dropped again: the order goes without it
		// The failed Alipay payment still opens the orders tab 1, so the order is placed unpaid.
		assertEquals("支付失败", toast(() -> payWith(() -> b.pay(null), R.id.aPay)));
		assertEquals(1, next(OrderActivity.class).getIntExtra("currentID", 0));
		// A third click picks the coupon again; then the coupon switch is turned off.
		five.performClick();
		find(b, "使用优惠券").performClick(); // unticked: no coupon, also after the count changes
		b.addCount(null);
		// One item at 27 plus addCount gives 2 × 27 = 54 with nothing deducted.
		assertEquals("总计：￥54.0", text(b, R.id.total));
		assertEquals("微信支付未完成", toast(() -> payWith(() -> b.pay(null), R.id.wPay)));
		// A fresh buy screen still offers 3 coupons, so the unpaid orders used none.
		assertEquals(3, ((ListView) buyScreen(detail("1", 0, 0)).findViewById(R.id.lv_yhq)).getAdapter().getCount());

		addToCart("2");
		CartBuyActivity c = start(checkout(home(), 1));
		waitUntil(() -> text(c, R.id.pay).equals("总计：￥40.0"));
		assertEquals("微信支付未完成", toast(() -> payWith(() -> c.pay(null), R.id.wPay)));
		// Even an unfinished WeChat payment from the cart empties the cart.
		assertEquals(0, openCart(home()).getAdapter().getCount());
	}

	@Test
	public void buyRefusalsCouponThresholdAndPointsBeyondBalance() {
		CommodityBuyActivity b = buyScreen(detail("1", 0, 0));
		find(b, "使用优惠券").performClick();
		ListView coupons = b.findViewById(R.id.lv_yhq);
		// Row 0's coupon needs a higher total than one item's 27, so it is refused and the total
		// stays 27.0.
		assertEquals("未达到使用条件", toast(() -> coupons.getAdapter().getView(0, null, coupons).performClick()));
		assertEquals("总计：￥27.0", text(b, R.id.total));

		// Commodity 28 is opened with only one attribute group chosen.
		CommodityBuyActivity big = buyScreen(detail("28", 0));
		find(big, "使用积分抵扣").performClick();
		// Five presses still show 20%, so the percentage stops there.
		for (int i = 0; i < 5; i++)
			big.addPercent(null);
		assertEquals("20%", text(big, R.id.percent));
		// 26000 points is more than the balance of 2000, so the server refuses and the balance is
		// unchanged.
		assertEquals("26000", text(big, R.id.point));
		assertEquals("操作失败。", toast(() -> payWith(() -> big.pay(null), R.id.xPay)));
		assertEquals(2000, points());
	}

	@Test
	public void cartTabTickAndCheckOutToPlacedOrder() {
		addToCart("1");
		addToCart("2");
		MainActivity main = home();
		ListView list = openCart(main);
		assertEquals(2, list.getAdapter().getCount());
		String first = row(list, 0);
		// The first cart row is commodity 1 from Guangzhou at 27.00, one piece.
		assertTrue(first, first.contains("PE餐具包装膜") && first.contains("发货地：广州市") && first.contains("￥27.00") && first.contains("x1"));
		CartBuyActivity c = start(checkout(main, 2));
		waitUntil(() -> text(c, R.id.pay).equals("总计：￥67.0"));
		// Cart payment reports through a dialog, not a toast.
		assertEquals("操作成功。", dialog(() -> payWith(() -> c.pay(null), R.id.xPay)));
		// Switching to tab 1 first makes openCart's tab click show the cart afresh.
		main.onTabItemClicked(main.findViewById(R.id.tabItem1));
		assertEquals(0, openCart(main).getAdapter().getCount());
		OrderActivity o = start(new Intent(app(), OrderActivity.class).putExtra("currentID", 1));
		ListView orders = o.findViewById(R.id.list);
		waitUntil(() -> loaded(orders, 2));
		// Order row 0 holds commodity 2, not commodity 1 as cart row 0 did.
		assertTrue(row(orders, 0).contains("POF热收缩膜") && row(orders, 1).contains("PE餐具包装膜"));
	}

	@Test
	public void longPressSharesTheAppLinkAsText() {
		CommodityActivity ca = start(new Intent(app(), CommodityActivity.class).putExtra("type", 1));
		ListView list = ca.findViewById(R.id.list);
		waitUntil(() -> loaded(list, 10));
		((CommodityAdapter) list.getAdapter()).onItemLongClick(list, null, 0, 0);
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void buyWithQuoteInRemarkReusedCouponRowAndTotalAfterCouponToggle() {
		// Buying by hand instead of through buyScreen so the remark extra can be changed before
		// the screen starts.
		detail("1", 0, 0).buy(null);
		Intent buy = next(CommodityBuyActivity.class);
		buy.putExtra("shopRemarkString", buy.getStringExtra("shopRemarkString") + " 12\""); // an inch mark
		CommodityBuyActivity b = start(buy);
		// The default address name appears once the buy screen has loaded.
		waitUntil(() -> text(b.findViewById(R.id.addrBoard), R.id.name).equals("张三"));
		ListView coupons = b.findViewById(R.id.lv_yhq);
		View r = coupons.getAdapter().getView(1, null, coupons);
		// Row 1 carries the near-expiry mark and row 0 does not, so rebinding row 1's view for row
		// 0 must clear it.
		assertTrue(Screen.text(r).contains("(即将过期)"));
		coupons.getAdapter().getView(0, r, coupons);
		assertFalse(Screen.text(r).contains("(即将过期)"));

		find(b, "使用积分抵扣").performClick();
		b.addPercent(null);
		b.addPercent(null);
		find(b, "使用优惠券").performClick();
		// The coupon switch with no coupon chosen deducts nothing: 27 − 10% = 24.3.
		assertEquals("总计：￥24.3", text(b, R.id.total));
		// A remark containing a double quote still lets the order through.
		assertEquals("操作成功", toast(() -> payWith(() -> b.pay(null), R.id.xPay)));
	}

	@Test
	public void cartBuyWithoutAddressCountsPointsAtTheRatio() throws Exception {
		for (String id : new String[] {"1", "2"}) // the user deletes both addresses
			new java.net.URL("http://service.shop.example/customer/deladdress.ashx?id=" + id).openStream().close();
		addToCart("2");
		CartBuyActivity c = start(checkout(home(), 1));
		waitUntil(() -> text(c, R.id.pay).equals("总计：￥40.0"));
		find(c, "使用积分抵扣").performClick();
		c.addPercent(null);
		c.addPercent(null);
		// Without an address the ratio still holds: 10% of 40 is 4 yuan, 40 points.
		assertEquals("40", text(c, R.id.point));
	}

	// ---- helpers (also used by OrderTest) ----

	/** The user's points on the server (StubServer's JSONObject is the server class loader's: read as text). */
	static int points() {
		try {
			// Reads the "point" field from the text of the user's server record.
			return new org.json.JSONObject(StubServer.class.getMethod("user", String.class).invoke(null, TEL).toString()).getInt("point");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) {
		try {
			// The activity class is resolved from the intent's component and then driven through
			// create, start and resume by setup.
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next started activity of that class (earlier ones of other classes are passed over). */
	static Intent next(Class<?> c) {
		// Each intent passed over is consumed from the queue and cannot be read again.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
		throw new AssertionError("not started: " + c.getSimpleName());
	}

	static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/**
	 * False while the adapter is still null, so it can be polled before the first load.
	 */
	static boolean loaded(AdapterView<?> list, int n) {
		return list.getAdapter() != null && list.getAdapter().getCount() == n;
	}

	static void click(AdapterView<?> list, int pos) {
		// Builds a fresh row view with a null convertView and passes pos as both position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static String row(AdapterView<?> list, int pos) {
		// All texts of a fresh row view, joined by Screen.text.
		return Screen.text(list.getAdapter().getView(pos, null, list));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches the decor view, so the whole window is covered, not only the content.
		return text(a.getWindow().getDecorView(), id);
	}

	static View find(Activity a, String label) {
		return find(a.getWindow().getDecorView(), label);
	}

	static View find(View v, String label) {
		// Depth-first, parent before children: returns the first view whose whole text equals the
		// label, or null.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), label);
			if (f != null) return f;
		}
		return null;
	}

	/** Runs the action and returns the text of the toast it leads to. */
	static String toast(Runnable action) {
		// Counting before the action keeps earlier toasts from satisfying the wait.
		int n = ShadowToast.shownToastCount();
		action.run();
		waitUntil(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the action and returns the message of the dialog it leads to. */
	static String dialog(Runnable action) {
		// Compared by identity, so a new dialog with the same message still counts.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static GridView attrGrid(View attrPopup, int group) {
		ExpandableListView elv = attrPopup.findViewById(R.id.expandableListView);
		// Child 0 of a group holds its grid; each call inflates a new view, so state is read from
		// the adapter items.
		return elv.getExpandableListAdapter().getChildView(group, 0, true, null, elv).findViewById(R.id.channel_item_child_gridView);
	}

	static GridView propGrid(ListView props, int group) {
		return props.getAdapter().getView(group, null, props).findViewById(R.id.myviewgroup);
	}

	static TagModel tag(GridView grid, int pos) {
		return (TagModel) grid.getAdapter().getItem(pos);
	}

	static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.btn1) != null);
		return main;
	}

	/** Opens the cart tab and waits for its rows. */
	static ListView openCart(MainActivity main) {
		main.onTabItemClicked(main.findViewById(R.id.tabItem2));
		waitUntil(() -> {
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
			return f instanceof CartFragment && f.getView() != null && ((ListView) f.getView().findViewById(R.id.list)).getAdapter() != null;
		});
		return main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.list);
	}

	/** Ticks every row of the cart tab and checks out: the intent of CartBuyActivity. */
	static Intent checkout(MainActivity main, int rows) {
		ListView list = openCart(main);
		assertEquals(rows, list.getAdapter().getCount());
		// Clicking a cart row ticks it.
		for (int i = 0; i < rows; i++)
			click(list, i);
		assertTrue(text(main, R.id.total).startsWith("合计：￥"));
		main.findViewById(R.id.buy).performClick();
		Intent intent = next(CartBuyActivity.class);
		assertEquals(rows, intent.getStringArrayExtra("ids").length);
		return intent;
	}

	/** The detail of a commodity with the given attribute value (position) chosen in each group. */
	static CommodityDetailActivity detail(String id, int... values) {
		// One position per attribute group in order; groups past the end of values stay unchosen.
		CommodityDetailActivity d = start(new Intent(app(), CommodityDetailActivity.class).putExtra("id", id));
		ListView props = d.findViewById(R.id.lv_property);
		waitUntil(() -> props.getAdapter() != null);
		for (int g = 0; g < values.length; g++)
			click(propGrid(props, g), values[g]);
		return d;
	}

	static void shipFrom(CommodityDetailActivity d, int pos) {
		// Opens the ship-from popup, picks the place at pos and confirms.
		d.openAddress(null);
		View pop = popup().getContentView();
		click((ListView) pop.findViewById(R.id.list), pos);
		pop.findViewById(R.id.entbut).performClick();
	}

	static void addToCart(String id) {
		CommodityDetailActivity d = detail(id, 0, 0);
		assertEquals("已加入购物车。", toast(() -> d.addCart(null)));
	}

	/** Buy now from the detail: CommodityBuyActivity with the detail's extras, loaded. */
	static CommodityBuyActivity buyScreen(CommodityDetailActivity d) {
		// Buy now fires the intent that carries the detail's extras.
		d.buy(null);
		CommodityBuyActivity b = start(next(CommodityBuyActivity.class));
		waitUntil(() -> text(b.findViewById(R.id.addrBoard), R.id.name).equals("张三"));
		return b;
	}

	/** Opens the pay chooser, picks the pay way and confirms. */
	static void payWith(Runnable pay, int way) {
		// pay opens the pay chooser popup; the radio button id selects the way and GoPay confirms.
		pay.run();
		View chooser = popup().getContentView();
		((RadioButton) chooser.findViewById(way)).setChecked(true);
		chooser.findViewById(R.id.GoPay).performClick();
	}

	/** Places an offline order for the commodity (first SKU, first ship-from place) through buy now. */
	static void placeOrder(String id) {
		CommodityBuyActivity b = buyScreen(detail(id, 0, 0));
		assertEquals("操作成功", toast(() -> payWith(() -> b.pay(null), R.id.xPay)));
	}
}
