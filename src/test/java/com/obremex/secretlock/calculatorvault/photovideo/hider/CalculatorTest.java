/*
 * Robolectric tests that drive Calculator_Activity by clicking its buttons, read its display and
 * follow the activities it starts: the vault, the app locker, reset and the passcode-setup
 * screens. setUp stores a passcode of "1234" and marks the first run as done, and each test that
 * needs other settings ("needEqual", "shake", "isFinger", the security answer) writes them before
 * it builds the activity. Results from activities started for a result are never delivered on
 * their own, so tests pass them back with receiveResult. The fingerprint tests configure the
 * system-service shadows between buildActivity and setup, before the activity is created, and one
 * of them puts a fake "AndroidKeyStore" provider in front of the others for its duration.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.ListApplicationActivity;
import com.obremex.secretlock.calculator.applock.SetAppPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
	/**
	 * The application's default preferences; tests also read back what the screens stored here,
	 * such as mpass and CalcColor.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so the values are in place before any activity is built.
		prefs.edit().putBoolean("isFirstTime", false).putString("mpass", "1234").commit();
	}

	/**
	 * setup() runs the activity through create, start and resume, so its buttons can be clicked as
	 * soon as this returns.
	 */
	static Calculator_Activity launch() {
		return Robolectric.buildActivity(Calculator_Activity.class).setup().get();
	}

	/** Presses the calculator's buttons: digits, . + - x / = D(el) C(lear). */
	static void type(Activity a, String keys) {
		for (char c : keys.toCharArray()) {
			int id;
			switch (c) {
				case '.': id = R.id.point_btn; break;
				case '+': id = R.id.plus_btn; break;
				case '-': id = R.id.minus_btn; break;
				case 'x': id = R.id.multiply_btn; break;
				case '/': id = R.id.divide_btn; break;
				case '=': id = R.id.equal_btn; break;
				case 'D': id = R.id.del_btn; break;
				case 'C': id = R.id.reset_btn; break;
				// For a digit, c - '0' picks its button, e.g. '7' gives index 7 and R.id.char7;
				// any other unlisted character gives an index outside 0..9 and throws
				// ArrayIndexOutOfBoundsException.
				default: id = new int[] { R.id.char0, R.id.char1, R.id.char2, R.id.char3, R.id.char4,
						R.id.char5, R.id.char6, R.id.char7, R.id.char8, R.id.char9 }[c - '0'];
			}
			// performClick runs the button's listener at once, so each key is fully handled before
			// the next one is pressed.
			a.findViewById(id).performClick();
		}
	}

	static String display(Activity a) {
		return ((EditText) a.findViewById(R.id.ans_edittext)).getText().toString();
	}

	/** The next started activity that names a class (permission requests don't). */
	static Intent next(Activity a) {
		Intent i;
		// The loop has an empty body on purpose: it discards intents without a component and stops
		// at the first one that names a class, or at null when none are left. Each call consumes
		// what it reads, so a second call never sees the same intent again.
		while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) {
		}
		return i;
	}

	static void assertOpened(Activity a, Class<?> screen) {
		Intent i = next(a);
		// If nothing was started, next returns null and this throws NullPointerException instead
		// of failing the comparison.
		assertEquals(screen.getName(), i.getComponent().getClassName());
	}

	@Test
	public void calculates() {
		Calculator_Activity a = launch();
		type(a, "1.5+2=");
		// A whole result is shown without a fraction, as "5" and "15", and a new number typed
		// after "=" starts a fresh calculation instead of extending the shown result.
		assertEquals("3.5", display(a));
		type(a, "9-4=");
		assertEquals("5", display(a));
		type(a, "3x5=");
		assertEquals("15", display(a));
		type(a, "C");
		assertEquals("0", display(a));
	}

	@Test
	public void operatorsChainLeftToRight() {
		Calculator_Activity a = launch();
		type(a, "2+3x4=");
		// The operators apply in the order they are typed: 2+3 gives 5, and then 5x4 gives 20, not
		// the 14 that precedence would give.
		assertEquals("20", display(a));
	}

	@Test
	public void dividesRepeatedly() {
		Calculator_Activity a = launch();
		type(a, "8/2/2=");
		// 8/2 gives 4, and the second /2 works on that result and gives 2.
		assertEquals("2", display(a));
	}

	@Test
	public void deleteOnEmptyInputClears() {
		Calculator_Activity a = launch();
		type(a, "5+12D");
		// D removes only the last digit of the second operand, so "12" becomes "1".
		assertEquals("1", display(a));
		type(a, "DD");
		// The first D removes the "1"; the second, on empty input, clears the display to "0".
		assertEquals("0", display(a));
		type(a, "3+4=");
		// 7 shows that clearing also dropped the pending "5+": had it been kept, the sum would
		// include the 5.
		assertEquals("7", display(a));
	}

	@Test
	public void firstRunSetsPasscode() {
		// With no stored keys, including isFirstTime, the calculator asks for a passcode on its
		// first launch.
		prefs.edit().clear().commit();
		Calculator_Activity a = launch();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(StartSetPasswordActivity.class.getName(), request.intent.getComponent().getClassName());

		StartSetPasswordActivity set = Robolectric.buildActivity(StartSetPasswordActivity.class, request.intent)
				.setup().get();
		((EditText) set.findViewById(R.id.et_pass)).setText("4321");
		((EditText) set.findViewById(R.id.et_repeat)).setText("4321");
		set.findViewById(R.id.btn_save).performClick();
		assertTrue(set.isFinishing());
		assertEquals("4321", prefs.getString("mpass", null));
		// The calculator only reacts to the saved passcode once the setup screen's result code and
		// data reach it here.
		shadowOf(a).receiveResult(request.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

		assertTrue(!prefs.getBoolean("isFirstTime", true));
		// Before the reset "4321" would open the app locker, being "1234" reversed; now that it is
		// the passcode itself, it opens the vault.
		type(a, "4321");
		assertOpened(a, MainActivity.class);
	}

	@Test
	public void cancellingFirstRunClosesApp() {
		prefs.edit().clear().commit();
		Calculator_Activity a = launch();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		StartSetPasswordActivity set = Robolectric.buildActivity(StartSetPasswordActivity.class, request.intent)
				.setup().get();
		// Going back without saving is what sends the calculator the result it treats as a cancel.
		set.onBackPressed();
		shadowOf(a).receiveResult(request.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("You have to set password to start Application", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void passcodeOpensVault() {
		Calculator_Activity a = launch();
		// With needEqual unset, the four digits alone open the vault; no "=" is pressed.
		type(a, "1234");
		assertOpened(a, MainActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void passcodeNeedsEqualWhenSet() {
		prefs.edit().putBoolean("needEqual", true).commit();
		Calculator_Activity a = launch();
		type(a, "1234");
		// With needEqual set, the digits alone start nothing, and only the "=" that follows opens
		// the vault.
		assertNull(next(a));
		type(a, "=");
		assertOpened(a, MainActivity.class);
	}

	@Test
	public void reversedPasscodeOpensAppLocker() {
		Calculator_Activity a = launch();
		// Typing the stored passcode backwards opens the app locker instead of the vault.
		type(a, "4321");
		assertOpened(a, ListApplicationActivity.class);
	}

	@Test
	public void resetCodeSetsNewPasscode() {
		prefs.edit().putString("seq_question", "Pet?").putString("seq_answer", "Rex").commit();
		Calculator_Activity a = launch();
		// The reset screen opens only after "=", once the whole code has been typed.
		type(a, "00112233=");
		Intent i = next(a);
		assertEquals(ResetActivity.class.getName(), i.getComponent().getClassName());

		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, i).setup().get();
		((EditText) reset.findViewById(R.id.et_answer)).setText("Rex");
		reset.findViewById(R.id.btn_check).performClick();
		ShadowActivity.IntentForResult request = shadowOf(reset).getNextStartedActivityForResult();
		assertEquals(StartSetPasswordActivity.class.getName(), request.intent.getComponent().getClassName());

		StartSetPasswordActivity set = Robolectric.buildActivity(StartSetPasswordActivity.class, request.intent)
				.setup().get();
		((EditText) set.findViewById(R.id.et_pass)).setText("5678");
		((EditText) set.findViewById(R.id.et_repeat)).setText("5678");
		set.findViewById(R.id.btn_save).performClick();
		// ResetActivity stores the new passcode and goes back to the calculator only once this
		// result arrives.
		shadowOf(reset).receiveResult(request.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("5678", prefs.getString("mpass", null));
		assertOpened(reset, Calculator_Activity.class);
		assertTrue(reset.isFinishing());
	}

	@Test
	public void wrongResetAnswerIsRefused() {
		prefs.edit().putString("seq_answer", "Rex").commit();
		// Built with no intent extras, so the screen takes its default path.
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		((EditText) reset.findViewById(R.id.et_answer)).setText("Max");
		reset.findViewById(R.id.btn_check).performClick();
		assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
		assertNull(next(reset));
	}

	@Test
	public void resetFromLockSetsAppLockPin() {
		prefs.edit().putString("seq_answer", "Rex").commit();
		// isFromReset sends a correct answer on to the app-lock PIN screen instead of the passcode
		// setup.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ResetActivity.class).putExtra("isFromReset", true);
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, i).setup().get();
		((EditText) reset.findViewById(R.id.et_answer)).setText("Rex");
		reset.findViewById(R.id.btn_check).performClick();
		ShadowActivity.IntentForResult request = shadowOf(reset).getNextStartedActivityForResult();
		assertEquals(SetAppPwdActivity.class.getName(), request.intent.getComponent().getClassName());

		SetAppPwdActivity pin = Robolectric.buildActivity(SetAppPwdActivity.class, request.intent).setup().get();
		// The same four keys are pressed in two rounds (k = 0 and 1); after them the PIN "2468" is
		// stored under "password" and mpass keeps "1234", so this path changes only the app-lock
		// PIN.
		for (int k = 0; k < 2; k++)
			for (int id : new int[] { R.id.r22, R.id.r44, R.id.r66, R.id.r88 })
				pin.findViewById(id).performClick();
		assertEquals("2468", prefs.getString("password", null));
		assertEquals("1234", prefs.getString("mpass", null));
	}

	@Test
	public void colourButtonColoursDisplay() {
		Calculator_Activity a = launch();
		a.findViewById(R.id.rlColor).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
		// Runs the work waiting on the main looper so the grid has its cell views before they are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(grid.getChildCount() > 1);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View circle = ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
			// Cell i shows palette colour i as the fill of the circle in the cell's first child
			// view.
			assertEquals(a.colorPalette[i], ((GradientDrawable) circle.getBackground()).getColor().getDefaultColor());
		}
		// Picks the fourth colour (position 3, id 3) as if the user tapped its cell.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		// Runs any main-looper work posted for up to three seconds after the tap before the
		// results are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		int colour = a.colorPalette[3];
		assertEquals(colour, prefs.getInt("CalcColor", 0));
		assertEquals(colour, ((ColorDrawable) a.findViewById(R.id.rlAnswer).getBackground()).getColor());
		// A newly launched calculator shows the colour too, so the choice is read back from
		// CalcColor and not only held by the first activity.
		assertEquals(colour, ((ColorDrawable) launch().findViewById(R.id.rlAnswer).getBackground()).getColor());
	}

	/** Eight swings on every axis, the given number of milliseconds apart (timestamps are in ns). */
	static void swing(ShadowSensorManager sensors, Sensor accelerometer, long startMs, long stepMs) {
		for (int k = 0; k < 8; k++) {
			// The values swing between +5 and -5 on x, y and z at once, so every event changes
			// direction on every axis.
			float g = k % 2 == 0 ? 5f : -5f;
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { g, g, g }).setTimestamp((startMs + stepMs * k) * 1000000L).build());
		}
	}

	@Test
	public void passcodeThenShakeOpensVaultButATremorDoesNot() {
		prefs.edit().putBoolean("shake", true).commit();
		Calculator_Activity a = launch();
		ShadowSensorManager sensors = shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The shadow sensor manager has no accelerometer until one is added.
		sensors.addSensor(accelerometer);
		type(a, "1234");
		// With shake on, the right passcode opens nothing by itself.
		assertNull(next(a));

		// Eight swings 20 ms apart (20 to 160 ms) still open nothing, while the same swings 250 ms
		// apart do.
		swing(sensors, accelerometer, 20, 20);
		assertNull(next(a));
		swing(sensors, accelerometer, 1000, 250);
		assertOpened(a, MainActivity.class);
	}

	@Test
	public void retypedPasscodeKeepsOneShakeListenerUntilTheCalculatorCloses() {
		prefs.edit().putBoolean("shake", true).commit();
		ActivityController<Calculator_Activity> controller = Robolectric.buildActivity(Calculator_Activity.class).setup();
		ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// "1234D4" matches the passcode twice, once before and once after the delete; there is
		// still only one listener afterwards.
		type(controller.get(), "1234D4");
		assertEquals(1, sensors.getListeners().size());
		controller.pause().stop().destroy();
		// Destroying the calculator removes its shake listener.
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void fingerprintWithoutAnEnrolledFingerAsksForOneAndThePasscodeStillOpens() {
		prefs.edit().putBoolean("isFinger", true).commit();
		ActivityController<Calculator_Activity> controller = Robolectric.buildActivity(Calculator_Activity.class);
		// The shadows are set before setup(), since setup is what creates the activity.
		ShadowFingerprintManager finger = Shadow.extract(controller.get().getSystemService(Context.FINGERPRINT_SERVICE));
		finger.setIsHardwareDetected(true);
		shadowOf((KeyguardManager) controller.get().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		Calculator_Activity a = controller.setup().get();
		// Hardware is present and the keyguard is secure, but no fingerprint is enrolled, so the
		// user is told to register one.
		assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
		type(a, "1234");
		assertOpened(a, MainActivity.class);
	}

	@Test
	public void fingerprintOpensVault() {
		prefs.edit().putBoolean("isFinger", true).commit();
		Provider keystore = new Provider("AndroidKeyStore", 1.0, "test key store") {
			{
				// Maps the KeyStore and AES KeyGenerator services to the fake classes below, by
				// class name.
				put("KeyStore.AndroidKeyStore", FakeKeyStore.class.getName());
				put("KeyGenerator.AES", FakeKeyGenerator.class.getName());
			}
		};
		// Position 1 puts the provider ahead of every other, so lookups of these services find the
		// fakes first.
		Security.insertProviderAt(keystore, 1);
		try {
			ActivityController<Calculator_Activity> controller = Robolectric.buildActivity(Calculator_Activity.class);
			FingerprintManager fm = (FingerprintManager) controller.get().getSystemService(Context.FINGERPRINT_SERVICE);
			ShadowFingerprintManager finger = Shadow.extract(fm);
			finger.setIsHardwareDetected(true);
			finger.setDefaultFingerprints(1);
			shadowOf((KeyguardManager) controller.get().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
			Calculator_Activity a = controller.setup().get();

			// A failed attempt starts nothing; only the successful one opens the vault.
			finger.authenticationFails();
			assertNull(next(a));
			finger.authenticationSucceeds();
			assertOpened(a, MainActivity.class);
		} finally {
			// Runs even when an assertion fails, so the fake provider does not stay registered for
			// later tests.
			Security.removeProvider("AndroidKeyStore");
		}
	}

	/** Stands in for the device's AndroidKeyStore: keeps the generated keys by alias. */
	public static class FakeKeyStore extends KeyStoreSpi {
		/**
		 * Static, so keys put here by FakeKeyGenerator are found by any FakeKeyStore instance; the
		 * map is never cleared.
		 */
		static final Map<String, Key> keys = new HashMap<>();

		public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
		public Certificate[] engineGetCertificateChain(String alias) { return null; }
		public Certificate engineGetCertificate(String alias) { return null; }
		public Date engineGetCreationDate(String alias) { return null; }
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
		/**
		 * Keys given as raw bytes are dropped, and so are certificate entries on the next line.
		 */
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
		public void engineSetCertificateEntry(String alias, Certificate cert) { }
		public void engineDeleteEntry(String alias) { keys.remove(alias); }
		public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
		public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
		public int engineSize() { return keys.size(); }
		public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
		public boolean engineIsCertificateEntry(String alias) { return false; }
		public String engineGetCertificateAlias(Certificate cert) { return null; }
		public void engineStore(OutputStream stream, char[] password) { }
		/**
		 * Ignores its arguments, so loading the store succeeds for any stream or password, null
		 * included.
		 */
		public void engineLoad(InputStream stream, char[] password) { }
	}

	public static class FakeKeyGenerator extends KeyGeneratorSpi {
		String alias;

		protected void engineInit(SecureRandom random) { }
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			// Remembers the alias named in the spec; any spec other than KeyGenParameterSpec fails
			// with ClassCastException.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}
		protected void engineInit(int keysize, SecureRandom random) { }
		protected SecretKey engineGenerateKey() {
			SecretKey key = new SecretKeySpec(new byte[16], "AES");
			// Stores the new key under the alias from engineInit; without that call the alias is
			// null, which HashMap allows as a key.
			FakeKeyStore.keys.put(alias, key);
			return key;
		}
	}
}
