/*
 * Covers the second-hand market against a stub server that is reset before each test: the public
 * list with its filters and paging, a listing's detail with contact, images and report, posting a
 * listing with photos, the user's own listings, and refused posts. Screens follow one another
 * through follow(), which builds the activity the previous one started. Dialog choices go through
 * choose(), and list reloads are awaited by reload() watching for a new adapter instance. Where
 * the app has no screen for a result, the test reads the stub server's Store by reflection or
 * fetches uploaded images back over HTTP.
 */
package com.lanrolor.emarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrolor.popwind.PopWindPushInfoTip;
import com.lanrolor.popwind.Popviewimage;
import com.lanrolor.stub.StubServer;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The second-hand market: the public list, a listing's detail, posting a listing, and the user's own listings. */
@RunWith(AppRunner.class)
public class SecondHandTest {
	private static final String TEL = "13800000000", PWD = "123456";

	@Before
	public void setUp() {
		StubServer.reset();
	}

	/** Home "more" and a home row; the market list filtered by type, category, sort and condition; pull up for page 2. */
	@Test
	public void marketListFromHome() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home list view and its adapter only appear once the reply is in, so the wait checks
		// both.
		Screen.waitUntil(() -> main.findViewById(R.id.seconlist) != null
				&& ((ListView) main.findViewById(R.id.seconlist)).getAdapter() != null);
		ListView home = main.findViewById(R.id.seconlist);
		assertEquals(4, home.getAdapter().getCount());
		home.performItemClick(null, 0, 0);
		SecondHandInfodetailActivity detail = follow(main, SecondHandInfodetailActivity.class);
		Screen.waitUntil(() -> ((TextView) detail.findViewById(R.id.s_title)).getText().toString().equals("制冰机"));

		main.findViewById(R.id.secondpush).performClick();
		SecondHandInfoActivity market = follow(main, SecondHandInfoActivity.class);
		ListView list = market.findViewById(R.id.list);
		View pull = market.findViewById(R.id.pullView);
		// The footer's pull label is used as a marker that more pages remain. It must disappear
		// after page 2.
		String more = market.getString(R.string.pull_to_refresh_footer_pull_label);
		Screen.waitUntil(() -> list.getAdapter() != null);
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(Screen.text(pull).contains(more));
		market.onFooterRefresh(null);
		// 16 seeded listings, 14 of them published; the 2nd page holds 4 and ends the paging
		Screen.waitUntil(() -> list.getAdapter().getCount() == 14);
		assertFalse(Screen.text(pull).contains(more));

