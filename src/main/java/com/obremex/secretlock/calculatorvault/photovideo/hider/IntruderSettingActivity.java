/*
 * Shows and stores the intruder-detector settings and closes the app's screens when the user
 * leaves. Two toggles and a dialog of nine choices write "isSelfie", "isMute" and "tryCount"
 * through one shared preferences editor, and a help row plays a shutter sound over a fading
 * dialog. When the "faceDown" preference is set, an accelerometer listener is registered here and
 * re-registered in onResume. It fires a single action, chosen by selectedPos, the first time the
 * phone lies face down. Each onStop unregisters that listener and schedules CloseAppTask one
 * second later, which finishes this and other tracked activities depending on call state,
 * foreground package and screen state.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.ApplockSettingActivity;
import com.obremex.secretlock.calculator.applock.ListApplicationActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen for intruder detection that implements the toggle listener itself, so both
 * toggles share onCheckedChanged and are told apart by view id.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IntruderSettingActivity extends Activity implements
        OnCheckedChangeListener {
    /**
     * Chosen face-down action, read from "selectedPos" only when "faceDown" is set: 0 opens the
     * home screen, 1 launches a stored package, 2 opens a stored URL, and any other value does
     * nothing.
     */
    public int selectedPos;
    ImageView backButton;
    SharedPreferences prefs;
    RelativeLayout tryCountLayout, helpLayout;
    MediaPlayer shutterPlayer;
    PowerManager powerManager;
    View nightModeView;
    /**
     * One editor is shared by every handler on this screen, and each handler calls commit itself
     * after its put, so each choice is written at once.
     */
    Editor prefEditor;
    View enableRow, soundRow;
    /**
     * The same listener instance is registered and unregistered, so unregisterListener in onStop
     * removes exactly what onCreate and onResume added.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    ToggleButton selfieToggle, shutterToggle;
    TelephonyManager telephonyManager;
    // Runs the check scheduled at each stop; cancelled at destroy.
    Timer closeAppTimer;
    SensorManager sensorManager;
    Sensor sensor;
    TextView intruderText, tryCountText;
    /**
     * Set to true on the first face-down reading; nothing in this class sets it back to false, so
     * the face-down action runs at most once per activity instance.
     */
    boolean triggered;
    String url;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The enable toggle writes "isSelfie" and refreshes the status label, the shutter toggle
        // writes "isMute"; an id matching neither case still reaches the commit, which then writes
        // nothing new.
        switch (buttonView.getId()) {
            case R.id.enable_btn:
                prefEditor.putBoolean("isSelfie", isChecked);
                intruderText.setText("Intruder Detector is turned " + (isChecked ? "ON" : "OFF"));
                break;
            case R.id.shutter_btn:
                prefEditor.putBoolean("isMute", isChecked);
                break;
        }
        prefEditor.commit();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_intruder_setting);
        // Keeps the display awake and hides the status bar while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        nightModeView = findViewById(R.id.viewNightMode);
        AppUtils.applyNightMode(nightModeView);

        backButton = (ImageView) findViewById(R.id.imag);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefEditor = prefs.edit();
        TextView title = (TextView) findViewById(R.id.textView1);
        title.setTypeface(AppUtils.typeface);
        intruderText = (TextView) findViewById(R.id.tvIntruder);
        // The label is set at creation, and again by onCheckedChanged when the toggle flips.
        intruderText.setText("Intruder Detector is turned "
                + (prefs.getBoolean("isSelfie", true) ? "ON" : "OFF"));

        tryCountText = (TextView) findViewById(R.id.tvCount);
        // With no stored choice the count reads 1, giving the label "1 times".
        tryCountText.setText(prefs.getInt("tryCount", 1) + " times");

        selfieToggle = (ToggleButton) findViewById(R.id.enable_btn);
        shutterToggle = (ToggleButton) findViewById(R.id.shutter_btn);

        // Both toggles default to checked when their keys have never been written.
        selfieToggle.setChecked(prefs.getBoolean("isSelfie", true));
        shutterToggle.setChecked(prefs.getBoolean("isMute", true));

        // Listeners are attached only after the initial setChecked calls, so restoring the stored
        // state does not fire onCheckedChanged and rewrite the preferences.
        selfieToggle.setOnCheckedChangeListener(this);
        shutterToggle.setOnCheckedChangeListener(this);

        enableRow = findViewById(R.id.rlEnable);
        soundRow = findViewById(R.id.rlSound);

        tryCountLayout = (RelativeLayout) findViewById(R.id.rl_tryCount);
        helpLayout = (RelativeLayout) findViewById(R.id.rl_help);

        // When "faceDown" is false sensorManager stays null, which makes onResume and onStop skip
        // all sensor work; any exception here is swallowed and the screen still loads.
        try {
            if (prefs.getBoolean("faceDown", false)) {

                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                List<Sensor> sensorList = sensorManager
                        .getSensorList(Sensor.TYPE_ACCELEROMETER);
                // Only the first accelerometer in the list is used; an empty list throws here and
                // ends up in the catch below.
                sensor = sensorList.get(0);
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each tap builds a new dialog of nine rows; rows one to eight store counts 1 to 8, and
        // the ninth stores 10.
        tryCountLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The transparent window background leaves only the inflated layout visible.
                final Dialog dialog = new Dialog(IntruderSettingActivity.this,
                        R.style.Theme_AppCompat_Dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.passwordattempt, null);

                LinearLayout lv_1 = (LinearLayout) view.findViewById(R.id.lv111);
                LinearLayout lv_2 = (LinearLayout) view.findViewById(R.id.lv222);
                LinearLayout lv_3 = (LinearLayout) view.findViewById(R.id.lv333);
                LinearLayout lv_4 = (LinearLayout) view.findViewById(R.id.lv444);
                LinearLayout lv_5 = (LinearLayout) view.findViewById(R.id.lv555);
                LinearLayout lv_6 = (LinearLayout) view.findViewById(R.id.lv666);
                LinearLayout lv_7 = (LinearLayout) view.findViewById(R.id.lv777);
                LinearLayout lv_8 = (LinearLayout) view.findViewById(R.id.lv888);
                LinearLayout lv_9 = (LinearLayout) view.findViewById(R.id.lv999);

                dialog.setContentView(view);
                dialog.show();

                lv_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("1 times");
                        // The label and the stored value are set together so the screen matches
                        // what was saved before the dialog closes.
                        prefEditor.putInt("tryCount", 1);
                        prefEditor.commit();
                        dialog.dismiss();
                    }
                });

                lv_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("2 times");
                        prefEditor.putInt("tryCount", 2);
                        prefEditor.commit();
                        dialog.dismiss();
                    }
                });
                lv_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("3 times");
                        prefEditor.putInt("tryCount", 3);
                        prefEditor.commit();
                        dialog.dismiss();

                    }
                });
                lv_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("4 times");
                        prefEditor.putInt("tryCount", 4);
                        prefEditor.commit();
                        dialog.dismiss();

                    }
                });
                lv_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("5 times");
                        prefEditor.putInt("tryCount", 5);
                        prefEditor.commit();
                        dialog.dismiss();

                    }
                });
                lv_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("6 times");
                        prefEditor.putInt("tryCount", 6);
                        prefEditor.commit();
                        dialog.dismiss();

                    }
                });
                lv_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("7 times");
                        prefEditor.putInt("tryCount", 7);
                        prefEditor.commit();
                        dialog.dismiss();

                    }
                });
                lv_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryCountText.setText("8 times");
                        prefEditor.putInt("tryCount", 8);
                        prefEditor.commit();
                        dialog.dismiss();

                    }
                });
                lv_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ninth row maps to 10, not 9: tapping it shows "10 times" and commits
                        // tryCount = 10.
                        tryCountText.setText("10 times");
                        prefEditor.putInt("tryCount", 10);
                        prefEditor.commit();
                        dialog.dismiss();

                    }
                });

            }
        });

        // Plays the shutter sound, shows the selfie dialog and runs a fade-out that
        // FadeOutListener follows with a fade-in.
        helpLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new player is created on each tap, after the previous one is released.
                // onDestroy releases the one held last.
                if (shutterPlayer != null)
                    shutterPlayer.release();
                shutterPlayer = MediaPlayer.create(IntruderSettingActivity.this,
                        R.raw.shuttersound);
                shutterPlayer.start();

                final Dialog dialog = new Dialog(IntruderSettingActivity.this,
                        R.style.Theme_AppCompat_Dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View view = getLayoutInflater().inflate(
                        R.layout.selfie_dialog, null);
                // The dialog's only button closes it through a DismissClickListener that holds
                // this dialog.
                view.findViewById(R.id.button1).setOnClickListener(
                        new DismissClickListener(dialog));
                dialog.setContentView(view);
                dialog.show();

                // When this fade-out ends, FadeOutListener starts a fade-in on the same view, so
                // the dialog content dims and then returns.
                Animation fadeOut = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.abc_fade_out);
                fadeOut.setAnimationListener(new FadeOutListener(view));
                view.startAnimation(fadeOut);

            }
        });

        // Tapping anywhere on the row flips its toggle; the change reaches onCheckedChanged, which
        // persists it just as a tap on the toggle would.
        enableRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selfieToggle.setChecked(!selfieToggle.isChecked());
            }
        });

        soundRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                shutterToggle.setChecked(!shutterToggle.isChecked());
            }
        });

        // The banner is built in code and added as a child of the adMobView container, which must
        // be a RelativeLayout for this cast to succeed.
        View adMobView = findViewById(R.id.adMobView);
        AdView mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.g);
        mAdView.setAdUnitId(getString(R.string.string_banner_ID));
        ((RelativeLayout) adMobView).addView(mAdView);

        // A default request with no extra targeting is loaded right after the banner is attached.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Both onCreateView overloads return the superclass result unchanged.
     */
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        // Releases the last shutter player created by the help row.
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
        // Cancelling the timer discards any CloseAppTask still waiting from an earlier onStop.
        if (closeAppTimer != null)
            closeAppTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            // Re-adds the listener removed in onStop; this only happens when onCreate found
            // "faceDown" set and assigned sensorManager.
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            if (sensorManager != null) {
                // Stops face-down detection while the screen is not visible.
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }
        if (telephonyManager != null) {
            // One timer is created on the first stop and reused, so each later stop queues another
            // one-second check on the same timer thread.
            if (closeAppTimer == null)
                closeAppTimer = new Timer();
            closeAppTimer.schedule(new CloseAppTask(), 1000);
        }
        super.onStop();
    }

    /**
     * Runs on the timer's thread one second after onStop. The first check finishes this screen and
     * the tracked activities when a call is active or another package is in the foreground. It
     * does not return, so the screen check below still runs. Example: screen on and another app in
     * front gives the first finish, then the early return. Screen off with this app in front skips
     * the first block and reaches the final finish and relaunch. Exceptions are printed and end
     * the run.
     */
    class CloseAppTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (AppUtils.isInCall(telephonyManager)
                        || !AppUtils.getForegroundPackage(getApplicationContext())
                        .equals(getPackageName())) {
                    finish();
                    if (ListApplicationActivity.instance != null)
                        ListApplicationActivity.instance.finish();
                    if (ApplockSettingActivity.instance != null)
                        ApplockSettingActivity.instance.finish();
                    if (AppIntruderActivity.instance != null)
                        AppIntruderActivity.instance.finish();
                    if (SettingActivity.instance != null)
                        SettingActivity.instance.finish();
                    MainActivity.instance.finish();
                }

                // With the screen on, nothing beyond the first check happens; leaving the app
                // while the screen stays on is handled only by that check.
                if (AppUtils.isScreenOn(powerManager)) {
                    return;
                }
                finish();
                if (ListApplicationActivity.instance != null)
                    ListApplicationActivity.instance.finish();
                if (ApplockSettingActivity.instance != null)
                    ApplockSettingActivity.instance.finish();
                if (AppIntruderActivity.instance != null)
                    AppIntruderActivity.instance.finish();
                if (SettingActivity.instance != null)
                    SettingActivity.instance.finish();
                MainActivity.instance.finish();
                // After finishing every tracked activity, the calculator screen is started with
                // FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task, the activities above
                // it are cleared.
                Intent intent = new Intent(getApplicationContext(),
                        Calculator_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

        }
    }

    /**
     * Watches accelerometer readings and performs the chosen action once when the phone lies face
     * down.
     */
    class FaceDownSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                float[] values = event.values;
                // Index 2 is the z axis in m/s²; lying flat gives about +9.8 face up and about
                // -9.8 face down.
                float z = values[2];
                // Device lying with the screen facing down
                if (!(z > 9 && z < 10) && (z > -10 && z < -9)) {
                    // The flag is set before the action starts, so later face-down readings do
                    // nothing even if the action throws.
                    if (!triggered) {
                        triggered = true;

                        if (selectedPos == 1) {
                            // Launches the package stored under "Package_Name" for choice 1.
                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }

                        if (selectedPos == 2) {
                            // The URL for choice 2 is read at trigger time, so a value saved after
                            // onCreate is still used.
                            url = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }

                        if (selectedPos == 0) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            // The home intent is started in a new task so it shows the launcher
                            // rather than stacking on this screen.
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Click handler that only dismisses the dialog it was given, used for the help dialog's
     * button.
     */
    class DismissClickListener implements OnClickListener {
        private final Dialog dialog;

        DismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
        }
    }

    /**
     * Chains a fade-in onto the end of the help dialog's fade-out so the same view becomes visible
     * again; start and repeat events need no handling.
     */
    class FadeOutListener implements AnimationListener {
        private final View view;

        FadeOutListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.abc_fade_in));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
