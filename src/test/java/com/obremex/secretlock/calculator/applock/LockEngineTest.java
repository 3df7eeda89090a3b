/*
 * Robolectric tests that drive the app lock from the trigger to the unlock. A usage event, an
 * accessibility window change, a package install or a Bluetooth broadcast makes a service start a
 * lock screen intent. The test then builds that screen and unlocks it by typing a PIN, swiping, or
 * faking a fingerprint. setUp stores the PIN "1234", installs a package labelled "Bank", marks it
 * locked and resets the services' static lists. The helpers share the mutable eventTime, so each
 * foreground event is stamped one second after the previous one. Each event or broadcast is
 * followed by idling the main looper, so the work the services post runs before the asserts.
 */
package com.obremex.secretlock.calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.security.keystore.KeyGenParameterSpec;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.adapter.IntruderRecord;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ResetActivity;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The locking engine: the lock service, the accessibility service, the PIN screen, the radio lock, intruder selfies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LockEngineTest {
    /**
     * The one package that is locked in every test; setUp installs it with the label "Bank", which
     * the lock screens show as their title.
     */
    private static final String BANK = "com.example.bank";
    private Application app;
    /**
     * The app's default preferences: each test writes feature flags such as isPattern, isFrozen,
     * instaLock, isFakeCover, isFinger or btLock here before the step that reads them.
     */
    private SharedPreferences prefs;
    /** Event times a second apart, in the past: the usage query ends (exclusively) at now. */
    private long eventTime = System.currentTimeMillis() - 60000;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("password", "1234").commit();
        PackageInfo info = new PackageInfo();
        info.packageName = BANK;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BANK;
        info.applicationInfo.nonLocalizedLabel = "Bank";
        shadowOf(app.getPackageManager()).installPackage(info);
        // A state of 1 puts the package in the set that getLockedPackages returns; the install
        // test shows that setLocked(pkg, 0) keeps it out.
        new AppLockHelper(app).setLocked(BANK, 1);
        // the services' lists are static
        MyAppLockService.lockedPackages = null;
        MyAppLockService.currentPackage = null;
        WindowChangeDetectingService.lockedPackages = new ArrayList<String>();
        // Makes AsyncTasks run synchronously on the calling thread, so background work such as
        // reloading lists or saving a selfie has finished before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due, so delayed
     * posts fire within the test.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Adds a MOVE_TO_FOREGROUND usage event one second after the previous one, then idles one
     * second so the service's next poll can see it. The first call stamps now minus 59000 ms and
     * the second now minus 58000 ms, so all timestamps stay before the query's end.
     */
    private void moveToForeground(String pkg) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(pkg).setTimeStamp(eventTime += 1000)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        idle(1000);
    }

    /**
     * Pops the oldest recorded activity start and returns null when none is left; the assertNull
     * checks rely on this to prove that only one lock screen was opened.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks each key view in order. The tests show that four digits make one attempt: 1,2,3,4
     * unlocks and 1,1,1,1 is rejected.
     */
    private static void type(AppLockActivity lock, int... keys) {
        for (int key : keys) {
            lock.findViewById(key).performClick();
        }
    }

    /**
     * Runs the activity through create, start and resume with the given intent and returns the
     * live instance.
     */
    private AppLockActivity lockScreen(Intent intent) {
        return Robolectric.buildActivity(AppLockActivity.class, intent).setup().get();
    }

    /**
     * Recreates the state the lock service leaves after locking the bank. The singleton is copied
     * into an ArrayList because unlocking removes BANK from this static list, and
     * Collections.singletonList cannot be changed.
     */
    private AppLockActivity lockScreenOverBank() {
        MyAppLockService.currentPackage = BANK;
        MyAppLockService.lockedPackages = new ArrayList<String>(Collections.singletonList(BANK));
        return lockScreen(new Intent(app, AppLockActivity.class));
    }

    /**
     * Reads the lock background from imageView5; the cast expects a BitmapDrawable, and the theme
     * test expects its bitmap to be null until lock_bg.jpg exists.
     */
    private static Bitmap background(AppLockActivity lock) {
        return ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.imageView5)).getDrawable()).getBitmap();
    }

    /**
     * Sends a start command with flags 0 and start id 1, then idles so the service's first posted
     * work runs.
     */
    private MyAppLockService startLockService() {
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1).get();
        idle(100);
        return service;
    }

    @Test
    public void serviceLocksTheForegroundAppUntilTheRightPinAndAgainAfterLeavingIt() {
        startLockService();
        assertEquals(HelperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        moveToForeground(BANK);
        Intent lock = nextActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(BANK, MyAppLockService.currentPackage);

        AppLockActivity screen = lockScreen(lock);
        assertEquals("Bank", ((TextView) screen.findViewById(R.id.lock_textView1)).getText().toString());
        type(screen, R.id.r1, R.id.r2, R.id.r3, R.id.r4);
        assertTrue(screen.isFinishing());
        assertFalse(MyAppLockService.lockedPackages.contains(BANK));

        // "immediately": another app on top locks the bank again
        moveToForeground("com.example.other");
        assertNull(nextActivity());
        moveToForeground(BANK);
        assertEquals(AppLockActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void withPatternTheServiceOpensThePatternCompareAndRemoveappLetsThrough() {
        prefs.edit().putBoolean("isPattern", true).commit();
        startLockService();
        moveToForeground(BANK);
        Intent lock = nextActivity();
        assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals(BANK, lock.getStringExtra("packName"));

        // what the pattern screen sends on the right pattern
        app.sendBroadcast(new Intent(app.getPackageName() + ".removeapp").putExtra("packName", BANK));
        idle(100);
        assertFalse(MyAppLockService.lockedPackages.contains(BANK));
    }

    @Test
    public void frozenLockOpensNothingAndRefreshReloadsTheList() {
        prefs.edit().putBoolean("isFrozen", true).commit();
        startLockService();
        moveToForeground(BANK);
        assertNull(nextActivity());

        new AppLockHelper(app).setLocked("com.example.chat", 1);
        app.sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
        idle(100);
        assertTrue(MyAppLockService.lockedPackages.contains("com.example.chat"));
    }

    /** Turns the app's accessibility service on in the system settings and connects it. */
    private WindowChangeDetectingService connectAccessibility() {
        // The settings entry uses the "package/ServiceClass" form. buildService only calls
        // onCreate, so onServiceConnected is called by hand after a resolvable home launcher has
        // been registered.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + WindowChangeDetectingService.class.getName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        WindowChangeDetectingService service = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        service.onServiceConnected();
        return service;
    }

    private static void windowOf(WindowChangeDetectingService service, String pkg) {
        // Builds a TYPE_WINDOW_STATE_CHANGED event for pkg and hands it straight to the service,
        // without the system dispatching it.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void accessibilityWindowChangeOpensTheOnlyLockFromAccess() {
        // a lock service started before accessibility was turned on leaves the locking to it
        startLockService();
        WindowChangeDetectingService service = connectAccessibility();
        moveToForeground(BANK);
        windowOf(service, BANK);
        Intent lock = nextActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("fromAccess", false));
        assertNull(nextActivity());

        type(lockScreen(lock), R.id.r1, R.id.r2, R.id.r3, R.id.r4);
        assertFalse(WindowChangeDetectingService.lockedPackages.contains(BANK));
    }

    @Test
    public void turningAccessibilityOffHandsTheLockingToTheLockService() {
        // saved by App lock settings while accessibility was on
        prefs.edit().putBoolean("isAccess", true).commit();
        WindowChangeDetectingService accessibility = connectAccessibility();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        accessibility.onDestroy();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyAppLockService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyAppLockService.class, started).create().startCommand(0, 1);
        moveToForeground(BANK);
        assertEquals(AppLockActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertNull(nextActivity());
    }

    @Test
    public void withAccessibilityLockNewAppsLocksAnInstalledApp() {
        WindowChangeDetectingService service = connectAccessibility();
        prefs.edit().putBoolean("instaLock", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle(100);
        assertTrue(new AppLockHelper(app).getLockedPackages().contains("com.example.game"));
        windowOf(service, "com.example.game");
        assertEquals(AppLockActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void lockNewAppsLocksAnAppInstalledWhileItIsOn() {
        startLockService();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        idle(100);
        assertFalse(new AppLockHelper(app).getLockedPackages().contains("com.example.chat"));

        prefs.edit().putBoolean("instaLock", true).commit();
        // an update leaves the app as the user set it in the list
        new AppLockHelper(app).setLocked("com.example.chat", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        idle(100);
        assertFalse(new AppLockHelper(app).getLockedPackages().contains("com.example.chat"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        idle(100);
        assertTrue(new AppLockHelper(app).getLockedPackages().contains("com.example.game"));
        moveToForeground("com.example.game");
        assertEquals(AppLockActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPinShakesVibratesClearsAndKeepsTheLock() {
        prefs.edit().putBoolean("isSelfie", false).commit();
        AppLockActivity screen = lockScreenOverBank();
        type(screen, R.id.r1, R.id.r1, R.id.r1, R.id.r1);
        assertNotNull(screen.findViewById(R.id.ll_dots).getAnimation());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertFalse(screen.isFinishing());
        assertTrue(MyAppLockService.lockedPackages.contains(BANK));

        idle(1000);
        assertFalse(((ToggleButton) screen.findViewById(R.id.imageView1)).isChecked());
        type(screen, R.id.r1, R.id.r2, R.id.r3, R.id.r4);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteKeyAndForgotOpensReset() {
        AppLockActivity screen = lockScreenOverBank();
        type(screen, R.id.r1, R.id.r9, R.id.rDelete);
        assertTrue(((ToggleButton) screen.findViewById(R.id.imageView1)).isChecked());
        assertFalse(((ToggleButton) screen.findViewById(R.id.imageView2)).isChecked());
        type(screen, R.id.r2, R.id.r3, R.id.r4);
        assertTrue(screen.isFinishing());

        screen = lockScreenOverBank();
        type(screen, R.id.rForget);
        Intent reset = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getBooleanExtra("isFromReset", false));
    }

    @Test
    public void themeButtonOpensBackgroundsAndReloadsLockBg() throws Exception {
        AppLockActivity screen = lockScreenOverBank();
        assertNull(background(screen));
        screen.findViewById(R.id.rlThemeIcon).performClick();
        Intent themes = shadowOf(screen).getNextStartedActivity();
        assertEquals(BackGroundsActivity.class.getName(), themes.getComponent().getClassName());
        assertTrue(themes.getBooleanExtra("fromLock", false));

        try (OutputStream out = new FileOutputStream(new File(app.getFilesDir(), "lock_bg.jpg"))) {
            out.write(new byte[] {1, 2, 3});
        }
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        shadowOf(screen).receiveResult(themes, android.app.Activity.RESULT_OK, null);
        assertNotNull(background(screen));
    }

    @Test
    public void fakeCoverHidesThePadUntilSwipedRight() {
        prefs.edit().putBoolean("isFakeCover", true).commit();
        AppLockActivity screen = lockScreenOverBank();
        idle(100);
        View holder = screen.findViewById(R.id.fra);
        View cover = (View) holder.getParent().getParent();
        assertEquals("Unfortunately, Bank has stopped", ((TextView) cover.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.VISIBLE, cover.getVisibility());

        // The arguments are downTime, eventTime, action, x, y and metaState.
        holder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 400, 10, 0));
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void fingerprintUnlocksTheLockedApp() {
        // Position 1 puts the fake ahead of every other provider for "AndroidKeyStore" lookups.
        // The finally block removes it so other tests in the same JVM never see it.
        Security.insertProviderAt(new FakeAndroidKeyStore(), 1);
        try {
            ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
            fingerprints.setIsHardwareDetected(true);
            fingerprints.setHasEnrolledFingerprints(true);
            shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
            prefs.edit().putBoolean("isFinger", true).commit();
            AppLockActivity screen = lockScreenOverBank();
            // Calls the authentication callback the screen registered; the one-second idle lets
            // the screen finish and unlock the bank.
            fingerprints.authenticationSucceeds();
            idle(1000);
            assertTrue(screen.isFinishing());
            assertFalse(MyAppLockService.lockedPackages.contains(BANK));
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void fingerprintWithoutAnEnrolledFingerAsksToRegisterOne() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        prefs.edit().putBoolean("isFinger", true).commit();
        lockScreenOverBank();
        assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        prefs.edit().putBoolean("isPattern", true).commit();
        MyAppLockService.lockedPackages = null;
        startLockService();
        moveToForeground(BANK);
        Intent lock = nextActivity();
        assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
        Robolectric.buildActivity(LockPatternActivity.class, lock).setup();
        assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patternLockNamesAnAppWithAStyledLabel() {
        SpannableString label = new SpannableString("Bank");
        label.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(BANK).applicationInfo.nonLocalizedLabel = label;
        prefs.edit().putBoolean("isPattern", true).commit();
        startLockService();
        moveToForeground(BANK);
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, nextActivity()).setup().get();
        idle(100);
        assertEquals("Bank", ((TextView) lock.findViewById(R.id.tvAppName)).getText().toString());
    }

    @Test
    public void bluetoothTurnedOnIsUndoneUntilTheRightPin() {
        prefs.edit().putBoolean("btLock", true).commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(1500);
        assertFalse(adapter.isEnabled());
        Intent lock = nextActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("btLock", false));

        AppLockActivity screen = lockScreen(lock);
        assertEquals("Bluetooth", ((TextView) screen.findViewById(R.id.lock_textView1)).getText().toString());
        type(screen, R.id.r1, R.id.r2, R.id.r3, R.id.r4);
        assertTrue(adapter.isEnabled());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPinTakesAFrontCameraSelfieRecordedWithTheApp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        AppLockActivity screen = lockScreenOverBank();
        type(screen, R.id.r5, R.id.r5, R.id.r5, R.id.r5);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        idle(1100);
        shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);
        idle(100);

        List<IntruderRecord> records = new IntruderRecordLoader(app).loadRecords();
        assertEquals(1, records.size());
        File photo = new File(records.get(0).getPath());
        assertEquals(new File(app.getFilesDir(), "selfieVault"), photo.getParentFile());
        assertTrue(photo.exists());
        assertEquals("Bank", ReflectionHelpers.getField(records.get(0), "appName"));
        assertEquals(photo.getName(), ReflectionHelpers.getField(records.get(0), "time") + ".jpg");
        assertTrue(prefs.getBoolean("isNew", false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selfieTakenInLandscapeIsSavedUpright() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        RuntimeEnvironment.setQualifiers("land");
        shadowOf(app.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        AppLockActivity screen = lockScreenOverBank();
        type(screen, R.id.r5, R.id.r5, R.id.r5, R.id.r5);
        idle(1100);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        screen.pictureCallback.onPictureTaken(jpeg.toByteArray(), screen.camera);
        idle(100);

        Bitmap saved = BitmapFactory.decodeFile(new IntruderRecordLoader(app).loadRecords().get(0).getPath());
        assertEquals(40, saved.getWidth());
        assertEquals(20, saved.getHeight());
    }

    @Test
    public void selfieWaitsForTheTryCountthWrongPin() {
        prefs.edit().putInt("tryCount", 3).commit();
        AppLockActivity screen = lockScreenOverBank();
        for (int i = 1; i <= 3; i++) {
            assertNull(screen.camera);
            assertNotNull(screen.findViewById(R.id.viewStub1));
            type(screen, R.id.r5, R.id.r5, R.id.r5, R.id.r5);
            idle(1000);
        }
        assertNotNull(screen.camera);
        assertNull(screen.findViewById(R.id.viewStub1));
    }

    /** Stands in for Android's key store provider, which Robolectric lacks: keeps generated AES keys by alias. */
    static class FakeAndroidKeyStore extends Provider {
        /**
         * Static so that separately created Generator and Store instances see the same keys. It is
         * never cleared, so entries outlive a single test.
         */
        static final Map<String, Key> KEYS = new HashMap<String, Key>();

        FakeAndroidKeyStore() {
            super("AndroidKeyStore", 1.0, "test key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        /**
         * Only the spec-based init records anything: the alias from the KeyGenParameterSpec. The
         * other inits are no-ops, and engineGenerateKey stores a fixed 16-byte AES key under that
         * alias.
         */
        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) {}
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                // Any spec that is not a KeyGenParameterSpec throws ClassCastException here.
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
            }
            @Override protected void engineInit(int keySize, SecureRandom random) {}
            /**
             * If the spec-based init was never called, alias is still null and HashMap stores the
             * key under the null key.
             */
            @Override protected SecretKey engineGenerateKey() {
                SecretKey key = new SecretKeySpec(new byte[16], "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        /**
         * Holds key entries only, all backed by KEYS. Certificate lookups return null or false,
         * and load and store do nothing, so loading with a null stream succeeds.
         */
        public static class Store extends KeyStoreSpi {
            @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
            /**
             * Only the Key form of setKeyEntry is kept; this byte-array form stores nothing.
             */
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {}
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) {}
            @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
            @Override public int engineSize() { return KEYS.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) {}
            @Override public void engineLoad(InputStream stream, char[] password) {}
        }
    }
}