		// A 求购冰柜 row is built before filtering, to be reused below as a recycled convertView.
		View row = list.getAdapter().getView(titles(list).indexOf("求购冰柜"), null, list);
		reload(list, () -> { market.openType(null); choose(1); }); // 出售: the oldest sale moves up, the wanted ones go
		list.getAdapter().getView(0, row, list); // a sale row drawn in a recycled wanted row
		// The recycled row's icon must have been rebound to the chushou drawable, not left with
		// the wanted listing's icon.
		assertEquals(R.drawable.chushou, Shadows.shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
		assertTrue(titles(list).contains("九成新商用消毒柜") && !titles(list).contains("求购冰柜"));
		// The filters stack: sale listings, then the 消毒柜 category, then ascending price leave two
		// listings. Adding 全新 leaves one.
		reload(list, () -> { market.openshopType(null); choose(2); }); // 消毒柜
		reload(list, () -> { market.openSort(null); choose(3); }); // 金额升序
		assertEquals(List.of("红外线消毒柜", "九成新商用消毒柜"), titles(list));
		reload(list, () -> { market.commoditycolor(null); choose(1); }); // 全新
		assertEquals(List.of("红外线消毒柜"), titles(list));
		assertTrue(Screen.text(market.findViewById(R.id.textcommoditycolor)).contains("全新"));
		// Switching the type to 求购 keeps the category and condition filters, which leaves no rows
		// and shows the empty view.
		reload(list, () -> { market.openType(null); choose(2); }); // 求购: none is new
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, market.findViewById(R.id.empty).getVisibility());
	}

	/** Contact after logging in, dial, the image pager, and a report (refused locally with a bad phone). */
	@Test
	public void listingDetail() throws Exception {
		SecondHandInfodetailActivity d = Robolectric.buildActivity(SecondHandInfodetailActivity.class,
				new Intent().putExtra("id", "1")).setup().get();
		Screen.waitUntil(() -> ((TextView) d.findViewById(R.id.s_title)).getText().toString().equals("九成新商用消毒柜"));
		// The contact block and phone stay hidden until a user is logged in.
		assertEquals(View.GONE, d.findViewById(R.id.infolayout).getVisibility());
		assertFalse(Screen.text(d.getWindow().getDecorView()).contains("13711110001"));
		d.findViewById(R.id.login).performClick();
		// The login screen is started for a result. The test builds it from that intent, logs in,
		// and hands its result code back to the detail screen with no data intent.
		ShadowActivity.IntentForResult req = Shadows.shadowOf(d).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, req.intent).setup().get();
		((EditText) login.findViewById(R.id.tel)).setText(TEL);
		((EditText) login.findViewById(R.id.pwd)).setText(PWD);
		login.login(null);
		Screen.waitUntil(login::isFinishing);
		Shadows.shadowOf(d).receiveResult(req.intent, Shadows.shadowOf(login).getResultCode(), null);
		assertEquals(View.VISIBLE, d.findViewById(R.id.infolayout).getVisibility());
		String shown = Screen.text(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("电 话:13711110001") && shown.contains("联系人:王先生"));

		d.findViewById(R.id.tel).performClick();
		Intent dial = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://13711110001", dial.getDataString());

		GridView images = d.findViewById(R.id.gridView);
		assertEquals(2, images.getAdapter().getCount());
		// The grid is sized to its images: two cells of image_viewsize each.
		assertEquals(2 * d.getResources().getDimensionPixelSize(R.dimen.image_viewsize), images.getWidth());
		images.performItemClick(null, 1, 1);
		PopupWindow pager = popup();
		assertTrue(pager instanceof Popviewimage && pager.isShowing());
		assertEquals(2, ((ViewPager) pager.getContentView().findViewById(R.id.viewPager)).getAdapter().getCount());
		pager.getContentView().findViewById(R.id.imageviewclose).performClick();

		d.findViewById(R.id.toreport).performClick();
		PopupWindow report = popup();
		assertTrue(report instanceof Poptoprepot);
		View pop = report.getContentView();
		EditText tel = pop.findViewById(R.id.txttel);
		// A 7-digit phone is refused locally with a toast. Only the 11-digit number below gets
		// through to the server.
		tel.setText("1390000");
		pop.findViewById(R.id.txttype).performClick();
		choose(0);
		// The chosen type's shown text is kept, because the server must store that same text.
		String type = ((TextView) pop.findViewById(R.id.txttype)).getText().toString();
		pop.findViewById(R.id.butok).performClick();
		assertEquals("请填写正确的电话或投诉类别！", ShadowToast.getTextOfLatestToast());
		tel.setText("13900000000");
		pop.findViewById(R.id.butok).performClick();
		Screen.waitUntil(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(report.isShowing());
		List<?> reports = store("reports");
		assertEquals(1, reports.size());
		JSONObject r = new JSONObject(reports.get(0).toString());
		// The stored report holds listing id 1, the phone and the type, joined with | so that one
		// comparison checks all three.
		assertEquals("1|13900000000|" + type, r.getString("id") + "|" + r.getString("tel") + "|" + r.getString("type"));
	}

	/** Photos through the picker, the form (refused with the city left empty), upload and publish, then "my listings". */
	@Test
	public void postListing() throws Exception {
		Screen.login(TEL, PWD);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Each image is 8×8 with one pixel in its own colour, so the two files' bytes differ and
		// served copies can be told apart.
		File a = image(new File(dir, "a.jpg"), Color.RED), b = image(new File(dir, "b.png"), Color.BLUE);

		SecondhandpushinfoActivity p = Robolectric.buildActivity(SecondhandpushinfoActivity.class).setup().get();
		RadioGroup types = p.findViewById(R.id.rtypeGroup);
		// The six category radio buttons are built from a server reply, so the form is only usable
		// after this wait.
		Screen.waitUntil(() -> types.getChildCount() == 6);
		p.findViewById(R.id.openpic).performClick();
		ShadowActivity.IntentForResult req = Shadows.shadowOf(p).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), req.intent.getComponent().getClassName());
		MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, req.intent).setup().get();
		ListView files = find(picker.getWindow().getDecorView(), ListView.class, null);
		assertEquals(2, files.getAdapter().getCount());
		files.performItemClick(null, 0, 0);
		files.performItemClick(null, 1, 1);
		// The picker's finish button is found by its text 完成, then its result is fed back to the
		// form.
		find(picker.getWindow().getDecorView(), Button.class, "完成").performClick();
		assertTrue(picker.isFinishing());
		Shadows.shadowOf(p).receiveResult(req.intent, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
		GridView grid = p.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		Screen.waitUntil(() -> grid.getChildCount() == 2);
		// a cell drawn apart from the grid's layout pass, then recycled for the other photo, loads each photo
		ImageView cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.image);
		Drawable second = cell.getDrawable();
		// The cell's root is the image's parent. Rebinding that root to position 0 must replace
		// the drawable, not keep photo 1's.
		grid.getAdapter().getView(0, (View) cell.getParent(), grid);
		assertTrue(second != null && cell.getDrawable() != second);

		p.findViewById(R.id.radiotype2).performClick(); // 求购
		((RadioButton) types.getChildAt(1)).performClick(); // 消毒柜
		p.findViewById(R.id.color2).performClick(); // 九成新
		((EditText) p.findViewById(R.id.txttitle)).setText("求购消毒柜两台");
		((EditText) p.findViewById(R.id.txtprice)).setText("1000");
		((EditText) p.findViewById(R.id.txtdescription)).setText("要求功能完好");
		((EditText) p.findViewById(R.id.txtinfoname)).setText("测试");
		((EditText) p.findViewById(R.id.txttel)).setText(TEL);
		((EditText) p.findViewById(R.id.txtaddress)).setText("体育西路1号");
		// Everything is filled in except the city, so this refusal must come from the empty city
		// alone.
		p.findViewById(R.id.butok).performClick();
		assertEquals("请完善数据", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.txtcity).performClick();
		choose(0);
		String city = ((TextView) p.findViewById(R.id.txtcity)).getText().toString();
		p.findViewById(R.id.butok).performClick();
		// Success shows PopWindPushInfoTip, and the loading view must be hidden by then.
		Screen.waitUntil(() -> popup() instanceof PopWindPushInfoTip);
		assertEquals(View.GONE, p.findViewById(R.id.loading).getVisibility());

		popup().getContentView().findViewById(R.id.butedirect).performClick();
		SecondPushStatusListActivity mine = follow(p, SecondPushStatusListActivity.class);
		ListView list = mine.findViewById(R.id.list);
		Screen.waitUntil(() -> list.getAdapter() != null);
		String row = Screen.text(list.getAdapter().getView(0, null, list));
		assertTrue(row, row.contains("求购消毒柜两台") && row.contains("已发布") && row.contains("消毒柜") && row.contains("九成新")
				&& row.contains(city));
		JSONObject item = (JSONObject) list.getAdapter().getItem(0);
		// The 求购 choice must arrive as infoType 1.
		assertEquals(1, item.getInt("infoType"));
		assertFalse(StubServer.sentInClear("secondhandinfo/pushinfo.ashx") || StubServer.sentInClear("secondhandinfo/getusersecondlist.ashx"));
		// the images the listing names are the uploaded files, served back by both image hosts
		List<String> served = List.of(Arrays.toString(get("http://app-host.example/" + oldpic(item, 0))),
				Arrays.toString(get("http://service.shop.example/" + oldpic(item, 1))));
		assertTrue(served.containsAll(List.of(Arrays.toString(Files.readAllBytes(a.toPath())), Arrays.toString(Files.readAllBytes(b.toPath())))));
	}

	/** Mine tab cell 5: the statuses; closing a published listing reloads the list and takes it off the market. */
	@Test
	public void myListings() throws Exception {
		Screen.login(TEL, PWD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screen.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) != null);
		// The mine tab is tabItem3, and its cell5 opens the user's listings.
		main.onTabItemClicked(main.findViewById(R.id.tabItem3));
		Screen.waitUntil(() -> main.findViewById(R.id.cell5) != null);
		main.findViewById(R.id.cell5).performClick();
		SecondPushStatusListActivity mine = follow(main, SecondPushStatusListActivity.class);
		ListView list = mine.findViewById(R.id.list);
		Screen.waitUntil(() -> list.getAdapter() != null);
		// Each row is its title plus its visible t4 and t5 texts. Only the published rows show the
		// close text.
		assertEquals(List.of("旧餐桌已关闭 已关闭", "二手洗碗机待审核 待审核", "求购消毒餐具流水线 已发布 关闭", "商用蒸饭柜 已发布 关闭",
				"全新不锈钢餐桌 已发布 关闭"), rows(list));

		View row = list.getAdapter().getView(2, null, list);
		// Closing a published listing must reload the list, with that row now shown as closed.
		reload(list, () -> row.findViewById(R.id.t5).performClick());
		assertEquals("求购消毒餐具流水线 已关闭", rows(list).get(2));

		SecondHandInfoActivity market = Robolectric.buildActivity(SecondHandInfoActivity.class).setup().get();
		ListView pub = market.findViewById(R.id.list);
		Screen.waitUntil(() -> pub.getAdapter() != null);
		// A fresh market list must no longer offer the closed listing.
		assertFalse(titles(pub).contains("求购消毒餐具流水线"));
	}

	/** Publishing without a logged-in user is refused: the app's message, the form usable again, nothing stored. */
	@Test
	public void postRefusedWithoutLogin() throws Exception {
		// The listing count is taken first, so that the test can prove nothing was stored.
		int before = store("listings").size();
		SecondhandpushinfoActivity p = Robolectric.buildActivity(SecondhandpushinfoActivity.class).setup().get();
		// With no user logged in, the form starts LoginActivity at once. The test ignores that and
		// fills in the form anyway.
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// Every field is filled and a city is chosen, so that the missing login is the only reason
		// left for the refusal.
		for (int id : new int[] { R.id.txttitle, R.id.txtprice, R.id.txtdescription, R.id.txtinfoname, R.id.txttel, R.id.txtaddress })
			((EditText) p.findViewById(id)).setText("1");
		p.findViewById(R.id.txtcity).performClick();
		choose(0);
		p.findViewById(R.id.butok).performClick();
		Screen.waitUntil(() -> "信息保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, p.findViewById(R.id.loading).getVisibility());
		assertEquals(before, store("listings").size());
	}

	/** A picked photo gone before publishing: the upload fails, the form is usable again and says so. */
	@Test
	public void uploadFailed() throws Exception {
		Screen.login(TEL, PWD);
		SecondhandpushinfoActivity p = Robolectric.buildActivity(SecondhandpushinfoActivity.class).setup().get();
		p.findViewById(R.id.openpic).performClick();
		// The picker is bypassed: a result naming a file that does not exist is delivered straight
		// to the form.
		Shadows.shadowOf(p).receiveResult(Shadows.shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(List.of("/gone.jpg"))));
		for (int id : new int[] { R.id.txttitle, R.id.txtprice, R.id.txtdescription, R.id.txtinfoname, R.id.txttel, R.id.txtaddress })
			((EditText) p.findViewById(id)).setText("1");
		p.findViewById(R.id.txtcity).performClick();
		choose(0);
		p.findViewById(R.id.butok).performClick();
		Screen.waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, p.findViewById(R.id.loading).getVisibility());
	}

	// ---- helpers ----

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T follow(Activity from, Class<T> c) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails if the started activity is not the expected one, before building it from that same
		// intent.
		assertEquals(c.getName(), next.getComponent().getClassName());
		return (T) Robolectric.buildActivity((Class<Activity>) c, next).setup().get();
	}

	private static PopupWindow popup() {
		// The most recent popup window recorded by the application's shadow.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps an item of the dialog just opened. */
	private static void choose(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the item at this index in the most recent AlertDialog.
		Shadows.shadowOf(dialog).clickOnItem(which);
	}

	/** Runs the action and waits until the list has a new adapter (the app sets one per reply). */
	private static void reload(AdapterView<?> list, Runnable action) {
		// Reloads are detected by adapter identity, so a reply with the same row count still ends
		// the wait.
		Adapter old = list.getAdapter();
		action.run();
		Screen.waitUntil(() -> list.getAdapter() != old);
	}

	private static List<String> titles(ListView list) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(((JSONObject) list.getAdapter().getItem(i)).getString("infoTitle"));
		return l;
	}

	/** Title and the shown status texts (t4 badge, t5 close) of each row of "my listings". */
	private static List<String> rows(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			StringBuilder s = new StringBuilder(((TextView) v.findViewById(R.id.s_title)).getText());
			for (int id : new int[] { R.id.t4, R.id.t5 })
				if (v.findViewById(id).getVisibility() == View.VISIBLE) s.append(' ').append(((TextView) v.findViewById(id)).getText());
			l.add(s.toString());
		}
		return l;
	}

	private static String oldpic(JSONObject item, int i) throws Exception {
		return item.getJSONArray("imagelist").getJSONObject(i).getString("oldpic");
	}

	private static <T extends View> T find(View v, Class<T> c, String text) {
		// Searches depth first in child order and returns the first match. When text is given, c
		// must be a TextView type for the cast to hold.
		if (c.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c, text);
			if (t != null) return t;
		}
		return null;
	}

	private static File image(File f, Color c) throws Exception {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, c.getRGB());
		// The image format is chosen from the file extension: png for .png, jpg for anything else.
		ImageIO.write(img, f.getName().endsWith(".png") ? "png" : "jpg", f);
		return f;
	}

	private static byte[] get(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A list of the stub server's state (the server has no screen for reports). */
	private static List<?> store(String field) throws Exception {
		// The Store class is loaded by name. Its static get() returns the instance whose private
		// list field is read, with both members made accessible first.
		Class<?> c = Class.forName("com.lanrolor.stub.Store");
		java.lang.reflect.Method get = c.getDeclaredMethod("get");
		get.setAccessible(true);
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		return (List<?>) f.get(get.invoke(null));
	}
}
