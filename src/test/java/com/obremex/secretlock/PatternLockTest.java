/*
 * Drives the pattern lock screen under Robolectric by sending touch events to the centres of the
 * 3x3 pattern view, then checks the info text, the confirm button, result codes and the stored
 * pattern. start builds the activity and drains the main looper; draw calls press, lifts the
 * finger and drains the looper again, so delayed work such as clearing a wrong pattern can be
 * advanced with idleFor. Patterns are digit strings whose digits are cell indices 0 to 8, numbered
 * row by row. savePattern stores the expected pattern before compare-mode tests, and some tests
 * also use preferences and WindowChangeDetectingService.lockedPackages.
 */
package com.obremex.secretlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obremex.secretlock.calculator.applock.ApplockSettingActivity;
import com.obremex.secretlock.calculator.applock.LockPatternActivity;
import com.obremex.secretlock.calculator.applock.SetAppPwdActivity;
import com.obremex.secretlock.calculator.applock.WindowChangeDetectingService;
import com.obremex.secretlock.calculatorvault.PatternLock.LockPatternView;
import com.obremex.secretlock.calculatorvault.PatternLock.PatternCodec;
import com.obremex.secretlock.calculatorvault.PatternLock.PatternConfig;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ResetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    /**
     * Application context from Robolectric, fetched again before each test and used for intents,
     * preferences and the stored pattern.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the pattern tasks run in place; their results arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup() runs create, start and resume and makes the activity visible. The extra idle
     * delivers anything posted to the main looper during startup before the test reads the screen.
     */
    private LockPatternActivity start(Intent intent) {
        LockPatternActivity a = Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Explicit intent that carries both an action and the LockPatternActivity component; the tests
     * below choose the activity's mode (create, compare, verify captcha) through this action.
     */
    private Intent intent(String action) {
        return new Intent(action, null, app, LockPatternActivity.class);
    }

    private LockPatternView view(Activity a) {
        return a.findViewById(R.id.alp_42447968_view_lock_pattern);
    }

    private String info(Activity a) {
        return ((TextView) a.findViewById(R.id.alp_42447968_textview_info)).getText().toString();
    }

    private Button confirm(Activity a) {
        return a.findViewById(R.id.alp_42447968_button_confirm);
    }

    /**
     * Splits the view into a 3x3 grid and returns the middle of the given cell. For example, in a
     * 300x300 view cell 5 is column 2, row 1, which gives (250, 150).
     */
    private float[] centre(LockPatternView v, int cell) {
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        return new float[]{w * (cell % 3 + 0.5f), h * (cell / 3 + 0.5f)};
    }

    /**
     * downTime and eventTime are both the current uptime and metaState is 0. The event is recycled
     * after dispatch because obtain takes it from a shared pool.
     */
    private void touch(LockPatternView v, int action, float[] p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Puts a finger down on the first cell and moves it over the others, without lifting. */
    private void press(Activity a, int... cells) {
        LockPatternView v = view(a);
        // With a zero width every cell centre would collapse to the origin, so this confirms that
        // setup() has laid the view out.
        assertTrue(v.getWidth() > 0);
        touch(v, MotionEvent.ACTION_DOWN, centre(v, cells[0]));
        for (int i = 1; i < cells.length; i++) {
            // Each move ends on a cell centre, so the view registers that cell as the next dot of
            // the pattern.
            touch(v, MotionEvent.ACTION_MOVE, centre(v, cells[i]));
        }
    }

    /**
     * Unlike press, this completes the pattern; the idle afterwards lets the activity's reaction
     * run before the caller asserts.
     */
    private void draw(Activity a, int... cells) {
        press(a, cells);
        // The finger lifts at the last cell's centre, so no further cell is added on release.
        touch(view(a), MotionEvent.ACTION_UP, centre(view(a), cells[cells.length - 1]));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the pattern straight into the configuration, so compare mode has something to check
     * drawings against without going through the create flow.
     */
    private void savePattern(String pattern) {
        PatternConfig.ConfigHooks.setPattern(app, pattern.toCharArray());
    }

    /**
     * The first drawing is recorded and Continue moves to the confirmation step. An identical
     * second drawing enables Confirm, which finishes with RESULT_OK and returns the pattern in
     * EXTRA_PATTERN. Cells 0, 1, 2, 5 give "0125": the top row, then the middle of the right
     * column.
     */
    @Test
    public void createPattern_drawnTwiceIsSavedAndReturned() {
        LockPatternActivity a = start(intent(LockPatternActivity.ACTION_CREATE_PATTERN));
        assertEquals("Draw an unlock pattern", info(a));
        draw(a, 0, 1, 2, 5);
        assertEquals("Pattern recorded", info(a));
        assertEquals("Continue", confirm(a).getText().toString());
        confirm(a).performClick();
        assertEquals("Draw the pattern again to confirm", info(a));
        draw(a, 0, 1, 2, 5);
        assertEquals("Your new unlock pattern", info(a));
        assertEquals("Confirm", confirm(a).getText().toString());
        confirm(a).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertArrayEquals("0125".toCharArray(),
                shadowOf(a).getResultIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
        assertArrayEquals("0125".toCharArray(), PatternConfig.ConfigHooks.getPattern(app));
    }

    /**
     * Three dots are below the four-dot minimum, so the drawing is marked Wrong and Confirm stays
     * disabled.
     */
    @Test
    public void createPattern_tooFewDotsIsRefusedAndCleared() {
        LockPatternActivity a = start(intent(LockPatternActivity.ACTION_CREATE_PATTERN));
        draw(a, 0, 1, 2);
        assertEquals("Connect at least 4 dots, try again", info(a));
        assertEquals(LockPatternView.DisplayMode.Wrong, view(a).getDisplayMode());
        assertFalse(confirm(a).isEnabled());

        // Advancing the looper clock by one second runs the delayed clear, which empties the view
        // and restores the first prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(a).getPattern().isEmpty());
        assertEquals("Draw an unlock pattern", info(a));
    }

    /**
     * A second drawing that differs keeps the activity on the confirmation step. The null from
     * getPattern shows that nothing was stored.
     */
    @Test
    public void createPattern_differentConfirmationIsRefused() {
        LockPatternActivity a = start(intent(LockPatternActivity.ACTION_CREATE_PATTERN));
        draw(a, 0, 1, 2, 5);
        confirm(a).performClick();
        draw(a, 0, 3, 6, 7);
        assertEquals("Draw the pattern again to confirm", info(a));
        assertEquals(LockPatternView.DisplayMode.Wrong, view(a).getDisplayMode());
        assertFalse(confirm(a).isEnabled());
        assertFalse(a.isFinishing());
        assertNull(PatternConfig.ConfigHooks.getPattern(app));
    }

    /**
     * The package is added to lockedPackages first so that its removal is observable. With
     * isFromLock and fromAccess set, the right pattern finishes with RESULT_OK and unlocks that
     * package.
     */
    @Test
    public void comparePattern_fromAccessibilityLockLetsTheAppThrough() {
        savePattern("0125");
        WindowChangeDetectingService.lockedPackages.add("com.example.locked");
        Intent i = intent(LockPatternActivity.ACTION_COMPARE_PATTERN);
        i.putExtra("packName", "com.example.locked");
        i.putExtra("isFromLock", true);
        i.putExtra("fromAccess", true);
        LockPatternActivity a = start(i);
        draw(a, 0, 1, 2, 5);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse(WindowChangeDetectingService.lockedPackages.contains("com.example.locked"));
    }

    @Test
    public void comparePattern_wrongOneSaysTryAgainAndClears() {
        savePattern("0125");
        LockPatternActivity a = start(intent(LockPatternActivity.ACTION_COMPARE_PATTERN));
        assertEquals("Draw your pattern to unlock", info(a));
        draw(a, 0, 3, 6, 7);
        assertEquals("Wrong pattern, try again", info(a));
        assertEquals(LockPatternView.DisplayMode.Wrong, view(a).getDisplayMode());
        assertFalse(a.isFinishing());

        // Same one-second delay as in the create flow, after which the wrong drawing is cleared
        // and the compare prompt returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(a).getPattern().isEmpty());
        assertEquals("Draw your pattern to unlock", info(a));

        // the views are set up again on a configuration change; the shown text stays
        draw(a, 0, 3, 6, 7);
        a.onConfigurationChanged(a.getResources().getConfiguration());
        assertEquals("Wrong pattern, try again", info(a));
    }

    /**
     * The retry limit comes from configuration. max - 1 wrong drawings keep the screen open; the
     * next one finishes it with a toast, result code 2, and the retry count in EXTRA_RETRY_COUNT.
     * With a limit of 5, four drawings leave it open and the fifth closes it.
     */
    @Test
    public void comparePattern_givesUpAfterMaximumTries() {
        savePattern("0125");
        LockPatternActivity a = start(intent(LockPatternActivity.ACTION_COMPARE_PATTERN));
        int max = PatternConfig.ConfigValues.getMaxRetries(app);
        for (int i = 1; i < max; i++) {
            draw(a, 0, 3, 6, 7);
            assertFalse(a.isFinishing());
        }
        draw(a, 0, 3, 6, 7);
        assertTrue(a.isFinishing());
        assertEquals("Maximum Try Over", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(a).getResultCode());
        assertEquals(max, shadowOf(a).getResultIntent().getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0));
    }

    @Test
    public void verifyCaptcha_drawingTheGeneratedOrGivenPatternConfirms() {
        // The second intent brings its own five-cell captcha. The first one has none, so the
        // activity must make one itself.
        Intent given = intent(LockPatternActivity.ACTION_VERIFY_CAPTCHA)
                .putParcelableArrayListExtra(LockPatternActivity.EXTRA_PATTERN, PatternCodec.generateRandomPattern(5));
        for (Intent intent : new Intent[]{intent(LockPatternActivity.ACTION_VERIFY_CAPTCHA), given}) {
            ArrayList<LockPatternView.Cell> captcha = intent.getParcelableArrayListExtra(LockPatternActivity.EXTRA_PATTERN);
            LockPatternActivity a = start(intent);
            // When no captcha was given, the activity writes the generated cells back into its own
            // intent, and their count must match the configured number of captcha dots.
            if (captcha == null) {
                captcha = a.getIntent().getParcelableArrayListExtra(LockPatternActivity.EXTRA_PATTERN);
                assertEquals(PatternConfig.ConfigValues.getCaptchaWiredDots(app), captcha.size());
            }
            // Each character is a digit, so subtracting '0' turns, for example, '7' into cell
            // index 7 for draw.
            draw(a, PatternCodec.patternToString(captcha).chars().map(c -> c - '0').toArray());
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
    }

    /**
     * With a forgot-pattern PendingIntent the confirm button becomes Forgot pattern?. Clicking it
     * starts ResetActivity with result code 3. A wrong answer starts nothing; the right answer
     * starts SetAppPwdActivity until isPattern is set, and after that it starts pattern creation
     * instead. The new pattern 0367 is drawn twice and handed back, and the final lock refuses the
     * old 0125 and accepts 0367.
     */
    @Test
    public void comparePattern_forgotPatternLeadsThroughTheQuestionToANewPattern() {
        savePattern("0125");
        prefs().edit().putString("seq_answer", "Rex").commit();
        Intent reset = new Intent(app, ResetActivity.class).putExtra("isFromReset", true);
        Intent i = intent(LockPatternActivity.ACTION_COMPARE_PATTERN);
        i.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN,
                PendingIntent.getActivity(app, 12345, reset, PendingIntent.FLAG_IMMUTABLE));
        LockPatternActivity a = start(i);
        assertEquals("Forgot pattern?", confirm(a).getText().toString());
        confirm(a).performClick();

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), sent.getComponent().getClassName());
        assertTrue(sent.getBooleanExtra("isFromReset", false));
        assertEquals(3, shadowOf(a).getResultCode());

        ResetActivity question = Robolectric.buildActivity(ResetActivity.class, sent).setup().get();
        answer(question, "Max");
        assertNull(shadowOf(question).getNextStartedActivity());
        answer(question, "Rex");
        assertEquals(SetAppPwdActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());

        prefs().edit().putBoolean("isPattern", true).commit();
        answer(question, "Rex");
        Intent create = shadowOf(question).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
        LockPatternActivity created = start(create);
        draw(created, 0, 3, 6, 7);
        confirm(created).performClick();
        draw(created, 0, 3, 6, 7);
        confirm(created).performClick();
        shadowOf(question).receiveResult(create, Activity.RESULT_OK, shadowOf(created).getResultIntent());
        assertTrue(question.isFinishing());

        LockPatternActivity lock = start(intent(LockPatternActivity.ACTION_COMPARE_PATTERN));
        draw(lock, 0, 1, 2, 5);
        assertFalse(lock.isFinishing());
        // Lets the refused drawing clear before the new pattern is drawn on the same screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(lock, 0, 3, 6, 7);
        assertTrue(lock.isFinishing());
    }

    /**
     * Types into the answer field and presses the check button without idling the looper; the
     * caller then reads the started intent directly.
     */
    private void answer(ResetActivity reset, String answer) {
        ((EditText) reset.findViewById(R.id.et_answer)).setText(answer);
        reset.findViewById(R.id.btn_check).performClick();
    }

    /**
     * Default shared preferences, where these tests put seq_answer, isPattern and wifiLock.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * With isPattern and wifiLock set, a broadcast that wifi was enabled turns wifi back off
     * within 1.5 seconds of looper time and asks for the pattern with the wifiLock extra. A wrong
     * drawing leaves wifi off; the right one turns it on again.
     */
    @Test
    public void wifiLockInPatternModeKeepsWifiOffUntilTheRightPattern() {
        savePattern("0125");
        prefs().edit().putBoolean("isPattern", true).putBoolean("wifiLock", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(wifi.isWifiEnabled());
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, asked.getAction());
        assertTrue(asked.getBooleanExtra("wifiLock", false));

        LockPatternActivity a = start(asked);
        draw(a, 0, 3, 6, 7);
        assertFalse(wifi.isWifiEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(a, 0, 1, 2, 5);
        assertTrue(wifi.isWifiEnabled());
    }

    /**
     * The settings row asks for the old pattern through compare mode with fromReset set. A press
     * without lifting the finger does not change the prompt. Only after the correct drawing's
     * RESULT_OK is handed back to settings does it start create mode.
     */
    @Test
    public void changePattern_fromAppLockSettingsAsksOldPatternThenCreates() {
        savePattern("0125");
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_changePattern).performClick();
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, asked.getAction());
        assertTrue(asked.getBooleanExtra("fromReset", false));

        LockPatternActivity a = start(asked);
        assertEquals("Draw your old pattern", info(a));
        press(a, 0, 1);
        assertEquals("Draw your old pattern", info(a));
        draw(a, 0, 1, 2, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        Intent create = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getAction());
        assertEquals(LockPatternActivity.class.getName(), create.getComponent().getClassName());
    }

    /**
     * Renders the view into a bitmap and reads the pixel halfway between the centres of cells 0
     * and 1, where the line joining them is drawn. For a 300x300 view that is (100, 50). A value
     * of 0 is a fully transparent pixel, meaning no line was drawn there.
     */
    private int pathPixel(Activity a) {
        LockPatternView v = view(a);
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        float[] p0 = centre(v, 0), p1 = centre(v, 1);
        return bitmap.getPixel((int) ((p0[0] + p1[0]) / 2), (int) p0[1]);
    }

    /**
     * Native graphics mode makes drawing produce real pixels. With haptic feedback off in system
     * settings, a normal screen draws the path and performs no VIRTUAL_KEY feedback. With feedback
     * on, a stealth-mode screen hides the path and performs VIRTUAL_KEY feedback.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stealthModeHidesThePathAndTactileFeedbackFollowsTheSetting() {
        savePattern("0125");
        Settings.System.putInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        LockPatternActivity shown = start(intent(LockPatternActivity.ACTION_COMPARE_PATTERN));
        press(shown, 0, 1);
        assertNotEquals(0, pathPixel(shown));
        assertNotEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view(shown)).lastHapticFeedbackPerformed());

        Settings.System.putInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        LockPatternActivity stealth = start(intent(LockPatternActivity.ACTION_COMPARE_PATTERN)
                .putExtra("isStealthMode", true));
        press(stealth, 0, 1);
        assertEquals(0, pathPixel(stealth));
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view(stealth)).lastHapticFeedbackPerformed());
    }
}
