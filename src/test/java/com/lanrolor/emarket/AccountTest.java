/*
 * Drives the account screens end to end under Robolectric against StubServer, which is reset
 * before each test. Tests call click handlers directly, follow each started intent by building the
 * activity it names, and poll Screen.waitUntil until asynchronous replies reach views, toasts,
 * dialogs or server records. Most tests assert both the screen and what the server stored;
 * logged-in ones begin with Screen.login for the preloaded TEL account.
 */
package com.lanrolor.emarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolor.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, recover the password, the Mine tab, profile changes and addresses, against the stub server. */
@RunWith(AppRunner.class)
public class AccountTest {
	/**
	 * Phone of the account the server holds before any test runs; its password 123456, company
	 * name, 2000 points, two addresses and male sex are what the tests expect.
	 */
	private static final String TEL = "13800000000";

	@Before
	public void reset() {
		// Without the reset, a registered phone, a recovered or changed password, a renamed
		// profile or an added address would carry into later tests and break their expectations.
		StubServer.reset();
	}

	/** The server's user record (called by reflection: its org.json is not the sandbox's). */
	private static JSONObject user(String tel) throws Exception {
		// The record is printed to a string and reparsed into this class loader's JSONObject, so
		// each call returns a fresh snapshot rather than live server state.
		return new JSONObject(String.valueOf(StubServer.class.getMethod("user", String.class).invoke(null, tel)));
	}

