/*
 * Robolectric tests of the app locker: the app list, its saved locks, the settings screen, the
 * passcode pad, the fake cover, the freeze timer and theme downloads. setUp stores preferences and
 * installs two fake launcher apps, so the list has known rows. The helpers wait in real time for
 * background loading, read rows through the list's static adapter, and follow started activities
 * through the application's queue. Download tests start a local HTTP server, and tearDown stops it
 * and clears the static base URL.
 */
package com.obremex.secretlock.calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.util.AppLockItem;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backgrounds.BackgroundsServer;

/** The app locker: the app list, its settings and the lock backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Started only by the download tests, so it stays null elsewhere.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the activities built next read these values.
        prefs.edit().putBoolean("passSet", false).putBoolean("isFirstTime", false).putString("mpass", "1234").commit();
        // Installed in reverse label order, so the ordering test shows sorting by name rather than
        // by install order.
        install("com.example.zeta", "Zeta");
        install("com.example.alpha", "Alpha");
    }

    @After
    public void tearDown() {
        // baseUrl is static; clearing it keeps one test's local server address from carrying into
        // the next. stop(0) returns without waiting for open exchanges.
        BackGroundsActivity.baseUrl = null;
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Registers an activity with the given label and a MAIN/LAUNCHER filter, so a launcher query
     * on the package manager returns it.
     */
    private void install(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Polls up to 3000 times with 10 ms sleeps, about 30 s, idling the main looper each round,
     * because loading runs off the test thread; the final assert fails if the condition never
     * held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * The adapter is a static field, so this waits until it has rows before handing the list to
     * the test.
     */
    private ListApplicationActivity openList() throws Exception {
        ListApplicationActivity list = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        waitFor(() -> ListApplicationActivity.adapter.getCount() > 0);
        return list;
    }

    /**
     * The application's queue also records activities started by any activity, so this follows
     * starts without holding the starting activity.
     */
    private <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private ApplockSettingActivity openSettings() throws Exception {
        openList().findViewById(R.id.rlSettings).performClick();
        return follow(ApplockSettingActivity.class);
    }

    /**
     * Builds a fresh row view from the static adapter for the position, with the list as parent,
     * instead of reading a laid-out child.
     */
    private static View row(ListApplicationActivity list, int position) {
        return ListApplicationActivity.adapter.getView(position, null, (ViewGroup) list.findViewById(R.id.listView1));
    }

    /**
     * Clicks with that fresh view and returns it, so callers read the icon as the click handler
     * left it.
     */
    private static View tapRow(ListApplicationActivity list, int position) {
        View row = row(list, position);
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(row, position, position);
        return row;
    }

    /**
     * Returns the resource id the row's icon drawable was created from, for comparison with
     * R.drawable.locked or R.drawable.unlock.
     */
    private static int lockImage(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.applist_item_image)).getDrawable()).getCreatedFromResId();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps the calculator button that shows (or is described by) the given text. */
    private static boolean tap(View view, String text) {
        // Text buttons are matched by their text and image buttons by their content description.
        CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // A label on a view that is not clickable is skipped and the search goes on; the first
        // hit, depth first, is clicked once and ends the search.
        if (label != null && text.contentEquals(label) && view.isClickable()) {
            click(view);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void firstOpenFromCalculatorAsksForPatternAndCancelCloses() throws Exception {
        prefs.edit().remove("passSet").commit();
        Calculator_Activity calculator = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        // Typing 4, 3, 2, 1 and = on the calculator leads to the app list, as follow asserts.
        for (String key : new String[]{"4", "3", "2", "1", "="}) {
            assertTrue(key, tap(calculator.getWindow().getDecorView(), key));
        }
        ListApplicationActivity list = follow(ListApplicationActivity.class);

        org.robolectric.shadows.ShadowActivity.IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.intent.getAction());
        assertEquals(1231, create.requestCode);
        // Cancelling pattern creation (request 1231) closes the list and explains why in a toast.
        shadowOf(list).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
        assertTrue(list.isFinishing());
        assertEquals("Must Create a pattern for your app lock", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsAreHeaderWifiBluetoothThenAppsByName() throws Exception {
        ListApplicationActivity list = openList();
        AppListAdapter adapter = ListApplicationActivity.adapter;
        // Five rows: a header, Wi-Fi, Bluetooth, then the two installed apps.
        assertEquals(5, adapter.getCount());
        assertFalse(((AppLockItem) adapter.getItem(0)).isSelectable());
        String[] packages = {"com.wifi", "com.bt", "com.example.alpha", "com.example.zeta"};
        for (int i = 0; i < packages.length; i++) {
            // i + 1 skips the header at position 0.
            assertEquals(packages[i], ((AppLockItem) adapter.getItem(i + 1)).packageName);
        }
        assertEquals("Alpha", ((TextView) row(list, 3).findViewById(R.id.applist_item_name)).getText().toString());

        tapRow(list, 0);
        // Tapping the header locks nothing.
        assertTrue(new AppLockHelper(app).getLockedPackages().isEmpty());
    }

    @Test
    public void tappingRowsTogglesAndSavesTheirLock() throws Exception {
        ListApplicationActivity list = openList();
        // Row 4 is Zeta, the last app by name.
        assertEquals(R.drawable.unlock, lockImage(row(list, 4)));

        assertEquals(R.drawable.locked, lockImage(tapRow(list, 4)));
        tapRow(list, 2);
        assertTrue(new AppLockHelper(app).getLockedPackages().contains("com.example.zeta"));
        // Row 2, Bluetooth, is saved as the btLock flag rather than in the locked package set.
        assertTrue(prefs.getBoolean("btLock", false));

        assertEquals(R.drawable.unlock, lockImage(tapRow(list, 4)));
        assertFalse(new AppLockHelper(app).getLockedPackages().contains("com.example.zeta"));
    }

    @Test
    public void reopenedListShowsTheSavedLockState() throws Exception {
        ListApplicationActivity list = openList();
        tapRow(list, 1);
        // Row 1 is Wi-Fi, saved as wifiLock, and row 3 is Alpha.
        tapRow(list, 3);
        list.finish();

        // The new list reads every row's lock state back from what was saved.
        list = openList();
        assertTrue(prefs.getBoolean("wifiLock", false));
        assertEquals(R.drawable.locked, lockImage(row(list, 1)));
        assertEquals(R.drawable.unlock, lockImage(row(list, 2)));
        assertEquals(R.drawable.locked, lockImage(row(list, 3)));
        assertTrue(((AppLockItem) ListApplicationActivity.adapter.getItem(3)).locked);
    }

    @Test
    public void leavingTheListStartsTheLockOrStopsIt() throws Exception {
        org.robolectric.android.controller.ActivityController<ListApplicationActivity> controller =
                Robolectric.buildActivity(ListApplicationActivity.class).setup();
        waitFor(() -> ListApplicationActivity.adapter.getCount() > 0);
        tapRow(controller.get(), 3);
        // Leaving the list with Alpha locked turns the lock on, starts the service and broadcasts
        // the start action.
        controller.pause();
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AppLockUtils.ACTION_START_LOCK, lastBroadcast());

        controller.resume();
        tapRow(controller.get(), 3);
        controller.pause();
        assertFalse(prefs.getBoolean("startApplock", true));
        // getNextStartedService already consumed the first start, so null means the second pause
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AppLockUtils.ACTION_REFRESH_LOCK, lastBroadcast());
    }

    /**
     * The action of the most recent broadcast sent through the application.
     */
    private String lastBroadcast() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void settingsPasscodeIsEnteredConfirmedAndSaved() throws Exception {
        prefs.edit().putBoolean("isPattern", true).commit();
        ApplockSettingActivity settings = openSettings();
        click(settings.findViewById(R.id.rl_LockType));
        click(dialogView(R.id.tvpasscode));
        org.robolectric.shadows.ShadowActivity.IntentForResult setup = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(987, setup.requestCode);
        SetAppPwdActivity pwd = Robolectric.buildActivity(SetAppPwdActivity.class, setup.intent).setup().get();

        // The keys enter 1234, then 5678, then 1234 again.
        int[] keys = {R.id.r11, R.id.r22, R.id.r33, R.id.r44, R.id.r55, R.id.r66, R.id.r77, R.id.r88,
                R.id.r11, R.id.r22, R.id.r33, R.id.r44};
        for (int i = 0; i < keys.length; i++) {
            pwd.findViewById(keys[i]).performClick();
            // After four keys the pad asks for confirmation.
            if (i == 3) {
                assertEquals("Confirm Passcode", ((TextView) pwd.findViewById(R.id.lock_textView1)).getText().toString());
            }
            // The mismatched 5678 shows Wrong Match and the screen stays open.
            if (i == 7) {
                assertEquals("Wrong Match", ((TextView) pwd.findViewById(R.id.lock_textView1)).getText().toString());
                assertFalse(pwd.isFinishing());
            }
        }
        // The final 1234 matches the first entry, so a wrong match keeps the first code and waits
        // for another confirmation.
        assertTrue(pwd.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        // The app lock code is stored under password, apart from the vault's mpass.
        assertEquals("1234", prefs.getString("password", null));
        assertEquals("Applock Password Set", ShadowToast.getTextOfLatestToast());

        // The settings screen receives the pad's own result intent, switches its label to Passcode
        // and clears isPattern.
        shadowOf(settings).receiveResult(setup.intent, Activity.RESULT_OK, shadowOf(pwd).getResultIntent());
        assertEquals("Passcode", ((TextView) settings.findViewById(R.id.textView6)).getText().toString());
        assertFalse(prefs.getBoolean("isPattern", true));
    }

    @Test
    public void settingsRowsSaveTheirChoices() throws Exception {
        ApplockSettingActivity settings = openSettings();
        click(settings.findViewById(R.id.rlRelock));
        click(dialogView(R.id.tvturn));
        // The turns-off choice clears immediately and updates the row's label.
        assertFalse(prefs.getBoolean("immediately", true));
        assertEquals("After screen turns off", ((TextView) settings.findViewById(R.id.tvImmediately)).getText().toString());

        click(settings.findViewById(R.id.rlbackground));
        GridView grid = (GridView) dialogView(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // Picking grid cell 2 saves that palette colour under clr and sets clr1.
        assertEquals(settings.colorPalette[2], prefs.getInt("clr", 0));
        assertTrue(prefs.getBoolean("clr1", false));

        int[] rows = {R.id.rl_stealth, R.id.rlSound, R.id.rlVib, R.id.rlLockNew, R.id.rlUninstallProtection};
        String[] keys = {"stealthMode", "sound_flag_app", "vib_flag_app", "instaLock", "uninstallProtection"};
        for (int i = 0; i < rows.length; i++) {
            // The default mirrors the screen's: true for sound, false for the other four; each
            // click must flip the stored value.
            boolean before = prefs.getBoolean(keys[i], keys[i].equals("sound_flag_app"));
            click(settings.findViewById(rows[i]));
            assertEquals(keys[i], !before, prefs.getBoolean(keys[i], before));
        }
        // Turning uninstall protection on adds the package installer to the locked packages.
        assertTrue(new AppLockHelper(app).getLockedPackages().contains("com.google.android.packageinstaller"));

        click(settings.findViewById(R.id.rl_intruder));
        assertEquals("com.obremex.secretlock.calculatorvault.photovideo.hider.AppIntruderActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(settings.findViewById(R.id.rlAccess));
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsFakeCoverIsTurnedOnAndTried() throws Exception {
        ApplockSettingActivity settings = openSettings();
        click(settings.findViewById(R.id.rl_fakecover));
        // Opening the fake cover row hides its tvNewFakeCover label and opens the cover screen,
        // which registers itself in CoverActivity.instance.
        assertEquals(View.GONE, settings.findViewById(R.id.tvNewFakeCover).getVisibility());
        CoverActivity cover = follow(CoverActivity.class);
        assertEquals(cover, CoverActivity.instance);

        click(cover.findViewById(R.id.rlFakeCover));
        assertTrue(prefs.getBoolean("isFakeCover", false));
        click(cover.findViewById(R.id.rlTry));
        follow(CoverTrialActivity.class);
    }

    @Test
    public void settingsFreezeDisablesTheLockAndEnableRestartsIt() throws Exception {
        ApplockSettingActivity settings = openSettings();
        click(settings.findViewById(R.id.rlFreeze));
        // Choice lv2 freezes the lock for about an hour.
        click(dialogView(R.id.lv2));
        assertTrue(prefs.getBoolean("isFrozen", false));
        assertTrue(((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until "));
        assertEquals(AppLockUtils.ACTION_REFRESH_LOCK, lastBroadcast());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long inAnHour = System.currentTimeMillis() + 3600000;
        // The 60 s tolerance absorbs the time between scheduling the alarm and computing inAnHour.
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().triggerAtTime - inAnHour) < 60000);

        click(settings.findViewById(R.id.rlFreeze));
        // Choice lv1 ends the freeze at once, restarting the service and broadcasting the start
        // action.
        click(dialogView(R.id.lv1));
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertEquals("App Lock Enabled", ((TextView) settings.findViewById(R.id.tvFreezeTime)).getText().toString());
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AppLockUtils.ACTION_START_LOCK, lastBroadcast());
    }

    @Test
    public void freezeEndsWhenItsAlarmFires() throws Exception {
        ApplockSettingActivity settings = openSettings();
        click(settings.findViewById(R.id.rlFreeze));
        click(dialogView(R.id.lv6));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // fireAlarm delivers the scheduled alarm without waiting for its time, so lv6's length
        // does not matter; the idle then runs the delivered work.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.getBoolean("isFrozen", true));
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private BackGroundsActivity openThemes() throws Exception {
        click(openSettings().findViewById(R.id.rl_lock_themes));
        return follow(BackGroundsActivity.class);
    }

    /**
     * Builds the row view through the adapter and clicks it with that view.
     */
    private static void tapBackground(BackGroundsActivity themes, int position) {
        ListView list = (ListView) themes.findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void themeIsDownloadedThenPickedForTheLockScreen() throws Exception {
        // Port 0 lets the system pick a free port, which the base URL then uses.
        server = BackgroundsServer.start(0);
        BackGroundsActivity.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        BackGroundsActivity themes = openThemes();
        ListView list = (ListView) themes.findViewById(R.id.listView1);
        // Row 1 starts with its download badge shown.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.flDownload).getVisibility());

        tapBackground(themes, 1);
        waitFor(() -> themes.items.get(1).downloaded);
        // Row 1 is saved as bg2.jpg, as row 0 maps to bg1.jpg in the failure test.
        File downloaded = new File(app.getFilesDir(), "BackGround/bg2.jpg");
        assertTrue(downloaded.length() > 0);
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.flDownload).getVisibility());

        // A second tap on a downloaded row picks it: the file is copied byte for byte to
        // lock_bg.jpg, and the screen returns RESULT_OK and closes.
        tapBackground(themes, 1);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(downloaded.toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "lock_bg.jpg").toPath())));
        assertTrue(prefs.getBoolean("isBackground", false));
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertTrue(themes.isFinishing());
    }

    @Test
    public void failedDownloadSaysSoAndLeavesTheThemeNotDownloaded() throws Exception {
        server = BackgroundsServer.start(0);
        // A path the local server does not serve, so the download fails.
        BackGroundsActivity.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing/";
        BackGroundsActivity themes = openThemes();
        tapBackground(themes, 0);
        // The download finishes off the main thread, so the test waits for its toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.background_download_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(themes.items.get(0).downloaded);
        // The failure leaves no file behind and the screen stays open.
        assertFalse(new File(app.getFilesDir(), "BackGround/bg1.jpg").exists());
        assertFalse(themes.isFinishing());
    }
}
