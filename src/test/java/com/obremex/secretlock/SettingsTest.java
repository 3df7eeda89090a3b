/*
 * Exercises the vault's settings under Robolectric. Each test opens MainActivity, clicks its
 * settings row and builds SettingActivity from the captured intent, then clicks rows and checks
 * preferences, toasts, dialogs and the next started intent. setUp sets isFirstTime and
 * showHinttNew to false and stores passcode "1234" under mpass before any activity is built.
 * follow checks the target class before building the next activity from the captured intent, so
 * its extras carry over. click drains the main looper after each click so that posted work has run
 * before assertions.
 */
package com.obremex.secretlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obremex.secretlock.calculator.applock.AppLockHelper;
import com.obremex.secretlock.calculator.applock.ApplockSettingActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ChangePasscodeActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MainActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ResetActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.SetEmailActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.SettingActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.StartSetPasswordActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.UninstallProtectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The vault's settings, each job started from the vault's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Context app;
	/**
	 * Default shared preferences read and written by the settings screens; the tests assert
	 * against them directly.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// "1234" is the existing passcode that the change-passcode tests enter as the old one.
		prefs.edit().putBoolean("isFirstTime", false).putBoolean("showHinttNew", false)
				.putString("mpass", "1234").commit();
	}

	private SettingActivity openSettings() {
		MainActivity vault = Robolectric.buildActivity(MainActivity.class).setup().get();
		vault.findViewById(R.id.rlSetting).performClick();
		return follow(vault, SettingActivity.class);
	}

	/**
	 * Pops the next started intent, fails unless it targets the given class, and builds that
	 * activity with the same intent so extras such as fromReset reach it. If nothing was started,
	 * next is null and the test fails on getComponent.
	 */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text without idling; the following click does the idle.
	 */
	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private ChangePasscodeActivity openChangePasscode() {
		SettingActivity settings = openSettings();
		click(settings, R.id.rl_changePassword);
		return follow(settings, ChangePasscodeActivity.class);
	}

	/**
	 * After the passcode changes to 5678 and is saved, pressing the char5 to char8 keys on a fresh
	 * calculator starts MainActivity, so the calculator now accepts the new passcode.
	 */
	@Test
	public void changedPasscodeOpensTheVaultFromTheCalculator() {
		ChangePasscodeActivity change = openChangePasscode();
		type(change, R.id.old_pwd, "1234");
		type(change, R.id.new_pwd, "5678");
		type(change, R.id.repeat_pwd, "5678");
		click(change, R.id.rlSave);
		assertEquals("5678", prefs.getString("mpass", null));
		assertTrue(change.isFinishing());

		Calculator_Activity calculator = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
		for (int id : new int[] {R.id.char5, R.id.char6, R.id.char7, R.id.char8}) {
			click(calculator, id);
		}
		assertEquals(MainActivity.class.getName(),
				shadowOf(calculator).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each save checks the fields in order: old, new, repeat, then match, then whether the old
	 * passcode is right, each with its own toast. The last step sets repeat back to 5678 so that
	 * only the wrong old passcode remains; mpass stays 1234 and the screen stays open.
	 */
	@Test
	public void passcodeChangeRefusesEmptyFieldsMismatchAndWrongOldPasscode() {
		ChangePasscodeActivity change = openChangePasscode();
		click(change, R.id.rlSave);
		assertEquals("Please Enter Old Password", ShadowToast.getTextOfLatestToast());
		type(change, R.id.old_pwd, "1234");
		click(change, R.id.rlSave);
		assertEquals("Please Enter New Password", ShadowToast.getTextOfLatestToast());
		type(change, R.id.new_pwd, "5678");
		click(change, R.id.rlSave);
		assertEquals("Please reEnter Password", ShadowToast.getTextOfLatestToast());
		type(change, R.id.repeat_pwd, "5679");
		click(change, R.id.rlSave);
		assertEquals("Repeat password did not matched.", ShadowToast.getTextOfLatestToast());
		type(change, R.id.old_pwd, "1111");
		type(change, R.id.repeat_pwd, "5678");
		click(change, R.id.rlSave);
		assertEquals("Please Enter valid old Password.", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs.getString("mpass", null));
		assertFalse(change.isFinishing());
	}

	@Test
	public void fingerprintRowSwitchesTheToggleOnAndOff() {
		// Both a secure keyguard and an enrolled fingerprint are faked, so the row is allowed to
		// switch isFinger on and then off.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		fingerprints.setHasEnrolledFingerprints(true);
		SettingActivity settings = openSettings();
		click(settings, R.id.rlFingerMode);
		assertTrue(prefs.getBoolean("isFinger", false));
		click(settings, R.id.rlFingerMode);
		assertFalse(prefs.getBoolean("isFinger", true));
	}

	/**
	 * The shadow reports no enrolled fingerprints here. The row shows a toast, disables finger_btn
	 * and never writes isFinger.
	 */
	@Test
	public void fingerprintIsRefusedWithoutAnEnrolledFinger() {
		SettingActivity settings = openSettings();
		click(settings, R.id.rlFingerMode);
		assertEquals("Please set atLeast one fingerprint on your phone", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.findViewById(R.id.finger_btn).isEnabled());
		assertFalse(prefs.contains("isFinger"));
	}

	/**
	 * The recovery row starts SetEmailActivity for a result with request code 87 and fromReset
	 * set. Saving stores regEmail and returns RESULT_OK, and handing that result back makes
	 * settings show the address in textView5.
	 */
	@Test
	public void recoveryEmailIsSavedAndShown() {
		SettingActivity settings = openSettings();
		click(settings, R.id.rl_recovery);
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(87, request.requestCode);
		assertTrue(request.intent.getBooleanExtra("fromReset", false));
		SetEmailActivity email = Robolectric.buildActivity(SetEmailActivity.class, request.intent).setup().get();
		type(email, R.id.etEmail, "me@example.com");
		click(email, R.id.btnSaveEmail);
		assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
		assertEquals("me@example.com", prefs.getString("regEmail", null));
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("me@example.com", text(settings, R.id.textView5));
	}

	@Test
	public void securityQuestionIsSavedAndAskedByReset() {
		SettingActivity settings = openSettings();
		click(settings, R.id.edit_btn);
		type(settings, R.id.et_que, "First pet?");
		type(settings, R.id.et_ans, "Rex");
		click(settings, R.id.save_btn);
		assertEquals("First pet?", prefs.getString("seq_question", null));
		assertEquals("Rex", prefs.getString("seq_answer", null));
		assertEquals("First pet?", text(settings, R.id.tvQue));
		assertEquals("Rex", text(settings, R.id.tvAns));

		// Built without an intent extra, ResetActivity shows the saved question and the right
		// answer leads to StartSetPasswordActivity, whereas in the pattern tests an isFromReset
		// intent led to SetAppPwdActivity.
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		assertEquals("First pet?", text(reset, R.id.tv_question));
		type(reset, R.id.et_answer, "Rex");
		click(reset, R.id.btn_check);
		assertEquals(StartSetPasswordActivity.class.getName(),
				shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicking each row twice switches its preference on and then off again; night mode also shows
	 * viewNightMode while on.
	 */
	@Test
	public void toggleRowsSwitchOnAndOffAgain() {
		SettingActivity settings = openSettings();
		click(settings, R.id.rlEqual);
		click(settings, R.id.rlshake);
		click(settings, R.id.rlNightMode);
		assertTrue(prefs.getBoolean("needEqual", false));
		assertTrue(prefs.getBoolean("shake", false));
		assertTrue(prefs.getBoolean("isNightMode", false));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.viewNightMode).getVisibility());
		click(settings, R.id.rlEqual);
		click(settings, R.id.rlshake);
		click(settings, R.id.rlNightMode);
		assertFalse(prefs.getBoolean("needEqual", true));
		assertFalse(prefs.getBoolean("shake", true));
		assertFalse(prefs.getBoolean("isNightMode", true));
	}

	/**
	 * Opens the face-down action picker, clicks the item at the given index and returns the latest
	 * alert dialog. For the website choice that is the follow-up URL dialog rather than the
	 * picker. The tests use index 0 for closing the app, 1 for the app list and 2 for a website.
	 */
	private AlertDialog chooseFaceDownAction(SettingActivity settings, int choice) {
		click(settings, R.id.rlFaceDownAction);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void faceDownClosesTheAppWhenTurnedOver() {
		// The accelerometer is added before settings opens so the face-down listener can find it
		// when it registers.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SettingActivity settings = openSettings();
		click(settings, R.id.rlFaceDown);
		assertTrue(prefs.getBoolean("faceDown", false));
		chooseFaceDownAction(settings, 0);
		assertEquals("CLS_APP", prefs.getString("CloseAppIns", null));
		assertEquals("Close app", text(settings, R.id.tvFDAction));
		// A z reading near minus gravity is the device lying screen-down; with the close action
		// chosen, this starts the home screen.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0f, 0f, -9.5f}).build());
		Intent home = shadowOf(settings).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void faceDownListensOnlyWhileSwitchedOnAndShown() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity vault = Robolectric.buildActivity(MainActivity.class).setup().get();
		vault.findViewById(R.id.rlSetting).performClick();
		// The controller is kept so the test can drive pause, stop, restart and resume later.
		ActivityController<SettingActivity> controller =
				Robolectric.buildActivity(SettingActivity.class, shadowOf(vault).getNextStartedActivity()).setup();
		SettingActivity settings = controller.get();
		SensorEvent turnedOver = SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0f, 0f, -9.5f}).build();
		// Switching on and straight off again must leave no listener, so the event starts nothing.
		click(settings, R.id.rlFaceDown);
		click(settings, R.id.rlFaceDown);
		shadowOf(sensors).sendSensorEventToListeners(turnedOver);
		assertNull(shadowOf(settings).getNextStartedActivity());
		click(settings, R.id.rlFaceDown);
		// Switched on again but stopped, the screen must ignore the event; after restart and
		// resume it reacts again.
		controller.pause().stop();
		shadowOf(sensors).sendSensorEventToListeners(turnedOver);
		assertNull(shadowOf(settings).getNextStartedActivity());
		controller.restart().resume();
		shadowOf(sensors).sendSensorEventToListeners(turnedOver);
		assertTrue(shadowOf(settings).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/**
	 * Item 0 of the app list is this app itself, so its package name is stored. selectedPos stores
	 * 1, the index of the app-list option, and the row text is built from app_name.
	 */
	@Test
	public void faceDownActionOpensAnAppPickedFromTheList() {
		SettingActivity settings = openSettings();
		chooseFaceDownAction(settings, 1);
		ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
		shadowOf(apps).populateItems();
		shadowOf(apps).performItemClick(0);
		assertEquals(app.getPackageName(), prefs.getString("Package_Name", null));
		assertEquals(1, prefs.getInt("selectedPos", -1));
		assertEquals("Open app: " + prefs.getString("app_name", null), text(settings, R.id.tvFDAction));
	}

	@Test
	public void faceDownWebsiteMustBeAUrl() {
		SettingActivity settings = openSettings();
		AlertDialog website = chooseFaceDownAction(settings, 2);
		EditText url = (EditText) shadowOf(website).getView();
		url.setText("not a url");
		website.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
		assertTrue(website.isShowing());
		url.setText("example.com");
		website.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(website.isShowing());
		assertEquals("http://example.com", prefs.getString("URL_Name", null));
		assertEquals("Open website: http://example.com", text(settings, R.id.tvFDAction));
	}

	/**
	 * Clicking lv44 in the interval picker stores 8 seconds, shows "8 sec" and dismisses the
	 * picker.
	 */
	@Test
	public void slideshowIntervalIsPickedAndShown() {
		SettingActivity settings = openSettings();
		click(settings, R.id.rl_interval);
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.lv44).performClick();
		assertEquals(8, prefs.getInt("interval", 0));
		assertEquals("8 sec", text(settings, R.id.tvIntervalTime));
		assertFalse(picker.isShowing());
	}

	/**
	 * Switching protection on adds the package installer's package to the locked packages, and
	 * switching it off removes it again; a fresh AppLockHelper reads the current set each time.
	 */
	@Test
	public void uninstallProtectionLocksThePackageInstaller() {
		SettingActivity settings = openSettings();
		click(settings, R.id.rl_uninstall_protection);
		UninstallProtectionActivity protection = follow(settings, UninstallProtectionActivity.class);
		String installer = "com.google.android.packageinstaller";
		click(protection, R.id.rlUninstallProtection);
		assertTrue(prefs.getBoolean("uninstallProtection", false));
		assertTrue(new AppLockHelper(app).getLockedPackages().contains(installer));
		click(protection, R.id.rlUninstallProtection);
		assertFalse(prefs.getBoolean("uninstallProtection", true));
		assertFalse(new AppLockHelper(app).getLockedPackages().contains(installer));
	}

	/**
	 * Rate opens the store listing for this package, privacy opens the policy page, share sends
	 * text ending with the package name, and the app lock settings button starts
	 * ApplockSettingActivity.
	 */
	@Test
	public void rateShareAndPrivacyRowsSendTheirIntents() {
		SettingActivity settings = openSettings();
		click(settings, R.id.rl_rateApp);
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
		click(settings, R.id.rl_privacyPolicy);
		Intent privacy = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://privacy.example/privacy", privacy.getDataString());
		click(settings, R.id.rl_shareApp);
		Intent share = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getPackageName()));
		click(settings, R.id.btnApplocksettings);
		assertEquals(ApplockSettingActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