	/** Asks for a captcha and waits until the app holds it (the field it checks input against); the server's SMS text. */
	private static String captcha(RegisterActivity reg, String tel) throws Exception {
		// captchaString is private; reading it reflectively lets the test wait until the app has
		// stored the server's reply before typing a code.
		java.lang.reflect.Field held = RegisterActivity.class.getDeclaredField("captchaString");
		held.setAccessible(true);
		type(reg, R.id.tel, tel);
		reg.getCaptcha(reg.findViewById(R.id.captchaButton));
		Screen.waitUntil(() -> {
			try {
				return ((String) held.get(reg)).length() > 0;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// Returns the code the server issued, not the app's field, so the register step checks the
		// app's comparison against the real value.
		return StubServer.captcha(tel);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String dialogMessage() {
		// The message must also be non-empty, so a dialog without text yet does not end the wait.
		Screen.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void waitToast(String text) {
		Screen.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Hands the result the started activity set back to the activity that started it for a result. */
	private static void returnResult(Activity from, Activity started) {
		ShadowActivity s = Shadows.shadowOf(started);
		Shadows.shadowOf(from).receiveResult(started.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	private static LoginActivity loginScreen(String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.tel, TEL);
		type(login, R.id.pwd, pwd);
		return login;
	}

	private static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The grid's presence marks the home tab as built before switching; tabItem3 is then
		// clicked, and a filled points view shows the user data arrived.
		Screen.waitUntil(() -> main.findViewById(R.id.gridView) != null);
		main.onTabItemClicked(main.findViewById(R.id.tabItem3));
		Screen.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MineFragment
				&& ((TextView) main.findViewById(R.id.point)).getText().length() > 0);
		return main;
	}

	@Test
	public void registerWithCaptchaThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Handlers are invoked with null views; follow then checks which screen each one opened.
		login.register(null);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		type(reg, R.id.captcha, captcha(reg, "13911112222"));
		type(reg, R.id.pwd, "abc123");
		type(reg, R.id.name, "新餐具公司");
		// changeSex opens a list dialog; its first item sets the female label, which the server
		// then stores as sex 0.
		reg.changeSex(null);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("女", ((TextView) reg.findViewById(R.id.sex)).getText().toString());
		reg.register(null);
		assertEquals("注册成功。", dialogMessage());
		assertEquals("新餐具公司", user("13911112222").getString("name"));
		assertEquals(0, user("13911112222").getInt("sex"));

		type(login, R.id.tel, "13911112222");
		// A wrong password comes first: the refusal toast must show and the app must stay logged
		// out.
		type(login, R.id.pwd, "wrong");
		login.login(null);
		waitToast("手机或密码错误。");
		assertFalse(EmarketApplication.isLogin());
		type(login, R.id.pwd, "abc123");
		login.login(null);
		// A successful login finishes the login screen, and the app's stored user id must equal
		// the id the server assigned.
		Screen.waitUntil(login::isFinishing);
		assertEquals(user("13911112222").getString("id"), EmarketApplication.getUserID());
		assertTrue(EmarketApplication.isLogin());
		assertFalse(StubServer.sentInClear("customer/register.ashx") || StubServer.sentInClear("customer/login.ashx"));
	}

	@Test
	public void recoverPasswordThenLogInWithTheNewOne() throws Exception {
		LoginActivity login = loginScreen("123456");
		// Recovery replaces the password on the server, so the login screen still holding 123456
		// must now be refused.
		login.recoverPwd(null);
		RecoverPasswordActivity recover = follow(login, RecoverPasswordActivity.class);
		type(recover, R.id.tel, TEL);
		recover.submit(null);
		assertTrue(dialogMessage().startsWith("我们已将您的新密码发送到您的手机"));
		login.login(null);
		waitToast("手机或密码错误。");
		// The new password is taken from the server record and must then log in.
		Screen.login(TEL, user(TEL).getString("pwd"));
		assertTrue(EmarketApplication.isLogin());
	}

	@Test
	public void mineTabShowsNameAndPoints() {
		Screen.login(TEL, "123456");
		MainActivity main = mineTab();
		assertEquals("餐消测试公司", ((TextView) main.findViewById(R.id.name)).getText().toString());
		assertEquals("当前积分 2000", ((TextView) main.findViewById(R.id.point)).getText().toString());
	}

	@Test
	public void changeProfileUploadAvatarAndLogOut() throws Exception {
		Screen.login(TEL, "123456");
		MainActivity main = mineTab();
		// The header opens settings, which fills its profile asynchronously; a non-empty name
		// marks the load as done.
		main.findViewById(R.id.header).performClick();
		SettingActivity setting = follow(main, SettingActivity.class);
		TextView name = (TextView) setting.findViewById(R.id.name);
		Screen.waitUntil(() -> name.getText().length() > 0);
		assertEquals("男", ((TextView) setting.findViewById(R.id.sex)).getText().toString());

		setting.modifyName(null);
		ModifyNameActivity modifyName = follow(setting, ModifyNameActivity.class);
		assertEquals("餐消测试公司", ((EditText) modifyName.findViewById(R.id.name)).getText().toString());
		type(modifyName, R.id.name, "改名公司");
		modifyName.save(null);
		Screen.waitUntil(modifyName::isFinishing);
		assertEquals("改名公司", user(TEL).getString("name"));

		setting.modifySex(null);
		ModifySexActivity modifySex = follow(setting, ModifySexActivity.class);
		modifySex.findViewById(R.id.checkFemale).performClick();
		modifySex.save(null);
		Screen.waitUntil(modifySex::isFinishing);
		assertEquals(0, user(TEL).getInt("sex"));

		setting.modifyPassword(null);
		ModifyPasswordActivity modifyPwd = follow(setting, ModifyPasswordActivity.class);
		// A wrong old password first: the server refuses, and the retry with 123456 must succeed
		// and store 888888.
		type(modifyPwd, R.id.oldPassword, "654321");
		type(modifyPwd, R.id.newPassword, "888888");
		type(modifyPwd, R.id.confirmPassword, "888888");
		modifyPwd.submit(null);
		waitToast("旧密码错误。");
		type(modifyPwd, R.id.oldPassword, "123456");
		modifyPwd.submit(null);
		assertEquals("密码修改成功。", dialogMessage());
		assertEquals("888888", user(TEL).getString("pwd"));
		assertFalse(StubServer.sentInClear("customer/modifypassword.ashx"));

		// Avatar flow: item 1 of the source dialog starts an image pick; returning an image uri
		// starts a crop request, whose returned bitmap the app then uploads.
		setting.modifyImg(null);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Shadows.shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(setting).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Shadows.shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// The upload is asynchronous, so the server record is polled until img names a file under
		// upload/.
		Screen.waitUntil(() -> {
			try {
				return user(TEL).getString("img").startsWith("upload/");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});

		// Logout finishes settings with a result; handing that result to main must clear the
		// login, finish main and start a fresh MainActivity.
		setting.logout(null);
		assertTrue(setting.isFinishing());
		returnResult(main, setting);
		assertFalse(EmarketApplication.isLogin());
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addEditDefaultDeleteAndPickAddress() throws Exception {
		Screen.login(TEL, "123456");
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView list = (ListView) address.findViewById(R.id.list);
		Screen.waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		address.add(null);
		// Submitting the editor finishes it; the new address then appears last, at position 2.
		AddressEditActivity edit = follow(address, AddressEditActivity.class);
		type(edit, R.id.name, "王五");
		type(edit, R.id.tel, "13700000000");
		type(edit, R.id.code, "210000");
		type(edit, R.id.addr, "江苏省南京市鼓楼区中山路3号");
		edit.submit(null);
		Screen.waitUntil(edit::isFinishing);
		// Each reload installs a new adapter, so comparing identity with the previous one detects
		// the refresh; the same pattern follows each later change.
		ListAdapter before = list.getAdapter();
		returnResult(address, edit);
		Screen.waitUntil(() -> list.getAdapter() != before);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("王五", ((JSONObject) list.getAdapter().getItem(2)).getString("name"));

		// A row click opens the editor for that address, prefilled; only the street line changes,
		// and the postal code must survive the edit.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		AddressEditActivity modify = follow(address, AddressEditActivity.class);
		assertEquals("王五", ((EditText) modify.findViewById(R.id.name)).getText().toString());
		type(modify, R.id.addr, "江苏省南京市鼓楼区中山路5号");
		modify.submit(null);
		Screen.waitUntil(modify::isFinishing);
		ListAdapter afterAdd = list.getAdapter();
		returnResult(address, modify);
		Screen.waitUntil(() -> list.getAdapter() != afterAdd);
		assertEquals("江苏省南京市鼓楼区中山路5号", ((JSONObject) list.getAdapter().getItem(2)).getString("addr"));
		assertEquals("210000", ((JSONObject) list.getAdapter().getItem(2)).getString("code"));
		assertFalse(StubServer.sentInClear("customer/addaddress.ashx") || StubServer.sentInClear("customer/modifyaddress.ashx"));

		ListAdapter afterEdit = list.getAdapter();
		// The default tag inside a freshly built row view is clicked; afterwards the new address
		// is default and the first one is cleared.
		list.getAdapter().getView(2, null, list).findViewById(R.id.defaultTag).performClick();
		Screen.waitUntil(() -> list.getAdapter() != afterEdit);
		assertEquals("1", ((JSONObject) list.getAdapter().getItem(2)).getString("default"));
		assertEquals("0", ((JSONObject) list.getAdapter().getItem(0)).getString("default"));

		ListAdapter afterDefault = list.getAdapter();
		// A long press on row 0 asks for confirmation; once confirmed, that address is deleted and
		// the newer one moves up to position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.waitUntil(() -> list.getAdapter() != afterDefault);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("王五", ((JSONObject) list.getAdapter().getItem(1)).getString("name"));

		// mode 1 opens the same screen as a picker with its own adapter; a row click finishes it
		// with RESULT_OK and the address as JSON in the object extra, server id included.
		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, new Intent().putExtra("mode", 1)).setup().get();
		ListView pickList = (ListView) picker.findViewById(R.id.list);
		Screen.waitUntil(() -> pickList.getAdapter() != null);
		assertTrue(pickList.getAdapter() instanceof AddressPickerAdapter);
		pickList.performItemClick(pickList.getAdapter().getView(1, null, pickList), 1, 1);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
		JSONObject picked = new JSONObject(Shadows.shadowOf(picker).getResultIntent().getStringExtra("object"));
		assertEquals("王五", picked.getString("name"));
		assertEquals("江苏省南京市鼓楼区中山路5号", picked.getString("addr"));
		assertFalse(picked.getString("id").isEmpty());
	}

	@Test
	public void refusalsShowTheAppsMessages() throws Exception {
		// Refusals are provoked in turn on one register screen: no captcha yet, a wrong code, a
		// phone changed after requesting one, then a phone the server already has.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.tel, TEL);
		reg.register(null);
		// Checks made before any request toast at once and are asserted immediately; refusals from
		// the server, as at the end of the first two blocks, need waitToast.
		assertEquals("请获取验证码。", ShadowToast.getTextOfLatestToast());
		String code = captcha(reg, TEL);
		type(reg, R.id.captcha, "0");
		reg.register(null);
		assertEquals("验证码有误。", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.tel, "13911112222");
		reg.register(null);
		assertEquals("手机号已改变，请重新获取验证码。", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.tel, TEL);
		// Everything is now valid for the app, so the refusal comes from the server, which already
		// holds TEL.
		type(reg, R.id.captcha, code);
		type(reg, R.id.pwd, "abc123");
		type(reg, R.id.name, "重复公司");
		reg.register(null);
		waitToast("手机已存在。");

		RecoverPasswordActivity recover = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
		type(recover, R.id.tel, "13999999999");
		recover.submit(null);
		waitToast("手机号不存在。");

		Screen.login(TEL, "123456");
		ModifyPasswordActivity pwd = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		type(pwd, R.id.oldPassword, "123456");
		type(pwd, R.id.newPassword, "123456");
		type(pwd, R.id.confirmPassword, "123456");
		pwd.submit(null);
		assertEquals("旧密码和新密码相同。", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.newPassword, "888888");
		pwd.submit(null);
		assertEquals("两次新密码不一致。", ShadowToast.getTextOfLatestToast());

		ModifyNameActivity name = Robolectric.buildActivity(ModifyNameActivity.class).setup().get();
		// Built without any intent, the name field is empty, and saving must be refused with a
		// prompt.
		name.save(null);
		assertEquals("请输入公司名称。", ShadowToast.getTextOfLatestToast());
	}
}
