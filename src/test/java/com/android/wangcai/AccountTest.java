/*
 * Drives account screens through Robolectric against a stub backend from StubServerRule. Each test
 * starts from launch() or a directly built activity, moves between screens with open() and
 * click(), and waits with StubServerRule.waitFor wherever a request to the backend runs
 * asynchronously. Results are checked in three places: toasts, the backend's stored passwords and
 * SMS, and PreferenceStore.
 */
package com.android.wangcai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.wangcai.activity.ChangePwdActivity;
import com.android.wangcai.activity.LoginActivity;
import com.android.wangcai.activity.MainActivity;
import com.android.wangcai.activity.PrivacyProtectionActivity;
import com.android.wangcai.activity.RetrievePwdActivity;
import com.android.wangcai.activity.UserRegisterActivity;
import com.android.wangcai.activity.WelcomeActivity;
import com.android.wangcai.util.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 12: register, privacy lock, login, retrieve and change the password, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The one account number all four tests register, log in, retrieve and change.
	 */
	private static final String PHONE = "13800138000";

	@Rule
	public StubServerRule server = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Resets the inbox and the app's singleton DAOs and preferences, so stored passwords and
		// login flags from an earlier test cannot leak in.
		SmsInbox.install();
		// Marking the scan done lets launch() land on the main or login screen instead of the
		// first-run scan.
		PreferenceStore.setScanDone(app, true);
	}

	/** Starts the app and returns the screen the welcome screen goes on to. */
	private Activity launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Moves the main looper's clock forward three seconds, enough for the welcome screen's
		// delayed start of the next screen to fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return open(welcome);
	}

	/** Builds the activity that {@code from} started last. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Activity from) {
		// Takes the intent off the shadow's queue, so each call returns the next activity started
		// and fails with a NullPointerException if none was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// Passing the intent along gives the new activity the same extras the real start would
			// carry.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the work the click posted, such as SwitchButton's deferred toggle, before the test
		// looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void returnResult(Activity from, Activity to) {
		// Delivers from's result code and data to to.onActivityResult as if from had been started
		// for a result.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	@Test
	public void registerFromMenuRefusesWrongInputThenLockAsksForLoginAtStart() throws Exception {
		// No login flag is set, so the welcome screen leads to MainActivity.
		MainActivity main = (MainActivity) launch();
		click(main, R.id.user_layout);
		UserRegisterActivity register = open(main);

		// A five-digit number fails the phone check locally, with no backend call, so the toast is
		// there right after the click.
		type(register, R.id.pwd_protection_registe_phone_et, "12345");
		click(register, R.id.pwd_protection_registe_get_vercode_btn);
		assertEquals(app.getString(R.string.please_input_valid_phone), ShadowToast.getTextOfLatestToast());

		type(register, R.id.pwd_protection_registe_phone_et, PHONE);
		click(register, R.id.pwd_protection_registe_get_vercode_btn);
		// The code is sent asynchronously, so the test polls until the backend has recorded one,
		// then checks that the SMS carries it.
		StubServerRule.waitFor(() -> server.backend().getLastCode(PHONE) != null);
		String code = server.backend().getLastCode(PHONE);
		assertTrue(server.backend().getSms(PHONE).get(0).contains(code));

		type(register, R.id.pwd_protection_registe_pwd_et, "secret1");
		// Picks a code certain to differ from the real one: "111111" if the backend happened to
		// issue "000000", otherwise "000000".
		type(register, R.id.pwd_protection_registe_vercode_et, "000000".equals(code) ? "111111" : "000000");
		click(register, R.id.pwd_protection_registe_confirm_btn);
		StubServerRule.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code leaves the register screen open, so the same screen can retry.
		assertFalse(register.isFinishing());

		type(register, R.id.pwd_protection_registe_vercode_et, code);
		click(register, R.id.pwd_protection_registe_confirm_btn);
		StubServerRule.waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("secret1", server.backend().getPassword(PHONE));
		assertTrue(PreferenceStore.hasEnterPwd(app));
		// The stored entry reads back as the plain password, so the round trip through the
		// encrypted store is checked too.
		assertEquals("secret1", PreferenceStore.getEncryptedString(app, PHONE));

		// the lock: the privacy row, then its switch
		click(main, R.id.private_protect_layout);
		PrivacyProtectionActivity privacy = open(main);
		click(privacy, R.id.private_protection_switchbutton);
		// The switch toggles only through its posted task, which click() ran by idling the looper.
		assertTrue(PreferenceStore.isLogin(app));

		Activity next = launch();
		assertTrue(next instanceof LoginActivity);
		// With the lock on, a fresh start must go to the login screen in its launch mode rather
		// than to MainActivity.
		assertEquals(LoginActivity.TYPE_LAUNCH, next.getIntent().getIntExtra(LoginActivity.EXTRA_TYPE, 0));
	}

	@Test
	public void loginRefusesWrongPasswordAndEntersWithTheRightOne() throws Exception {
		// The account exists only on the backend; the device holds no password for it yet.
		server.backend().addUser(PHONE, "secret1");
		PreferenceStore.setLogin(app, true);
		LoginActivity login = (LoginActivity) launch();

		// no password on this device yet: the server checks it
		type(login, R.id.login_layout_phone_et, PHONE);
		type(login, R.id.login_layout_pwd_et, "wrong12");
		click(login, R.id.login_layout_login_btn);
		StubServerRule.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, R.id.login_layout_pwd_et, "secret1");
		click(login, R.id.login_layout_login_btn);
		StubServerRule.waitFor(login::isFinishing);
		// A successful login finishes the screen and starts MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// the stored password now unlocks without the server
		server.makeUnreachable();
		login = (LoginActivity) launch();
		type(login, R.id.login_layout_pwd_et, "wrong12");
		click(login, R.id.login_layout_login_btn);
		// The local check shows the resource string, unlike the backend's own error text in the
		// first attempt.
		assertEquals(app.getString(R.string.phone_or_pwd_error), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_layout_pwd_et, "secret1");
		click(login, R.id.login_layout_login_btn);
		assertTrue(login.isFinishing());
	}

	@Test
	public void retrievedPasswordIsSentToThePhoneAndLoginShowsTheHint() throws Exception {
		server.backend().addUser(PHONE, "secret1");
		PreferenceStore.setLogin(app, true);
		LoginActivity login = (LoginActivity) launch();
		View hint = login.findViewById(R.id.login_layout_retrieve_pwd_hint_layout);
		// The retrieve hint stays hidden until a retrieve screen returns a result.
		assertEquals(View.INVISIBLE, hint.getVisibility());

		click(login, R.id.login_layout_retrieve_pwd_tv);
		RetrievePwdActivity retrieve = open(login);
		type(retrieve, R.id.retrieve_pwd_layout_phone_et, PHONE);
		click(retrieve, R.id.retrieve_pwd_layout_btn);
		StubServerRule.waitFor(retrieve::isFinishing);
		// The backend sends the existing password to the phone by SMS.
		assertTrue(server.backend().getSms(PHONE).get(0).contains("secret1"));

		// Replays the retrieve screen's result into the login screen, which then shows the hint
		// and fills in the number.
		returnResult(retrieve, login);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(PHONE, ((TextView) login.findViewById(R.id.login_layout_phone_et)).getText().toString());
	}

	@Test
	public void changedPasswordReachesTheServerAndTheStoredAccount() throws Exception {
		server.backend().addUser(PHONE, "secret1");
		// These three calls set up the device state a previous login would have left: the saved
		// account, the encrypted password and the lock.
		PreferenceStore.saveAccount(app, PHONE, "secret1");
		PreferenceStore.putEncryptedString(app, PHONE, "secret1");
		PreferenceStore.setLogin(app, true);
		// Built directly, skipping launch(), since only the change-password path is under test.
		PrivacyProtectionActivity privacy = Robolectric.buildActivity(PrivacyProtectionActivity.class).setup().get();
		click(privacy, R.id.privacy_protection_layout_change_pwd_tv);
		ChangePwdActivity change = open(privacy);

		type(change, R.id.change_pwd_layout_old_pwd_et, "secret1");
		type(change, R.id.change_pwd_layout_new_pwd_et, "secret2");
		type(change, R.id.change_pwd_layout_confirm_pwd_et, "secret3");
		click(change, R.id.change_pwd_layout_btn);
		// The mismatch of new and confirmed password is caught before any backend call, so the
		// toast is checked right after the click.
		assertEquals(app.getString(R.string.twice_input_password_is_different), ShadowToast.getTextOfLatestToast());

		type(change, R.id.change_pwd_layout_confirm_pwd_et, "secret2");
		click(change, R.id.change_pwd_layout_btn);
		StubServerRule.waitFor(change::isFinishing);
		assertEquals("secret2", server.backend().getPassword(PHONE));
		assertEquals("secret2", PreferenceStore.getEncryptedString(app, PHONE));
		// A successful change updates the backend, the encrypted store and the entry password
		// together.
		assertEquals("secret2", PreferenceStore.getEnterPwd(app));
	}
}
