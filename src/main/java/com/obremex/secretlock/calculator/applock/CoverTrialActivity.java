/*
 * Shows a full-screen cover that closes with RESULT_OK only when the user swipes right across the
 * frame far enough, while a button slides the cover image in and a tap on the frame shows a hint.
 * When the "faceDown" preference is set, an accelerometer listener waits for the device to lie
 * face down. It then acts once on the saved "selectedPos": it opens a stored package, a stored URL
 * or the home screen. Each stop unregisters that listener and schedules a one-second check that
 * finishes this screen and the other screens held in static instance fields if a call is active,
 * another app is in front or the screen is off.
 */
package com.obremex.secretlock.calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MainActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.SettingActivity;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CoverTrialActivity extends Activity {

    /**
     * Created with the activity, but registered only when "faceDown" was true in onCreate;
     * otherwise sensorManager stays null and onResume and onStop skip it.
     */
    private SensorEventListener sensorListener = new TiltSensorListener();
    Sensor sensor;
    SharedPreferences prefs;
    SensorManager sensorManager;
    ImageView coverImage;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    // Runs the check scheduled at each stop; cancelled at destroy.
    Timer exitTimer;
    /**
     * X positions in pixels, relative to the frame, of the last touch down and touch up; their
     * difference decides whether a swipe happened.
     */
    int touchEndX;
    int touchStartX;
    /**
     * Minimum rightward travel in pixels; set after layout to 45% of the frame width, and raised
     * to 200 at touch down while still below 50.
     */
    int swipeThreshold;
    /**
     * Read from "selectedPos" only when "faceDown" is set: 0 opens the home screen, 1 launches the
     * stored package, 2 opens the stored URL.
     */
    public int selectedPos;
    String redirectUrl;
    /**
     * Set on the first face-down reading so the redirect runs at most once per instance; nothing
     * here resets it.
     */
    boolean redirecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_fake_cover_trial);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        coverImage = (ImageView) findViewById(R.id.imageView1);

        {
            View button = findViewById(R.id.button2);
            // The animation is loaded once here and the same object is restarted on every click.
            button.setOnClickListener(new AnimateOnClickListener(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left_to_right)));
        }

        {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame);
            // Posted so it runs after the first layout pass, when getWidth returns the measured
            // width instead of 0.
            frameLayout.post(new SwipeThresholdUpdater(frameLayout));
            frameLayout.setOnClickListener(new HintClickListener());
            frameLayout.setOnTouchListener(new SwipeTouchListener());
        }

        // Any exception, such as get(0) on an empty accelerometer list, is swallowed and the
        // screen works without the face-down redirect.
        try {
            boolean faceDown = prefs.getBoolean("faceDown", false);
            if (faceDown) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so the closing transition uses R.anim.exit.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // Re-adds the listener that onStop removed; sensorManager is non-null only when
            // "faceDown" was set at creation.
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }

        // Each stop adds one task to the same Timer, and onDestroy cancels them. The task runs one
        // second later on the Timer's own thread, so it sees the foreground app and screen state
        // at that moment.
        if (telephonyManager != null) {
            if (exitTimer == null)
                exitTimer = new Timer();
            exitTimer.schedule(new ExitTimerTask(), 1000L);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (exitTimer != null)
            exitTimer.cancel();
        super.onDestroy();
    }

    class SwipeThresholdUpdater implements Runnable {
        private final FrameLayout layout;

        SwipeThresholdUpdater(FrameLayout layout) {
            this.layout = layout;
        }

        @Override
        public void run() {
            // Multiplies before dividing so integer math keeps precision; a 1080-pixel-wide frame
            // gives 1080 * 45 / 100 = 486 pixels.
            swipeThreshold = (layout.getWidth() * 45) / 100; // 45%
        }
    }

    class HintClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false so the frame's own handling still runs; because setOnClickListener makes the
     * frame clickable, the frame consumes ACTION_DOWN and therefore still receives ACTION_UP here.
     */
    class SwipeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchStartX = (int) event.getX();
                    // Covers a touch before the posted width calculation has run (threshold 0) and
                    // frames 111 pixels wide or narrower, where 45% is under 50.
                    if (swipeThreshold < 50) {
                        swipeThreshold = 200;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchEndX = (int) event.getX();
                    // Only rightward travel counts: down at 100 and up at 600 with a threshold of
                    // 486 gives 500 ≥ 486 and closes the screen, while a leftward or shorter swipe
                    // does nothing.
                    if (touchEndX - touchStartX >= swipeThreshold) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    break;
                }
            }
            return false;
        }
    }

    class AnimateOnClickListener implements View.OnClickListener {
        private final Animation animation;

        AnimateOnClickListener(Animation animation) {
            this.animation = animation;
        }

        @Override
        public void onClick(View v) {
            // The image must be made visible first or the animation would run on a hidden view.
            coverImage.setVisibility(View.VISIBLE);
            coverImage.startAnimation(animation);
        }
    }

    class TiltSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[2];
                // values[2] is acceleration along the axis out of the screen, about -9.8 m/s² when
                // the device lies face down. The test passes only for -10 < z < -9, where the
                // first clause is always true. The three branches are independent, so any other
                // selectedPos only sets redirecting.
                if ((z <= 9 || z >= 10) && z > (-10) && z < (-9) && !redirecting) {
                    redirecting = true;
                    if (selectedPos == 1) {
                        AppLockUtils.launchPackage(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (selectedPos == 2) {
                        redirectUrl = prefs.getString("URL_Name", null);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
                        startActivity(intent);
                    }
                    if (selectedPos == 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // NEW_TASK starts the launcher as a separate task, leaving this app's task
                        // in the background.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Holds two independent checks, so both can act in one run; any exception is printed and ends
     * the run, skipping the screen-off check if it is thrown during the first.
     */
    class ExitTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Requires an exact match with this app's package name; a call in progress closes
                // the screens even when this app is in front.
                if (AppLockUtils.isCallActive(telephonyManager)
                        || !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    CoverTrialActivity.this.finish();
                    final Activity listActivity = ListApplicationActivity.instance;
                    if (listActivity != null) {
                        listActivity.finish();
                    }
                    final Activity settingsActivity = ApplockSettingActivity.instance;
                    if (settingsActivity != null) {
                        settingsActivity.finish();
                    }
                    final Activity coverActivity = CoverActivity.instance;
                    if (coverActivity != null) {
                        coverActivity.finish();
                    }
                    final Activity appSettingsActivity = SettingActivity.instance;
                    if (appSettingsActivity != null) {
                        appSettingsActivity.finish();
                    }
                    final Activity mainActivity = MainActivity.instance;
                    if (mainActivity != null) {
                        mainActivity.finish();
                    }
                }
                if (!AppLockUtils.isScreenOn(powerManager)) {
                    CoverTrialActivity.this.finish();
                    final Activity listActivity = ListApplicationActivity.instance;
                    if (listActivity != null) {
                        listActivity.finish();
                    }
                    final Activity settingsActivity = ApplockSettingActivity.instance;
                    if (settingsActivity != null) {
                        settingsActivity.finish();
                    }
                    final Activity coverActivity = CoverActivity.instance;
                    if (coverActivity != null) {
                        coverActivity.finish();
                    }
                    final Activity appSettingsActivity = SettingActivity.instance;
                    if (appSettingsActivity != null) {
                        appSettingsActivity.finish();
                    }
                    final Activity mainActivity = MainActivity.instance;
                    if (mainActivity != null) {
                        mainActivity.finish();
                    }
                    // Only on screen off, the calculator screen is reopened after the others are
                    // finished; CLEAR_TOP removes any activities above an existing instance of it
                    // in its task.
                    Intent i = new Intent(getApplicationContext(), Calculator_Activity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }
}
