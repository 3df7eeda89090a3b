/*
 * Shows a pattern grid that, depending on the intent action, records a new pattern in two passes,
 * checks a drawn pattern against a stored one, or checks it against a random captcha pattern.
 * Drawn patterns flow from the pattern view's listener into background tasks (record, verify,
 * compare). Their results update the info text and confirm button. A run ends through
 * finishWithPattern on success or finishWithResult otherwise, and both report through setResult,
 * an optional ResultReceiver and optional PendingIntents. When launched as a lock over an app,
 * Wi-Fi or Bluetooth, success also clears the package from the lock services' shared sets or
 * re-enables the radio. Repeated failures can take a camera photo, fingerprint unlock uses an
 * AndroidKeyStore key, and onCreate must run loadSettings before setupViews.
 */
package com.obremex.secretlock.calculator.applock;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.PatternLock.FingerprintHelper;
import com.obremex.secretlock.calculatorvault.PatternLock.LockPatternView;
import com.obremex.secretlock.calculatorvault.PatternLock.LockPatternView.Cell;
import com.obremex.secretlock.calculatorvault.PatternLock.LockPatternView.DisplayMode;
import com.obremex.secretlock.calculatorvault.PatternLock.PatternChecker;
import com.obremex.secretlock.calculatorvault.PatternLock.PatternCodec;
import com.obremex.secretlock.calculatorvault.PatternLock.PatternConfig;
import com.obremex.secretlock.calculatorvault.PatternLock.ProgressAsyncTask;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;
import com.obremex.secretlock.calculatorvault.utils.WindowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Lock pattern screen used to create, compare or verify a pattern.
 *
 * @see PatternConfig
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LockPatternActivity extends Activity {
    /**
     * Fully qualified class name, also used as the prefix of every action and extra key below so
     * they cannot clash with other components' keys.
     */
    private static final String TAG = LockPatternActivity.class.getName();

    /**
     * Steps of create mode: CONTINUE while the first drawing is being recorded, DONE after the
     * confirm button has moved the user to the confirmation redraw.
     */
    private enum ConfirmStep {
        CONTINUE, FORGOT_PATTERN, DONE
    }

    /**
     * create pattern for pattern lock.
     */
    public static final String ACTION_CREATE_PATTERN = TAG + ".CREATE_PATTERN";
    /**
     * compare pattern with saved one.
     */
    public static final String ACTION_COMPARE_PATTERN = TAG + ".COMPARE_PATTERN";
    /**
     * verify a captcha pattern.
     */
    public static final String ACTION_VERIFY_CAPTCHA = TAG + ".VERIFY_CAPTCHA";

    /**
     * Extra: The number of times to the user has failed to compare pattern
     * with saved one. Type: int
     * <p>
     * Output in compare pattern mode and passed back in the result intent
     * for {@link #ACTION_COMPARE_PATTERN}
     *
     * @see #ACTION_COMPARE_PATTERN
     */
    public static final String EXTRA_RETRY_COUNT = TAG + ".RETRY_COUNT";

    /**
     * Extra: pattern for pattern check or comparing.
     * <p>
     * Input optional in compare pattern mode or output only in create pattern
     * mode.
     *
     * @see #ACTION_COMPARE_PATTERN
     * @see #ACTION_CREATE_PATTERN
     */
    public static final String EXTRA_PATTERN = TAG + ".PATTERN";

    /**
     * Optional ResultReceiver that gets the result code and result data.
     */
    public static final String EXTRA_RESULT_RECEIVER = TAG + ".RESULT_RECEIVER";

    /**
     * Optional pending intent that receives Activity.RESULT_OK on success.
     *
     * @see #EXTRA_PENDING_INTENT_CANCELLED
     */
    public static final String EXTRA_PENDING_INTENT_OK = TAG
            + ".PENDING_INTENT_OK";

    /**
     * Optional pending intent that receives the result code when the activity
     * finishes without success.
     *
     * @see #EXTRA_PENDING_INTENT_OK
     */
    public static final String EXTRA_PENDING_INTENT_CANCELLED = TAG
            + ".PENDING_INTENT_CANCELLED";

    /**
     * Optional pending intent sent when the forgot pattern button is pressed.
     */
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = TAG
            + ".PENDING_INTENT_FORGOT_PATTERN";

    /**
     * Null until setupViews first runs in create mode and sets CONTINUE; a field rather than view
     * state, so it survives the view rebuild done on configuration changes.
     */
    private ConfirmStep state;
    /**
     * Read by loadSettings from PatternConfig, which onCreate writes from the isStealthMode extra
     * just beforehand.
     */
    private boolean stealthMode;
    /**
     * onCreate sets the stored auto-save flag to true just before loadSettings reads it into this
     * field; when set, the confirmed pattern is written through ConfigHooks.setPattern.
     */
    private boolean autoSavePattern;
    /**
     * Horizontal distance in pixels a swipe on the fake cover must travel to hide it;
     * LayoutWidthRunnable sets it to 45% of the cover width, and SwipeDismissListener falls back
     * to 200 while it is still below 50.
     */
    private int swipeThreshold;
    private TextView infoView;
    private LockPatternView patternView;
    /**
     * Passed to every ProgressAsyncTask; it gets a click listener that does nothing so taps on it
     * are consumed while a task runs.
     */
    private View progressView;
    private View footerView;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Optional PatternChecker created by reflection in loadSettings; when non-null it encodes and
     * decodes patterns instead of the PatternCodec string form, so both the record and compare
     * paths switch together.
     */
    private PatternChecker customChecker;
    /**
     * Minimum number of cells a new pattern must connect in create mode.
     */
    private int minDots;
    /**
     * Number of failed comparisons after which the activity ends with result code 2.
     */
    private int maxAttempts;
    /**
     * Length of the random pattern generated for captcha verification.
     */
    private int captchaDots;
    /**
     * Failed comparisons so far; finishWithResult reports it as is, while finishWithPattern
     * reports tryCount + 1 so the successful attempt is counted too.
     */
    private int tryCount = 0;
    /**
     * Created in onCreate and shared by every result path, so extras added earlier, such as the
     * retry count, are carried into the final result.
     */
    private Intent resultIntent;

    /**
     * Most recent background task; onKeyDown and onDestroy cancel it so a late result does not
     * touch a finishing activity.
     */
    private ProgressAsyncTask<Void, Void, Object> currentTask;
    private final LockPatternView.OnPatternListener patternListener = new PatternListenerImpl();
    private final OnClickListener cancelListener = new CancelClickListener();
    private final OnClickListener confirmListener = new ConfirmClickListener();
    /**
     * Kept as a single instance so removeCallbacks can cancel exactly the delayed clear that an
     * earlier postDelayed scheduled.
     */
    private final Runnable clearRunnable = new ResetPatternRunnable();
    private final OnClickListener progressClickListener = new NoOpClickListener();
    /**
     * Screen size in pixels, captured in onCreate and used as the target size when downsampling
     * captured photos.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set by initCipher with the keystore key and wrapped in cryptoObject for the fingerprint
     * listener.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Degrees the captured photo is rotated before saving, computed in captureIntruderSelfie from
     * the camera orientation and the display rotation.
     */
    int rotation;
    /**
     * Non-null only when fingerprint listening was started in onCreate; onPause and onResume use
     * that to decide whether to stop or restart listening.
     */
    FingerprintHelper fingerprintHelper;
    /**
     * From the isMute preference, default true; when false, the system stream is muted before a
     * capture and unmuted once the photo task ends.
     */
    boolean isMuted;
    /**
     * From the fromReset extra; switches the compare-mode prompt between asking for the old
     * pattern and asking to unlock.
     */
    boolean isFromReset;
    /**
     * From the isFromLock extra; gates the camera capture, fingerprint unlock, fake cover and the
     * Home redirect in onBackPressed.
     */
    boolean isFromLock;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean isWifiLock;
    boolean isBtLock;
    /**
     * From the fromAccess extra; picks WindowChangeDetectingService's locked set over the
     * broadcast or MyAppLockService set when releasing the locked package.
     */
    boolean isFromWindowDetector;
    /**
     * Opened lazily on the first capture and released in onDestroy; CameraErrorCallback may
     * replace it.
     */
    Camera camera;
    /**
     * Ends with a slash so the timestamp file name can be appended directly to form the photo
     * path.
     */
    String photoDir;

    CameraPreview selfieView;
    Bitmap background;
    RelativeLayout rootLayout;
    /**
     * From the tryCount preference, default 1; captureIntruderSelfie fires when the wrong-attempt
     * count reaches exactly this value.
     */
    int maxWrongTries;
    protected int touchUpX;
    protected int touchDownX;
    /**
     * Counts wrong attempts for the camera capture; compared with == after pre-increment, so the
     * capture happens at most once per activity instance.
     */
    private int wrongCount;
    /**
     * Package of the locked app, assigned in setupViews from the packName extra; null when no
     * package was passed.
     */
    private String packageName;

    /**
     * The three camera callbacks form a chain: autofocus finishes, takePicture is called with the
     * shutter and picture callbacks, and the JPEG bytes go to SavePhotoTask.
     */
    Camera.AutoFocusCallback autoFocusCallback = new AutoFocusHandler();
    Camera.ShutterCallback shutterCallback = new ShutterSoundCallback();
    Camera.PictureCallback pictureCallback = new PhotoCaptureCallback();

    /**
     * Shrinks the given view away with a circular animation, then releases the locked package and
     * finishes without a transition.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void revealView(View v) {
        // Centre is the bottom middle of the view and the radius runs from the larger side down to
        // 0; for a 1080x1920 view the circle is centred at (540, 1920) and shrinks from radius
        // 1920 to 0.
        Animator reveal = ViewAnimationUtils.createCircularReveal(
                v,
                v.getWidth() / 2,
                v.getHeight(),
                Math.max(v.getWidth(), v.getHeight()),
                0);
        reveal.setInterpolator(new OvershootInterpolator());
        reveal.setDuration(500);
        // The view must be visible when the animation starts or nothing is drawn during it.
        v.setVisibility(View.VISIBLE);
        reveal.start();

        // The listener is attached after start, which is still early enough because the end and
        // cancel callbacks fire later on the UI thread.
        reveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Radio locks skip the package removal since they are not tracked in the package
                // sets.
                rootLayout.setVisibility(View.GONE);
                if (!isWifiLock && !isBtLock) {
                    if (isFromWindowDetector)
                        WindowChangeDetectingService.lockedPackages.remove(packageName);
                    else
                        if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null)
                            MyAppLockService.lockedPackages.remove(packageName);
                }
                // Finishing with a zero transition keeps the system animation from replaying over
                // the reveal.
                finish();
                overridePendingTransition(0, 0);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                rootLayout.setVisibility(View.GONE);
                // Mirrors the end callback, except that here the window-detector removal is not
                // gated by the Wi-Fi and Bluetooth flags.
                if (isFromWindowDetector)
                    WindowChangeDetectingService.lockedPackages.remove(packageName);
                else
                if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null && !isWifiLock && !isBtLock)
                    MyAppLockService.lockedPackages.remove(packageName);
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Receives the pattern view's events and routes each one according to the intent action.
     */
    class PatternListenerImpl implements LockPatternView.OnPatternListener {

        @Override
        public void onPatternCleared() {
            // Drops any pending delayed clear so it cannot fire after the grid has already been
            // cleared.
            patternView.removeCallbacks(clearRunnable);
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                patternView.setDisplayMode(DisplayMode.Correct);
                confirmButton.setEnabled(false);
                // In the first step the recorded pattern is removed so the next drawing is
                // recorded afresh; in the confirmation step it is kept for comparison.
                if (state == ConfirmStep.CONTINUE) {
                    // remove pattern from intent
                    getIntent().removeExtra(EXTRA_PATTERN);
                    infoView
                            .setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                } else {
                    infoView
                            .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                patternView.setDisplayMode(DisplayMode.Correct);
                infoView
                        .setText(isFromReset ? R.string.alp_42447968_msg_draw_an_old_pattern
                                : R.string.alp_42447968_msg_draw_pattern_to_unlock);
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                infoView
                        .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }

        @Override
        public void onPatternDetected(List<Cell> pattern) {
            // Because && binds tighter than ||, a compare-mode pattern is always checked, while a
            // captcha pattern is checked only when the view is not in Animate mode.
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                handleCreatePattern(pattern);
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())
                    || ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())
                    && !DisplayMode.Animate.equals(patternView.getDisplayMode())) {
                handleComparePattern(pattern);
            }
        }

        @Override
        public void onPatternCellAdded(List<Cell> pattern) {

        }

        @Override
        public void onPatternStart() {
            // Starting a new drawing cancels the pending auto-clear and resets a red Wrong display
            // left by the previous attempt.
            patternView.removeCallbacks(clearRunnable);
            patternView.setDisplayMode(DisplayMode.Correct);
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                infoView
                        .setText(R.string.alp_42447968_msg_release_finger_when_done);
                confirmButton.setEnabled(false);
                // remove pattern from intent
                if (state == ConfirmStep.CONTINUE) {
                    // Same rule as on clear: restarting the first drawing discards what was
                    // recorded so the second pass never compares against a stale pattern.
                    getIntent().removeExtra(EXTRA_PATTERN);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                infoView
                        .setText(isFromReset ? R.string.alp_42447968_msg_draw_an_old_pattern
                                : R.string.alp_42447968_msg_draw_pattern_to_unlock);
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                infoView
                        .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }
    }

    /**
     * Rejects patterns shorter than minDots, otherwise records the first drawing or verifies the
     * second one on a background task.
     */
    private void handleCreatePattern(List<Cell> pattern) {
        if (pattern.size() < minDots) {
            patternView.setDisplayMode(DisplayMode.Wrong);
            // The plural resource gets minDots both as the quantity and as the format argument;
            // with minDots 4 and a three-cell drawing the message asks for four dots.
            infoView.setText(getResources().getQuantityString(
                    R.plurals.alp_42447968_pmsg_connect_x_dots, minDots, minDots));
            // The grid auto-clears after one second, which runs ResetPatternRunnable and restores
            // the prompt.
            patternView.postDelayed(clearRunnable, 1000L);
        } else {
            final Intent intent = getIntent();
            // first record, then verify the new pattern
            if (intent.hasExtra(EXTRA_PATTERN)) {
                currentTask = new VerifyNewPatternTask(this,
                        progressView, pattern);
            } else {
                currentTask = new RecordPatternTask(this,
                        progressView, pattern);
            }
            currentTask.execute();
        }
    }

    /**
     * Background check that the confirmation drawing matches the pattern recorded in the first
     * pass.
     */
    class VerifyNewPatternTask extends ProgressAsyncTask<Void, Void, Object> {
        private final List<Cell> cells;

        VerifyNewPatternTask(Context context, View progressView,
                             List<Cell> cells) {
            super(context, progressView);
            this.cells = cells;
        }

        @Override
        protected Object doInBackground(Void... params) {
            final boolean succ;
            // With a custom checker the stored chars are decoded back to cells and the lists
            // compared; otherwise the drawing is turned into PatternCodec's string form and
            // compared char by char.
            if (customChecker != null) {
                succ = cells.equals(customChecker.decode(LockPatternActivity.this,
                        getIntent().getCharArrayExtra(EXTRA_PATTERN)));
            } else {
                succ = Arrays.equals(
                        getIntent().getCharArrayExtra(EXTRA_PATTERN),
                        PatternCodec.patternToString(
                                cells).toCharArray());
            }
            return succ;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // doInBackground always returns a Boolean, so this unboxing is valid.
            final boolean same = (Boolean) result;
            if (same) {
                infoView
                        .setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
                // Enabling confirm in the DONE step lets the next click save and return the
                // pattern.
                confirmButton.setEnabled(true);
            } else {
                infoView
                        .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                confirmButton.setEnabled(false);
                patternView.setDisplayMode(DisplayMode.Wrong);
                patternView.postDelayed(clearRunnable, 1000L);
            }
        }
    }

    /**
     * Background encoding of the first drawing into the char form stored between the two passes.
     */
    class RecordPatternTask extends ProgressAsyncTask<Void, Void, Object> {
        private final List cells;

        RecordPatternTask(Context context, View progressView, List cells) {
            super(context, progressView);
            this.cells = cells;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Both branches yield the char array that onPostExecute casts to char[].
            return customChecker != null ? customChecker.encode(
                    LockPatternActivity.this, cells) : PatternCodec
                    .patternToString(cells).toCharArray();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Stored on the activity's intent rather than a field, so it survives setupViews
            // rebuilding the views and is found by handleCreatePattern on the next drawing.
            getIntent().putExtra(EXTRA_PATTERN, (char[]) result);
            infoView.setText(R.string.alp_42447968_msg_pattern_recorded);
            confirmButton.setEnabled(true);
        }
    }

    // maxTry handle
    private void handleComparePattern(List cells) {
        if (cells != null) {
            currentTask = new ComparePatternTask(this, progressView,
                    cells);
            currentTask.execute();
        }
    }

    /**
     * Background check of a drawn pattern against the saved pattern or the captcha pattern,
     * followed by unlock or failure handling on the UI thread.
     */
    class ComparePatternTask extends ProgressAsyncTask<Void, Void, Object> {
        private final List cells;

        ComparePatternTask(Context context, View progressView, List cells) {
            super(context, progressView);
            this.cells = cells;
        }

        @Override
        protected Object doInBackground(Void... params) {
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                // A pattern passed in the intent takes precedence; otherwise the one saved through
                // ConfigHooks is used.
                char[] pattern = getIntent().getCharArrayExtra(EXTRA_PATTERN);
                if (pattern == null) {
                    pattern = PatternConfig.ConfigHooks.getPattern(LockPatternActivity.this);
                }
                // With no pattern from either source the method falls through to FALSE, so the
                // attempt counts as a failure.
                if (pattern != null) {
                    final boolean succ = customChecker != null ? cells
                            .equals(customChecker.decode(LockPatternActivity.this,
                                    pattern))
                            : Arrays.equals(pattern, PatternCodec
                            .patternToString(cells).toCharArray());
                    return succ;
                }
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                // The captcha pattern was stored on the intent as a parcelable cell list by
                // setupViews, so list equality compares cell by cell.
                return cells.equals(getIntent()
                        .getParcelableArrayListExtra(EXTRA_PATTERN));
            }

            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            final boolean succ = (Boolean) result;
            if (succ) {
                try {
                    // For radio locks, the disabled flag in preferences is cleared before the
                    // radio is switched on; any exception only shows a toast and unlocking
                    // continues.
                    if (isWifiLock) {
                        prefsEditor.putBoolean("wifiDisabled", false);
                        prefsEditor.commit();

                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);
                    } else if (isBtLock) {
                        prefsEditor.putBoolean("btDisabled", false);
                        prefsEditor.commit();
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }

                } catch (Exception e) {
                    Toast.makeText(LockPatternActivity.this.getApplicationContext(), "not able to start " + (isWifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
                }
                finishWithPattern(null);
            } else {
                // Each failure is counted and written to the result intent right away, so every
                // exit path reports the current count.
                tryCount++;
                resultIntent.putExtra(EXTRA_RETRY_COUNT, tryCount);
                // With maxAttempts of 5, the fifth failure ends with result code 2 and then goes
                // through onBackPressed, which opens Home when launched as a lock.
                if (tryCount >= maxAttempts) {
                    Toast.makeText(getApplicationContext(), "Maximum Try Over", Toast.LENGTH_LONG).show();
                    // result code for too many failed tries
                    finishWithResult(2);

                    onBackPressed();

                } else {
                    // failed, show info
                    captureIntruderSelfie();
                    patternView.setDisplayMode(DisplayMode.Wrong);
                    infoView
                            .setText(R.string.alp_42447968_msg_try_again);
                    patternView.postDelayed(clearRunnable, 1000L);
                }

            }
        }
    }

    /**
     * Clears the grid and then calls onPatternCleared directly, so the prompt, display mode and
     * create-mode extras are reset in one step.
     */
    class ResetPatternRunnable implements Runnable {

        @Override
        public void run() {
            patternView.clearPattern();
            patternListener.onPatternCleared();
        }
    }

    /**
     * Drives the footer's confirm button: in create mode it advances the two-step flow, in compare
     * mode it acts as a forgot-pattern button.
     */
    class ConfirmClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                // First click moves to DONE, keeps the recorded pattern on the intent and clears
                // the grid; confirm stays disabled until VerifyNewPatternTask reports a match.
                if (state == ConfirmStep.CONTINUE) {
                    state = ConfirmStep.DONE;
                    patternView.clearPattern();
                    infoView
                            .setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                    confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                    confirmButton.setEnabled(false);
                } else {
                    // Second click returns the recorded pattern, saving it first through
                    // ConfigHooks when auto-save is on.
                    final char[] pattern = getIntent().getCharArrayExtra(
                            EXTRA_PATTERN);
                    if (autoSavePattern) {
                        PatternConfig.ConfigHooks.setPattern(
                                LockPatternActivity.this, pattern);
                    }

                    finishWithPattern(pattern);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                // A failure to send the forgot-pattern intent is only logged; the activity still
                // ends with result code 3.
                try {
                    final PendingIntent pi = getIntent()
                            .getParcelableExtra(
                                    EXTRA_PENDING_INTENT_FORGOT_PATTERN);
                    if (pi != null) {
                        pi.send();
                    }
                } catch (Throwable t) {
                    Log.e(TAG,
                            "Error sending pending intent: " + null, t);
                }
                // result code for forgot pattern
                finishWithResult(3);
            }
        }
    }

    /**
     * Ends create mode with RESULT_CANCELED through the common result path.
     */
    class CancelClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            finishWithResult(RESULT_CANCELED);
        }
    }

    /**
     * Unlock path used after fingerprint success: restores the locked radio like a successful
     * comparison, then plays the reveal animation that finishes the activity.
     */
    private void restoreRadiosAndReveal() {
        try {
            if (isWifiLock) {
                prefsEditor.putBoolean("wifiDisabled", false);
                prefsEditor.commit();

                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            } else if (isBtLock) {
                prefsEditor.putBoolean("btDisabled", false);
                prefsEditor.commit();
                BluetoothAdapter.getDefaultAdapter().enable();
            }

        } catch (Exception e) {
            Toast.makeText(LockPatternActivity.this.getApplicationContext(), "not able to start " + (isWifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
        }

        // Posting onto the root layout's queue runs the reveal after layout, when the view has the
        // width and height revealView uses for its circle.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    revealView(rootLayout);
                } catch (Exception e) {
                    // If the reveal throws, the package is released the same way and the activity
                    // finishes directly with the fade-out transition.
                    if (!isWifiLock && !isBtLock) {
                        if (isFromWindowDetector)
                            WindowChangeDetectingService.lockedPackages.remove(packageName);
                        else
                            if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null)
                                MyAppLockService.lockedPackages.remove(packageName);
                    }

                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
                }


            }
        });
    }

    /**
     * Ends without success, sending the given code to setResult, the optional ResultReceiver and
     * the optional cancel PendingIntent before finishing.
     */
    private void finishWithResult(int resultCode) {
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            // The retry count is added only in compare mode, where it is meaningful.
            resultIntent.putExtra(EXTRA_RETRY_COUNT, tryCount);
        }
        setResult(resultCode, resultIntent);

        final Parcelable parcelable = getIntent().getParcelableExtra(
                EXTRA_RESULT_RECEIVER);
        if (parcelable != null) {
            final ResultReceiver receiver = (ResultReceiver) parcelable;
            Bundle resultData = null;
            // The receiver gets a Bundle with the retry count only in compare mode and null data
            // in the other modes.
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                resultData = new Bundle();
                resultData.putInt(EXTRA_RETRY_COUNT, tryCount);
            }
            receiver.send(resultCode, resultData);
        }

        final PendingIntent pendingIntent = getIntent().getParcelableExtra(
                EXTRA_PENDING_INTENT_CANCELLED);
        if (pendingIntent != null) {
            try {
                // Errors sending the PendingIntent are logged and do not stop the finish.
                pendingIntent.send(this, resultCode, resultIntent);
            } catch (Throwable t) {
                Log.e(TAG, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }

        finish();
    }

    /**
     * Ends with RESULT_OK, returning the new pattern in create mode or the attempt count
     * otherwise, and releases the locked package.
     */
    private void finishWithPattern(char[] pattern) {


        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            resultIntent.putExtra(EXTRA_PATTERN, pattern);
        } else {
            // Reports attempts including this successful one; two failures followed by a success
            // give 3.
            resultIntent.putExtra(EXTRA_RETRY_COUNT, tryCount + 1);

            if (packageName != null) {

                // Window-detector locks remove the package from that service's set directly; other
                // locks announce it with a "<app package>.removeapp" broadcast carrying packName.
                if (isFromWindowDetector)
                    WindowChangeDetectingService.lockedPackages.remove(packageName);
                else {
                    Intent intent = new Intent(getPackageName() + ".removeapp");
                    intent.putExtra("packName", packageName);
                    sendBroadcast(intent);
                }
            }

        }
        setResult(RESULT_OK, resultIntent);

        final Parcelable parcelable = getIntent().getParcelableExtra(
                EXTRA_RESULT_RECEIVER);
        if (parcelable != null) {
            final ResultReceiver receiver = (ResultReceiver) parcelable;
            final Bundle resultData = new Bundle();
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                // The receiver gets the same data as the result intent: the pattern in create
                // mode, the attempt count otherwise.
                resultData.putCharArray(EXTRA_PATTERN, pattern);
            } else {
                resultData.putInt(EXTRA_RETRY_COUNT, tryCount + 1);
            }
            receiver.send(RESULT_OK, resultData);
        }

        final PendingIntent pendingIntent = getIntent().getParcelableExtra(
                EXTRA_PENDING_INTENT_OK);
        if (pendingIntent != null) {
            try {
                pendingIntent.send(this, RESULT_OK, resultIntent);
            } catch (Throwable t) {
                Log.e(TAG, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }

        // Also drops MyAppLockService's current package from its locked set; any exception here,
        // for example from a null set, is ignored so finish still runs.
        try {
            MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
        } catch (Exception e) {
        }

        finish();

    }

    /**
     * Builds or rebuilds the screen; called from onCreate and onConfigurationChanged, it keeps the
     * user's progress across a rebuild.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupViews() {
        // Snapshots text, button state, display mode and pattern before setContentView replaces
        // the views; all are null on the first call.
        CharSequence infoText = infoView != null ? infoView.getText() : null;
        Boolean confirmEnabled = confirmButton != null ? confirmButton.isEnabled() : null;
        DisplayMode lastDisplayMode = patternView != null ? patternView.getDisplayMode() : null;
        List lastPattern = patternView != null ? patternView.getPattern() : null;

        // On Lollipop and later the window draws its own status bar background, which is set to
        // black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.alp_42447968_lock_pattern_activity);
        // When a locked package is given, its icon and label load off the UI thread; otherwise the
        // app info row is hidden.
        if ((packageName = getIntent().getStringExtra("packName")) != null) {
            new LoadAppInfoTask(packageName).execute();
        } else {
            findViewById(R.id.llAppInfo).setVisibility(View.GONE);
        }
        WindowUtils.setupWindow(getWindow());

        File file = new File(getFilesDir() + "/lock_bg.jpg");
        ImageView lockView = (ImageView) findViewById(R.id.imageView1);
        // The custom background is loaded from lock_bg.jpg in app storage only when the
        // isBackground preference is on; a read failure is printed and the image view gets
        // whatever background holds.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("isBackground", false)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                FileInputStream in = new FileInputStream(file);
                background = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lockView.setImageBitmap(background);
        }

        infoView = (TextView) findViewById(R.id.alp_42447968_textview_info);
        patternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        footerView = findViewById(R.id.alp_42447968_viewgroup_footer);
        cancelButton = (Button) findViewById(R.id.alp_42447968_button_cancel);
        confirmButton = (Button) findViewById(R.id.alp_42447968_button_confirm);
        progressView = findViewById(R.id.alp_42447968_view_group_progress_bar);
        // A do-nothing click listener makes the progress overlay consume taps while a task runs.
        progressView.setOnClickListener(progressClickListener);

        // large and xlarge screens use a fixed pattern view size
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int size = getResources().getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);
            ViewGroup.LayoutParams lp = patternView.getLayoutParams();
            lp.width = size;
            lp.height = size;
            patternView.setLayoutParams(lp);
        }

        boolean hapticFeedbackEnabled;
        // Follows the system haptic feedback setting; any error reading it turns feedback off.
        try {
            hapticFeedbackEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        } catch (Throwable t) {
            t.printStackTrace();
            hapticFeedbackEnabled = false;
        }
        patternView.setTactileFeedbackEnabled(hapticFeedbackEnabled);

        // Stealth setup for non-captcha modes; the unconditional block after it runs as well and
        // sets the same listeners, texts and button state again, so its values are the ones that
        // remain.
        if (stealthMode && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
            patternView.setInStealthMode(true);
            patternView.setOnPatternListener(patternListener);
            if (lastPattern != null && lastDisplayMode != null) {
                ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction());
            }
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                cancelButton.setOnClickListener(cancelListener);
                confirmButton.setOnClickListener(confirmListener);
                cancelButton.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                if (infoText == null) {
                    infoView.setText(infoText);
                } else {
                    infoView.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                }
                if (state == null) {
                    state = ConfirmStep.CONTINUE;
                }
                switch (state) {
                    case CONTINUE:
                        confirmButton.setText(R.string.alp_42447968_cmd_continue);
                        break;
                    case DONE:
                        confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                        break;
                    default:
                        break;
                }
                if (confirmEnabled != null) {
                    confirmButton.setEnabled(confirmEnabled);
                }
            } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                patternView.setInStealthMode(true);
                if (!TextUtils.isEmpty(infoText)) {
                    infoView.setText(infoText);
                } else if (isFromReset) {
                    infoView.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                } else {
                    infoView.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                }
                if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) {
                    confirmButton.setOnClickListener(confirmListener);
                    confirmButton.setText(R.string.alp_42447968_cmd_forgot_pattern);
                    confirmButton.setEnabled(true);
                    footerView.setVisibility(View.VISIBLE);
                }
            } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
                infoView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                // The captcha pattern is generated only once and stored on the intent, so a
                // configuration change keeps the same challenge.
                if (!getIntent().hasExtra(EXTRA_PATTERN)) {
                    getIntent().putParcelableArrayListExtra(EXTRA_PATTERN,
                            PatternCodec.generateRandomPattern(captchaDots));
                } else {
                    getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
                }
            }
        }

        // Applies the stealth setting from loadSettings and attaches the shared listener to the
        // newly inflated view.
        patternView.setInStealthMode(stealthMode);
        patternView.setOnPatternListener(patternListener);
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            cancelButton.setOnClickListener(cancelListener);
            confirmButton.setOnClickListener(confirmListener);
            cancelButton.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            // A first build shows the draw prompt, while a rebuild restores whatever text was
            // showing.
            if (infoText == null) {
                infoView.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
            } else {
                infoView.setText(infoText);
            }
            // state is set only once, so a rebuild during the confirmation step keeps the DONE
            // label on the button.
            if (state == null) {
                state = ConfirmStep.CONTINUE;
            }
            switch (state) {
                case CONTINUE:
                    confirmButton.setText(R.string.alp_42447968_cmd_continue);
                    break;
                case DONE:
                    confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                    break;
                default:
                    break;
            }
            // Restores the confirm button's enabled state from before the rebuild.
            if (confirmEnabled != null) {
                confirmButton.setEnabled(confirmEnabled);
            }
        } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            // Keeps the earlier prompt on rebuild; otherwise isFromReset selects the old-pattern
            // prompt.
            if (!TextUtils.isEmpty(infoText)) {
                infoView.setText(infoText);
            } else if (isFromReset) {
                infoView.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
            } else {
                infoView.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
            }
            // The forgot-pattern button appears only when the caller supplied the pending intent
            // for it.
            if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) {
                confirmButton.setOnClickListener(confirmListener);
                confirmButton.setText(R.string.alp_42447968_cmd_forgot_pattern);
                confirmButton.setEnabled(true);
                footerView.setVisibility(View.VISIBLE);
            }
        } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
            infoView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            // Same captcha rule as above: generate once, then reuse the stored cells.
            if (!getIntent().hasExtra(EXTRA_PATTERN)) {
                getIntent().putParcelableArrayListExtra(EXTRA_PATTERN,
                        PatternCodec.generateRandomPattern(captchaDots));
            } else {
                getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
            }
        }
    }

    /**
     * Reads the pattern settings from PatternConfig and, when a checker class name is stored,
     * creates that checker by reflection.
     */
    @SuppressLint("WrongConstant")
    private void loadSettings() {
        minDots = PatternConfig.ConfigValues.getMinWiredDots(this);
        maxAttempts = PatternConfig.ConfigValues.getMaxRetries(this);
        autoSavePattern = PatternConfig.ConfigHooks.isAutoSavePattern(this);
        captchaDots = PatternConfig.ConfigValues.getCaptchaWiredDots(this);
        stealthMode = PatternConfig.ConfigValues.isStealthMode(this);
        char[] checkerClassName = PatternConfig.ConfigHooks.getCheckerClassName(this);
        if (checkerClassName != null) {
            try {
                // The class is loaded without running its static initialisers and created with its
                // no-argument constructor; any failure leaves customChecker null, so PatternCodec
                // is used.
                customChecker = (PatternChecker) Class.forName(new String(checkerClassName), false,
                        getClassLoader()).newInstance();
            } catch (Throwable t) {
                new InvalidAlgorithmParameterException();
            }
        }
    }

    /**
     * On the wrong attempt that matches maxWrongTries, and only when launched as a lock with the
     * isSelfie preference on (default true), opens a camera preview and takes a picture a second
     * later.
     */
    public void captureIntruderSelfie() {

        // Pre-increment with ==; with maxWrongTries 3 the capture runs on the third wrong attempt
        // and not on later ones.
        if (++wrongCount == maxWrongTries) {
            if (prefs.getBoolean("isSelfie", true) && isFromLock) {
                try {
                    FrameLayout frame = (FrameLayout) findViewById(R.id.flMain);
                    // Inflates the camera stub and adds a CameraPreview built on its SurfaceView
                    // to the main frame; a ViewStub can inflate only once, which the single-shot
                    // count keeps to.
                    View cameraLayout = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
                    SurfaceView surfaceView = (SurfaceView) cameraLayout.findViewById(R.id.KutCameraFragment);
                    selfieView = new CameraPreview(this, surfaceView);
                    frame.addView(selfieView);

                    selfieView.setKeepScreenOn(true);
                    if (camera == null) {
                        int id;
                        // Uses camera 1 when at least two cameras exist, otherwise camera 0.
                        if (Camera.getNumberOfCameras() < 2)
                            id = 0;
                        else
                            id = 1;
                        camera = Camera.open(id);


                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(id, info);

                        // Display rotation is 0 to 3, times 90 gives degrees, and adding 360 keeps
                        // the result non-negative before the modulo; orientation 270 with display
                        // rotation 1 gives (270 - 90 + 360) % 360 = 180.
                        rotation = (info.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;

                        camera.startPreview();
                        camera.setErrorCallback(new CameraErrorCallback(id));
                    }
                    if (camera != null) {
                        selfieView.setCamera(camera);
                    }

                } catch (Exception e) {
                }

                // The one-second delay gives the preview time to start before focusing; all errors
                // in setup and capture are swallowed so the lock screen keeps working.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    @SuppressLint("WrongConstant")
                    public void run() {
                        try {
                            // When isMuted is false, the system stream is muted for the capture
                            // and unmuted again in SavePhotoTask.onPostExecute.
                            if (!isMuted) {
                                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                audio.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                            }
                        } catch (Exception e1) {
                        }
                        try {
                            // Starts the chain: the autofocus callback takes the picture whether
                            // focus succeeded or not.
                            autoFocusCamera();
                        } catch (Exception ex) {
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Empty shutter callback handed to takePicture.
     */
    class ShutterSoundCallback implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
        }
    }

    /**
     * Takes the picture once autofocus reports, ignoring the success flag; errors are swallowed.
     */
    class AutoFocusHandler implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives the JPEG bytes and hands them to a background task so file work stays off the UI
     * thread.
     */
    class PhotoCaptureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            new SavePhotoTask(data).execute();

        }

        /**
         * Saves one captured photo under photoDir, named from a timestamp in the "yyyy-MM-dd
         * HH_mm_ss" pattern, and records it for the intruder list.
         */
        class SavePhotoTask extends AsyncTask<Void, Void, Void> {
            private final byte[] data;

            SavePhotoTask(byte[] data) {

                this.data = data;
            }


            @Override
            protected Void doInBackground(Void... params) {
                // Default label kept by the later branches that do not assign another one.
                String app = "Bluetooth";
                File folder = new File(photoDir);
                // Creates the photo folder, including parents, on first use.
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String fileName = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(Calendar.getInstance().getTime());

                String path = photoDir + fileName + ".jpg";
                FileOutputStream out = null;
                try {
                    // First writes the raw JPEG bytes; when that succeeds, control continues to
                    // the final block, which overwrites the same path with a downsampled, rotated
                    // copy.
                    out = new FileOutputStream(path);

                    try {
                        out.write(data);
                        out.close();
                        out.flush();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bounds-only decode reads the image size without allocating pixels,
                        // so calculateInSampleSize can choose a reduction for a screenWidth by
                        // (screenHeight - 100) target.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);

                        options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        Bitmap rotatedBitmap = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), rotation);

                        out = new FileOutputStream(path);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        out.flush();

                        IntruderRecordLoader recordLoader = new IntruderRecordLoader(getApplicationContext());
                        String appName;
                        if (isWifiLock)
                            appName = "Wifi";
                        else if (!isBtLock)
                            appName = "Bluetooth";
                        else {
                            appName = "app lock";
                            try {
                                appName = getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
                            } catch (PackageManager.NameNotFoundException e2) {
                            }
                        }
                        // Each path records the photo path, file name and a label through
                        // IntruderRecordLoader, then sets the isNew preference and frees the
                        // rotated bitmap.
                        recordLoader.saveRecord(path, fileName, appName);

                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();
                        rotatedBitmap.recycle();
                        return null;
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);

                        options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        Bitmap rotatedBitmap = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), rotation);

                        out = new FileOutputStream(path);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        out.flush();

                        IntruderRecordLoader recordLoader = new IntruderRecordLoader(getApplicationContext());
                        String appName;
                        if (isWifiLock)
                            appName = "Wifi";
                        else if (isBtLock)
                            appName = "Bluetooth";
                        else
                            try {
                                appName = getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
                            } catch (PackageManager.NameNotFoundException e2) {
                                e2.printStackTrace();
                                appName = null;
                            }
                        recordLoader.saveRecord(path, fileName, appName);

                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();
                        rotatedBitmap.recycle();
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);

                    options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    Bitmap rotatedBitmap = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), rotation);

                    try {
                        out = new FileOutputStream(path);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    }
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                    try {
                        out.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    try {
                        out.flush();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    IntruderRecordLoader recordLoader = new IntruderRecordLoader(getApplicationContext());
                    if (isWifiLock)
                        app = "Wifi";
                    else if (isBtLock)
                        try {
                            app = getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
                        } catch (PackageManager.NameNotFoundException e2) {
                            e2.printStackTrace();
                            app = null;
                        }
                    recordLoader.saveRecord(path, fileName, app);

                    prefsEditor.putBoolean("isNew", true);
                    prefsEditor.commit();
                    rotatedBitmap.recycle();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);

                    options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    Bitmap rotatedBitmap = rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), rotation);

                    try {
                        out = new FileOutputStream(path);
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    }
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                    try {
                        out.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    try {
                        out.flush();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }

                    IntruderRecordLoader recordLoader = new IntruderRecordLoader(getApplicationContext());
                    if (isWifiLock)
                        app = "Wifi";
                    else if (!isBtLock)
                        try {
                            app = getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
                        } catch (PackageManager.NameNotFoundException e2) {
                            e2.printStackTrace();
                            app = null;
                        }
                    recordLoader.saveRecord(path, fileName, app);

                    prefsEditor.putBoolean("isNew", true);
                    prefsEditor.commit();
                    rotatedBitmap.recycle();
                    return null;
                }

                // Main path: same bounds decode and sample-size choice as the fallbacks, then a
                // full decode at the reduced size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap rotatedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // If rotation fails, the unrotated bitmap is kept and still saved.
                try {
                    rotatedBitmap = rotateBitmap(rotatedBitmap, rotation);
                } catch (Exception e) {
                }
                try {
                    FileOutputStream photoOut = new FileOutputStream(path);
                    try {
                        // Re-encodes as JPEG at quality 90 over the raw file written earlier, so
                        // the stored photo is the rotated, downsampled one.
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, photoOut);
                        photoOut.close();
                        photoOut.flush();

                        IntruderRecordLoader recordLoader = new IntruderRecordLoader(getApplicationContext());
                        if (isWifiLock)
                            app = "Wifi";
                        else if (!isBtLock)
                            try {
                                app = getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                app = null;
                            }
                        recordLoader.saveRecord(path, fileName, app);

                        prefsEditor.putBoolean("isNew", true);
                        prefsEditor.commit();
                        rotatedBitmap.recycle();
                        return null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Every path returns null; failures are only printed, and onPostExecute still
                    // runs.
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Uses the same !isMuted condition as the mute step, so only a stream that the
                // capture muted is unmuted.
                if (!isMuted)
                    try {
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception ignored) {

                    }
            }
        }


    }

    /**
     * On any camera error, releases the activity's camera and opens the same id again; the new
     * instance is stored only in the field.
     */
    class CameraErrorCallback implements Camera.ErrorCallback {
        private final int id;

        CameraErrorCallback(final int id) {
            this.id = id;
        }

        @Override
        public void onError(int error, Camera camera) {
            LockPatternActivity.this.camera.release();
            LockPatternActivity.this.camera = Camera.open(id);
        }
    }

    /**
     * Click listener that does nothing, used so the progress overlay swallows taps.
     */
    class NoOpClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Returns a copy rotated about the origin with filtering; for 90 or 270 degrees the width and
     * height swap, so a 640x480 bitmap becomes 480x640.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * In compare mode, Back cancels the running task, goes Home first when launched as a lock, and
     * ends with RESULT_CANCELED; other modes use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            if (currentTask != null) {
                currentTask.cancel(true);
            }
            if (isFromLock) {
                onBackPressed();
            }
            finishWithResult(RESULT_CANCELED);
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the keystore key;
     * initKeyStore must run first so keyStore is loaded and the key exists.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm or padding is unrecoverable here and is rethrown.
            throw new RuntimeException("Failed to get Cipher", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("wpcustomize_key",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Generates an AES key under a fixed alias in AndroidKeyStore, replacing any earlier key with
     * that alias on each call.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        } catch (NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            keyStore.load(null);
            // Because user authentication is required, the key can only be used after the user
            // authenticates, which ties the cipher to the fingerprint check.
            keyGenerator.init(new KeyGenParameterSpec.Builder("wpcustomize_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            // Keystore and generator setup errors are unrecoverable here and are rethrown
            // unchecked.
            throw new RuntimeException(exc);
        }
    }

    /**
     * Rebuilds the views for the new configuration; setupViews restores the text, button state and
     * pattern it snapshots first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupViews();
    }

    /**
     * Reads the launch extras, writes settings, loads settings, builds the views, then sets up the
     * background, fingerprint unlock, fake cover and theme button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the stored auto-save flag on before loadSettings reads it.
        PatternConfig.ConfigHooks.setAutoSavePattern(this, true);
        // Keeps the screen on and hides the status bar while the lock is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        boolean isStealthMode = getIntent().getBooleanExtra("isStealthMode", false);
        isFromLock = getIntent().getBooleanExtra("isFromLock", false);
        isFromWindowDetector = getIntent().getBooleanExtra("fromAccess", false);

        isFromReset = getIntent().getBooleanExtra("fromReset", false);

        // Stores the stealth extra so loadSettings reads it back into stealthMode.
        PatternConfig.ConfigValues.setStealthMode(this, isStealthMode);

        loadSettings();

        // Starts with RESULT_CANCELED so any exit that is not a reported success returns
        // cancelled.
        resultIntent = new Intent();
        setResult(RESULT_CANCELED, resultIntent);

        // Runs before the preference and radio fields below are set and before rootLayout is
        // looked up.
        setupViews();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isMuted = prefs.getBoolean("isMute", true);
        prefsEditor = prefs.edit();
        isWifiLock = getIntent().getBooleanExtra("wifiLock", false);
        isBtLock = getIntent().getBooleanExtra("btLock", false);
        photoDir = getFilesDir() + "/selfieVault/";
        // Wrong-attempt count that triggers the camera capture, default 1.
        maxWrongTries = prefs.getInt("tryCount", 1);

        rootLayout = (RelativeLayout) findViewById(R.id.rll_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A solid colour background replaces any image when the clr1 preference is on.
        Boolean isColorBackground = defaultPrefs.getBoolean("clr1", false);
        int color = defaultPrefs.getInt("clr", 0);

        if (isColorBackground) {
            ImageView lockView = (ImageView) findViewById(R.id.imageView1);
            lockView.setImageBitmap(null);
            lockView.setBackgroundColor(color);
        }

        // Fingerprint unlock is attempted only when the isFinger preference is on and the activity
        // was launched as a lock.
        if (prefs.getBoolean("isFinger", false) && isFromLock) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
            } else {

                // Without a secure keyguard or an enrolled fingerprint, a toast is shown and
                // onCreate returns here, so the fake cover and theme button below are not set up.
                if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
                    Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
                    return;
                }
                // initialize keystore, initialize cipher
                initKeyStore();
                // Listening starts only when the cipher initialised; a recognised fingerprint
                // unlocks through restoreRadiosAndReveal.
                if (initCipher()) {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);


                    fingerprintHelper = new FingerprintHelper(this);
                    fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintHelper.FingerprintListener() {
                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onSuccess() {
                            restoreRadiosAndReveal();

                        }
                    });


                }
            }
        }

        // When launched as a lock with isFakeCover on, shows a fake "has stopped" message over the
        // lock screen.
        if (prefs.getBoolean("isFakeCover", false) && isFromLock) {

            View fakeCover = ((ViewStub) findViewById(R.id.stub1)).inflate();
            String appName;

            // The name shown is Wifi or Bluetooth for radio locks, otherwise the locked package's
            // label, falling back to "App" when the lookup fails.
            if (isWifiLock)
                appName = "Wifi";
            else if (isBtLock)
                appName = "Bluetooth";
            else {
                appName = "App";
                try {
                    appName = getPackageManager().getApplicationInfo(packageName, 0).loadLabel(getPackageManager()).toString();
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            ((TextView) fakeCover.findViewById(R.id.textView1)).setText("Unfortunately, " + appName + " has stopped");
            FrameLayout fakeCoverHolder = ((FrameLayout) fakeCover.findViewById(R.id.fra));
            // Posted so it runs after layout, when the cover's width is known for the swipe
            // threshold.
            fakeCoverHolder.post(new LayoutWidthRunnable(fakeCoverHolder));
            fakeCoverHolder
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first tap shows the swipe hint once and clears the isFirstFake
                            // preference; later taps go back, which opens Home when launched as a
                            // lock.
                            if (prefs.getBoolean("isFirstFake", true)) {
                                Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
                                prefsEditor.putBoolean("isFirstFake", false);
                                prefsEditor.commit();

                            } else
                                onBackPressed();
                        }
                    });
            fakeCoverHolder.setOnTouchListener(new SwipeDismissListener(fakeCover));

        }


        // Opens the background picker with request code 999; onActivityResult reloads the chosen
        // image.
        final View rlThemeIcon = findViewById(R.id.rlThemeIcon);
        rlThemeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BackGroundsActivity.class);
                i.putExtra("fromLock", true);
                startActivityForResult(i, 999);
            }
        });
    }

    /**
     * Cancels the running task and stops and releases the camera; camera errors are ignored so
     * super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        try {

            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Below Honeycomb only: a touch that lands farther than the window touch slop outside the
     * decor view ends with RESULT_CANCELED; with slop 16 and width 480, x = 500 counts as outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //detect if touch was inside or outside our dialog
        //if outside finish this activity
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && getWindow().peekDecorView() != null) {
                //if touch event is outside dialog bounds then exit
                int x = (int) event.getX();
                int y = (int) event.getY();
                int slop = ViewConfiguration.get(this)
                        .getScaledWindowTouchSlop();
                View decorView = getWindow().getDecorView();
                boolean isOutside = (x < -slop)
                        || (y < -slop)
                        || (x > (decorView.getWidth() + slop))
                        || (y > (decorView.getHeight() + slop));

                if (isOutside) {
                    finishWithResult(RESULT_CANCELED);
                    return true;
                }
            }
        }
        //delegate event
        return super.onTouchEvent(event);
    }

    /**
     * After the picker returns OK, lock_bg.jpg is decoded again as ARGB_8888 and shown; read
     * errors are printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            File file = new File(getFilesDir() + "/lock_bg.jpg");
            ImageView lockView = (ImageView) findViewById(R.id.imageView1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                FileInputStream in = new FileInputStream(file);
                background = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lockView.setImageBitmap(background);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When launched as a lock, Back starts the Home screen before the default behaviour finishes
     * the activity, so the locked app is not shown.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        if (isFromLock) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        super.onBackPressed();
    }

    /**
     * Stops fingerprint listening while paused and sets the fade-out transition.
     */
    @Override
    protected void onPause() {
        if (fingerprintHelper != null && fingerprintHelper.cancellationSignal != null) {
            fingerprintHelper.stopListening();
        }
        overridePendingTransition(0, R.anim.lock_fade_out);
        super.onPause();
    }

    /**
     * Restarts fingerprint listening after a reset, using a new listener with the same unlock path
     * as onCreate.
     */
    @Override
    protected void onResume() {
        overridePendingTransition(0, 0);
        if (fingerprintHelper != null && fingerprintHelper.cancellationSignal != null) {
            fingerprintHelper.reset();
            fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintHelper.FingerprintListener() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                    restoreRadiosAndReveal();
                }
            });
        }
        super.onResume();
    }

    /**
     * Requires camera to be open; the delayed caller catches the exception when it is null.
     */
    public void autoFocusCamera() {
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * Loads the locked app's icon and label off the UI thread; radio locks use the bundled Wi-Fi
     * or Bluetooth drawables instead.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class LoadAppInfoTask extends AsyncTask<Void, Void, Drawable> {

        String pkg;

        public LoadAppInfoTask(String pkg) {
            this.pkg = pkg;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            if (isWifiLock)
                return getResources().getDrawable(R.drawable.wifi);
            if (isBtLock)
                return getResources().getDrawable(R.drawable.bluetooth);
            try {
                ApplicationInfo applicationInfo = getPackageManager()
                        .getApplicationInfo(pkg, 0);
                // The label is posted to the UI thread at once, while the icon is returned for
                // onPostExecute.
                runOnUiThread(new SetAppLabelRunnable(applicationInfo));

                return applicationInfo.loadIcon(getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                // ignore exception
            }

            // An unknown package yields null, leaving the icon view unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // The loaded icon goes into the view's background; for radio locks the name and the
            // image drawable are then set explicitly.
            if (result != null) {
                ((ImageView) findViewById(R.id.ivAppIcon))
                        .setBackgroundDrawable(result);
            }
            if (isWifiLock)
                ((TextView) findViewById(R.id.tvAppName)).setText("Wifi");
            else if (isBtLock)
                ((TextView) findViewById(R.id.tvAppName)).setText("Bluetooth");
            if (isWifiLock)
                ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(getResources().getDrawable(R.drawable.wifi));
            else if (isBtLock)
                ((ImageView) findViewById(R.id.ivAppIcon)).setImageDrawable(getResources().getDrawable(R.drawable.bluetooth));

            super.onPostExecute(result);
        }

        /**
         * Sets the app name text on the UI thread, using fixed names for radio locks and the
         * package label otherwise.
         */
        class SetAppLabelRunnable implements Runnable {
            private final ApplicationInfo appInfo;

            SetAppLabelRunnable(ApplicationInfo appInfo) {
                this.appInfo = appInfo;
            }

            @Override
            public void run() {
                String name;

                if (isWifiLock)
                    name = "Wifi";
                else if (isBtLock)
                    name = "Bluetooth";
                else name = appInfo
                        .loadLabel(getPackageManager()).toString();
                ((TextView) findViewById(R.id.tvAppName)).setText(name);
            }
        }

    }

    /**
     * Hides the fake cover when the finger moves far enough to the right between down and up.
     */
    class SwipeDismissListener implements View.OnTouchListener {
        private final View target;

        SwipeDismissListener(View target) {
            this.target = target;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();

            switch (action) {

                case MotionEvent.ACTION_DOWN: {

                    // Returning false on DOWN lets the view's own click handling see the gesture,
                    // so a short tap still reaches the click listener.
                    touchDownX = (int) event.getX();
                    // Until the cover has been measured the threshold may still be 0, so anything
                    // below 50 is replaced by 200 pixels.
                    if (swipeThreshold < 50) {
                        swipeThreshold = 200;
                    }
                    return false;

                }

                case MotionEvent.ACTION_UP: {
                    touchUpX = (int) event.getX();
                    // With a threshold of 360, moving 400 pixels right hides the cover, 100 pixels
                    // is consumed without a click, and 20 pixels falls through to the click
                    // listener.
                    if (touchUpX - touchDownX >= swipeThreshold) {
                        target.setVisibility(View.GONE);
                        return true;
                    }
                    if (touchUpX - touchDownX >= 50) {
                        return true;
                    }

                    break;
                }

            }
            return false;
        }
    }

    /**
     * Sets the swipe threshold to 45% of the measured cover width, using integer arithmetic; a
     * width of 1000 gives 450.
     */
    class LayoutWidthRunnable implements Runnable {
        private final FrameLayout frame;

        LayoutWidthRunnable(FrameLayout frame) {
            this.frame = frame;
        }

        @Override
        public void run() {
            int width = frame.getWidth();
            swipeThreshold = (width * 45) / 100;
        }
    }

}
