/*
 * StubServer is reset before each test; two tests change it, either stopping it or raising its
 * version code, and restore it in finally so later tests see the defaults. MainActivity is reached
 * through WelcomeActivity's started intent or is built directly, and tabs are switched by clicking
 * tab items and reading back the content fragment. Asynchronous results such as adapters, dialogs,
 * started intents, server records and ending threads are awaited with Screen.waitUntil.
 */
package com.lanrolor.emarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolor.customcontrol.PullToRefreshView;
import com.lanrolor.stub.StubServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Home, messages, help and "more" tabs, and an ad's reserve form, against the stub server. */
@RunWith(AppRunner.class)
public class HomeTest {
	@Before
	public void reset() {
		StubServer.reset();
	}

	/** Follows WelcomeActivity to MainActivity and waits for the home tab's data. */
	private static MainActivity home() {
		// The intent WelcomeActivity started is reused, so MainActivity gets whatever extras it
		// set; the grid's adapter marks the home data as loaded.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Screen.waitUntil(() -> Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(welcome).getNextStartedActivity())
				.setup().get();
		Screen.waitUntil(() -> main.findViewById(R.id.gridView) != null
				&& ((GridView) main.findViewById(R.id.gridView)).getAdapter() != null);
		return main;
	}

	private static Fragment tab(MainActivity main, int id) {
		main.onTabItemClicked(main.findViewById(id));
		// The always-true wait lets the tab switch settle before the content fragment is read.
		Screen.waitUntil(() -> true);
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent, so successive follows from main see each
		// newly started screen in turn.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void homeShowsServerDataAndHeadlineOpensAd() {
		MainActivity main = home();
		assertTrue(tab(main, R.id.tabItem1) instanceof HomeFragment);
		// One dot per banner page: three in the top banner and two each in the point and sell
		// banners.
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.dots)).getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.pointbannerdots)).getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.sellbannerdots)).getChildCount());
		GridView hot = (GridView) main.findViewById(R.id.gridView);
		assertEquals(6, hot.getAdapter().getCount());
		assertTrue(hot.getChildAt(5).getBottom() <= hot.getHeight()); // the grid shows every hot good
		// Rows are read from freshly built views; the text starts with the good's name followed by
		// its attribute line.
		assertTrue(Screen.text(hot.getAdapter().getView(0, null, hot)).startsWith("洁美POF热收缩膜\n属性:规格:中号颜色:透明\n"));
		ListView second = (ListView) main.findViewById(R.id.seconlist);
		assertEquals(4, second.getAdapter().getCount());
		assertTrue(Screen.text(second.getAdapter().getView(0, null, second)).startsWith("制冰机\n¥1800.0\n"));
		TextView marquee = (TextView) main.findViewById(R.id.txtmarque);
		assertEquals("餐消易购全新上线，注册即送积分！", marquee.getText().toString());
		// Clicking the headline opens the ad screen with the headline's id and web address as
		// extras.
		marquee.performClick();
		ADDetailActivity ad = follow(main, ADDetailActivity.class);
		assertEquals("4", ad.getIntent().getStringExtra("id"));
		assertEquals("http://www.shop.example/news/1.html", ad.getIntent().getStringExtra("web_url"));
	}

	@Test
	public void messagesPageOnFooterPull() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		ListView list = (ListView) info.findViewById(R.id.list);
		Screen.waitUntil(() -> list.getAdapter() != null);
		// The first page holds 10 messages, with the load-more footer visible.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(Screen.text(list.getAdapter().getView(0, null, list)).startsWith("端午节放假通知\n2015/06/21\n"));
		PullToRefreshView pull = (PullToRefreshView) info.findViewById(R.id.pullView);
		View footer = pull.getChildAt(pull.getChildCount() - 1);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The footer pull appends 3 rows after the existing ones, then hides the footer; a header
		// pull reloads the first page back to 10.
		info.onFooterRefresh(pull);
		Screen.waitUntil(() -> list.getAdapter().getCount() != 10);
		assertEquals(13, list.getAdapter().getCount());
		assertTrue(Screen.text(list.getAdapter().getView(0, null, list)).startsWith("端午节放假通知\n"));
		assertEquals(View.GONE, footer.getVisibility());
		info.onHeaderRefresh(pull);
		Screen.waitUntil(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void moreTabChecksUpdateAndOpensItsScreens() {
		MainActivity main = home();
		Fragment more = tab(main, R.id.tabItem5);
		assertTrue(more instanceof MoreFragment);
		// cell1 checks for updates; with the server's default version code 1 the reply is that no
		// update is needed.
		more.getView().findViewById(R.id.cell1).performClick();
		Screen.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("版本已是最新，无需更新。",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Cells 2 to 4 each open one screen, verified by taking the started intents in order.
		more.getView().findViewById(R.id.cell2).performClick();
		follow(main, AboutActivity.class);
		more.getView().findViewById(R.id.cell3).performClick();
		follow(main, ShareActivity.class);
		more.getView().findViewById(R.id.cell4).performClick();
		follow(main, StatementActivity.class);
	}

	@Test
	public void helpTabShows() {
		MainActivity main = home();
		// The baseline is counted while home is shown, so threads from elsewhere that happen to
		// match don't affect the drop checked below.
		long banners = bannerThreads();
		Fragment help = tab(main, R.id.tabItem4);
		assertTrue(help instanceof HelpFragment);
		assertTrue(Screen.text(help.getView()).contains("如何购买商品？"));
		Screen.waitUntil(() -> bannerThreads() <= banners - 3); // the home page's three banner loops end with its view
	}

	/** The scheme of the next activity the screen started (after the click's message runs). */
	private static String startedScheme(Activity a) {
		Screen.waitUntil(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
		// Only the scheme is checked, pinning an https address without fixing the exact link.
		return Shadows.shadowOf(a).getNextStartedActivity().getData().getScheme();
	}

	/** Live threads running a HomeFragment banner loop. */
	private static long bannerThreads() {
		// A thread matches when any frame of its stack belongs to a nested or anonymous
		// HomeFragment class, which the '$' after the outer name marks.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(HomeFragment.class.getName() + "$"))).count();
	}

	@Test
	public void homeTabWithoutVersionReplyAndPackageBroadcastSetsBadge() {
		// With the server stopped the version check gets no reply, yet the home tab must still
		// appear; finally restarts the server even if the wait fails.
		StubServer.stop();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Screen.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
		} finally {
			StubServer.start();
		}
		Application app = RuntimeEnvironment.getApplication();
		// A package-added broadcast for another package must lead the app to send a badge-count
		// broadcast, which the shadow application records.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		Screen.waitUntil(() -> Shadows.shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())));
	}

	@Test
	public void adReserveIsStored() throws Exception {
		// Extras as an ad screen receives them; with view_type 2 its webpay button opens the
		// reserve form.
		ADDetailActivity ad = Robolectric.buildActivity(ADDetailActivity.class, new Intent().putExtra("view_type", "2")
				.putExtra("web_url", "http://www.shop.example/ad/3.html").putExtra("id", "3")).setup().get();
		ad.findViewById(R.id.webpay).performClick();
		ReserveActivity reserve = follow(ad, ReserveActivity.class);
		((EditText) reserve.findViewById(R.id.name)).setText("王五");
		// A submit with the phone missing must store nothing, leaving the server's list an empty
		// JSON array.
		reserve.submit(null);
		Screen.waitUntil(() -> true);
		assertEquals("[]", StubServer.reservations());
		((EditText) reserve.findViewById(R.id.tel)).setText("13700000000");
		// With the phone filled in, the server stores exactly one reservation carrying the ad id,
		// name and phone.
		reserve.submit(null);
		Screen.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("提交成功。", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JSONArray stored = new JSONArray(StubServer.reservations());
		assertEquals(1, stored.length());
		assertEquals("3", stored.optJSONObject(0).optString("id"));
		assertEquals("王五", stored.optJSONObject(0).optString("name"));
		assertEquals("13700000000", stored.optJSONObject(0).optString("tel"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screen.waitUntil(reserve::isFinishing);
	}

	@Test
	public void newVersionOfferedThenHomeTab() {
		// A higher version code makes the server offer an update; finally restores 1 so later
		// tests get the no-update reply.
		StubServer.versionCode = 2;
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			Screen.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本：1.1，您要更新吗？", Shadows.shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 更新
			// The update button opens an https address; the positive button then dismisses the
			// offer and the home tab loads.
			assertEquals("https", startedScheme(main));
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Screen.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
			tab(main, R.id.tabItem5).getView().findViewById(R.id.cell1).performClick();
			// A manual check from the more tab must raise a new offer, told apart from the first
			// by identity, whose update button again opens https.
			Screen.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals("https", startedScheme(main));
		} finally {
			StubServer.versionCode = 1;
		}
	}
}
