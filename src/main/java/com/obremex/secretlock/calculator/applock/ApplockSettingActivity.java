/*
 * Shows the app-lock settings screen and keeps each control in step with the default
 * SharedPreferences. onCreate loads the stored values into labels, panels and toggles, then wires
 * rows, toggles and dialogs whose handlers write back through one shared editor and commit at
 * once. Lock-type changes go out to SetAppPwdActivity or LockPatternActivity and come back through
 * onActivityResult, which flips "isPattern" and swaps the pattern and passcode panels. Freezing
 * sets an alarm aimed at AlarmReciever and broadcasts AppLockUtils actions. The lifecycle methods
 * add and remove the face-down sensor listener, refresh the accessibility status, and on each stop
 * schedule a delayed check that can close this and related screens.
 */
package com.obremex.secretlock.calculator.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.Service.AlarmReciever;
import com.obremex.secretlock.calculatorvault.adapter.ColorAdapter;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;
import com.obremex.secretlock.calculatorvault.photovideo.hider.AppIntruderActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MainActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.SettingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads and writes go to the same default preferences, through prefs and the single prefsEditor
 * made from it. A value committed by a handler is therefore what onCreate shows the next time the
 * screen is built.
 */
public class ApplockSettingActivity extends Activity {
    /**
     * Set in onCreate. The delayed task in onStop passes it to AppLockUtils.getForegroundPackage,
     * and onActivityResult uses it as the toast context. It is not cleared in this class when the
     * activity is destroyed.
     */
    public static ApplockSettingActivity instance;
    FrameLayout changePasswordRow;

    TextView accessibilityStatusText;
    TextView freezeTimeText;
    View passcodePanel;
    View patternPanel;
    ToggleButton instaLockToggle;
    FrameLayout lockNewRow;
    FrameLayout uninstallRow;
    FrameLayout backgroundRow;
    /**
     * Obtained once in onCreate. onStop schedules its exit check only when this is non-null, and
     * the check hands it to AppLockUtils.isCallActive.
     */
    TelephonyManager telephonyManager;
    // Runs the check scheduled at each stop; cancelled at destroy.
    Timer lockCheckTimer;
    TextView immediatelyText;
    TextView lockTypeText;
    ToggleButton uninstallToggle;
    View nightModeView;
    /**
     * Holds the "URL_Name" value read when the device is laid face down, just before it is parsed
     * and opened.
     */
    String pendingUrl;
    Sensor accelerometer;
    /**
     * One editor created in onCreate and shared by every handler, including
     * UninstallCheckListener. Each handler calls commit right after its puts, so the values are
     * written synchronously before the handler goes on.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Read in onCreate and again in every onStart. It decides whether the accessibility row asks
     * first or opens settings at once, whether the Enable choice starts MyAppLockService, and
     * whether onDestroy sends a refresh.
     */
    boolean accessEnabled;
    /**
     * Set true on the first face-down reading. Nothing in this class resets it, so the chosen
     * action runs at most once per activity instance.
     */
    boolean faceDownTriggered;
    TextView newFakeCoverBadge;
    TextView newIntruderBadge;

    PowerManager powerManager;

    /**
     * Copied from "selectedPos" (default 0), and only when "faceDown" is on. 0 opens the home
     * screen, 1 launches the stored package and 2 opens the stored URL. Any other value does
     * nothing except set faceDownTriggered.
     */
    public int faceDownAction;
    /**
     * Set just before the system accessibility settings are opened. While it is true, the delayed
     * check in onStop finishes no screen even though another app is in front. onStart clears it on
     * return.
     */
    boolean awaitingAccessibility;
    SharedPreferences prefs;
    FrameLayout intruderRow;
    FrameLayout fakeCoverRow;
    FrameLayout accessRow;
    SensorManager sensorManager;
    ToggleButton soundToggle;
    ToggleButton stealthToggle;
    ToggleButton vibToggle;

    /**
     * The same instance is registered in onCreate and onResume and removed in onStop.
     * Unregistering needs this exact object.
     */
    private SensorEventListener faceDownListener = new FaceDownSensorListener();
    /**
     * Request code 998, used to verify the current pattern before a new one is drawn. A RESULT_OK
     * under it in onActivityResult starts pattern creation under 654.
     */
    private int patternRequestCode = 998;

    /**
     * Closes the dialog it was built with and does nothing else. It serves as the cancel button of
     * the accessibility dialog.
     */
    class DismissClickListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }

    /**
     * Confirm button of the accessibility dialog. It sets awaitingAccessibility before leaving, so
     * the onStop check keeps these screens open while settings is in front. It then opens the
     * system accessibility settings and dismisses the dialog.
     */
    class AccessibilityDialogClickListener implements View.OnClickListener {
        private final Dialog dialog;

        AccessibilityDialogClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            ApplockSettingActivity.this.awaitingAccessibility = true;
            ApplockSettingActivity.this.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(ApplockSettingActivity.this.getApplicationContext(), "Turn on for Calculator", Toast.LENGTH_LONG).show();
            this.dialog.dismiss();
        }
    }

    /**
     * Reuses the exit_dialog layout with its own text, scaled from 10 through
     * AppLockUtils.getScaledTextSize. rlExit is wired to the settings action and rlCancel only
     * dismisses. Changing the service itself happens in system settings, and onStart then picks up
     * the new state.
     */
    private void showAccessibilityDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        dialog.setContentView(dialogView);
        TextView textView = (TextView) dialogView.findViewById(R.id.tv_dialogText);
        textView.setTextSize(AppLockUtils.getScaledTextSize(10.0f, getApplicationContext()));
        textView.setText("Disable accessibily service for app lock?");
        dialogView.findViewById(R.id.rlExit).setOnClickListener(new AccessibilityDialogClickListener(dialog));
        dialogView.findViewById(R.id.rlCancel).setOnClickListener(new DismissClickListener(dialog));
        dialog.show();
    }

    /**
     * Reads "isPattern" afresh on each call, defaulting to false, so a fresh install counts as
     * passcode. The lock-type dialog uses it to decide which setup to start.
     */
    public boolean isPatternLock() {
        return this.prefs.getBoolean("isPattern", false);
    }

    /**
     * Schedules a one-shot RTC_WAKEUP alarm at endTime, in wall-clock milliseconds, that sends a
     * broadcast to AlarmReciever. The PendingIntent uses request code 1 with FLAG_UPDATE_CURRENT,
     * so a new freeze replaces the pending one instead of adding a second. The Enable row can
     * cancel it by building the same intent. The end time is formatted as "hh:mm aa", so 14:05
     * shows as 02:05 PM in an English locale.
     */
    @SuppressLint("WrongConstant")
    public void freezeUntil(long endTime) {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, endTime, PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT));
        String timeString = new SimpleDateFormat("hh:mm aa").format(new Date(endTime));
        this.freezeTimeText.setText("Disabled until " + timeString);
        // Only the formatted time is stored, not endTime. onCreate shows this text again while
        // "isFrozen" is true.
        this.prefsEditor.putString("frozenTime", timeString);
        this.prefsEditor.commit();
    }

    /**
     * Kept as a field so the grid click handler, an inner class, can dismiss it after a pick.
     */
    Dialog colorDialog;

    /**
     * Shows colorPalette in a grid. Tapping a cell stores that color as int "clr", sets "clr1" to
     * true and closes the dialog. A touch outside closes it without writing anything.
     */
    protected void showColorDialog() {
        this.colorDialog = new Dialog(this, R.style.Theme_AppCompat_Dialog);
        this.colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_colorbox, null);
        this.colorDialog.setContentView(contentView);
        this.colorDialog.setCanceledOnTouchOutside(true);
        GridView gridView = (GridView) contentView.findViewById(R.id.grid);
        // A new adapter is built on each open. notifyDataSetChanged then redraws the selection
        // that AppLockUtils.selectedColorPosition marks.
        this.colorAdapter = new ColorAdapter(this, this.colorPalette);
        gridView.setAdapter(this.colorAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("WrongConstant")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLockUtils.selectedColorPosition = position;
                ApplockSettingActivity.this.colorAdapter.notifyDataSetChanged();
                // Fetched again at each click from the application context. It is the same default
                // preferences file as prefs, but a separate editor is used here.
                ApplockSettingActivity.this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ApplockSettingActivity.this.getApplicationContext());
                SharedPreferences.Editor editor = ApplockSettingActivity.this.defaultPrefs.edit();
                editor.putInt("clr", ApplockSettingActivity.this.colorPalette[position]);
                editor.putBoolean("clr1", true);
                editor.commit();
                // The duration is the literal 2000 rather than a Toast constant, which is why this
                // method carries the WrongConstant suppression.
                Toast.makeText(ApplockSettingActivity.this.getApplicationContext(), "Lock Background set", 2000).show();
                ApplockSettingActivity.this.colorDialog.dismiss();
            }
        });
        this.colorDialog.show();
    }

    /**
     * Opens SetAppPwdActivity under request code 987. On RESULT_OK, onActivityResult sets
     * "isPattern" to false and shows the passcode panel.
     */
    public void startPasscodeSetup() {
        startActivityForResult(new Intent(getApplicationContext(), SetAppPwdActivity.class), 987);
    }

    /**
     * Opens LockPatternActivity in create mode under request code 654. It is reached from the
     * lock-type dialog, or after the current pattern is verified under code 998.
     */
    public void startPatternSetup() {
        startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class), 654);
    }

    /**
     * Routes results by request code. Code 121 (change passcode) with anything but RESULT_OK shows
     * the "did not" toast. Code 121 with RESULT_OK enters the first branch but matches none of
     * 987, 654 or 998, so nothing happens. Codes 987 and 654 record the new lock type on success
     * and show "Unsuccessful" otherwise. Code 998 with RESULT_OK chains into startPatternSetup,
     * and every other case is ignored. super runs last in every case.
     */
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read as: handle normally unless this is the passcode change (121) and it did not
        // succeed.
        if (requestCode != 121 || resultCode == RESULT_OK) {
            if (requestCode == 987) {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
                    // The type is committed before the views change, so a later onCreate reads the
                    // new type and shows the same panel as this branch.
                    this.prefsEditor.putBoolean("isPattern", false);
                    this.prefsEditor.commit();
                    this.lockTypeText.setText("Passcode");
                    this.patternPanel.setVisibility(View.GONE);
                    this.passcodePanel.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode != 654) {
                // A verified current pattern leads straight to drawing a new one, so changing a
                // pattern takes two rounds: 998, then 654.
                if (requestCode == this.patternRequestCode && resultCode == RESULT_OK) {
                    startPatternSetup();
                }
            } else if (resultCode == RESULT_OK) {
                // Mirrors the 987 branch with the values swapped. Only one of the two panels may
                // be visible.
                this.prefsEditor.putBoolean("isPattern", true);
                this.prefsEditor.commit();
                this.lockTypeText.setText("Pattern");
                this.patternPanel.setVisibility(View.VISIBLE);
                this.passcodePanel.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(instance, "Password did not changed ", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        // Keep the screen on and go full screen while this screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MainActivity.refreshState();

        this.nightModeView = findViewById(R.id.viewNightMode);
        AppLockUtils.applyNightMode(this.nightModeView);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Assigned here, before onStop can ever run, because the delayed check reads it.
        instance = this;
        this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Created once here. Every later write in this class, and in UninstallCheckListener for
        // this screen, goes through this editor.
        this.prefsEditor = this.prefs.edit();
        this.lockTypeText = (TextView) findViewById(R.id.textView6);
        TextView fakeCoverText = (TextView) findViewById(R.id.tvfakecover);
        TextView fakeCoverTitle = (TextView) findViewById(R.id.tvfake);
        TextView intruderSelfieTitle = (TextView) findViewById(R.id.tvIntruder);
        TextView preventUnlockTitle = (TextView) findViewById(R.id.tvUnlockPrevent);
        TextView requireAccessTitle = (TextView) findViewById(R.id.tvRequire);
        TextView freezeAppLockTitle = (TextView) findViewById(R.id.tvFreeze);
        TextView relockTitle = (TextView) findViewById(R.id.tvRelock);
        TextView lockNewTitle = (TextView) findViewById(R.id.tvLockNew);
        TextView lockNewSubtitle = (TextView) findViewById(R.id.tvLockNew1);
        TextView accessServiceTitle = (TextView) findViewById(R.id.tvAccess);
        TextView patternTitle = (TextView) findViewById(R.id.tpattren);
        TextView passcodeTitle = (TextView) findViewById(R.id.passcode);
        TextView appIconTitle = (TextView) findViewById(R.id.textView41);
        TextView mainTitle = (TextView) findViewById(R.id.textV);
        // Only one of the pattern and passcode panels is visible at a time. Both result branches
        // and this start-up code keep to that.
        boolean isPatternLock = this.prefs.getBoolean("isPattern", false);
        this.lockTypeText.setText(isPatternLock ? "Pattern" : "Passcode");
        this.changePasswordRow = (FrameLayout) findViewById(R.id.rl_changePassword);
        View lockTypeRow = findViewById(R.id.rl_LockType);
        this.backgroundRow = (FrameLayout) findViewById(R.id.rlbackground);
        this.patternPanel = findViewById(R.id.llPattern);
        this.passcodePanel = findViewById(R.id.llPasscode);
        this.patternPanel.setVisibility(isPatternLock ? View.VISIBLE : View.GONE);
        this.passcodePanel.setVisibility(isPatternLock ? View.GONE : View.VISIBLE);
        View changePatternRow = findViewById(R.id.rl_changePattern);
        // Computed here for the first label. onStart computes it again, because the user may
        // change the service in system settings while away from this screen.
        this.accessEnabled = AppLockUtils.isAccessibilityEnabled(getApplicationContext());
        this.intruderRow = (FrameLayout) findViewById(R.id.rl_intruder);
        this.fakeCoverRow = (FrameLayout) findViewById(R.id.rl_fakecover);
        this.accessRow = (FrameLayout) findViewById(R.id.rlAccess);
        this.lockNewRow = (FrameLayout) findViewById(R.id.rlLockNew);
        this.freezeTimeText = (TextView) findViewById(R.id.tvFreezeTime);
        this.immediatelyText = (TextView) findViewById(R.id.tvImmediately);
        this.accessibilityStatusText = (TextView) findViewById(R.id.tvAccessibility);

        // Hint row: shows the hint layout in a dialog that closes when its li container is tapped.
        findViewById(R.id.rlHint).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflater = (LayoutInflater) ApplockSettingActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.hint, null);
                LinearLayout li = (LinearLayout) dialogView.findViewById(R.id.li);
                dialog.setContentView(dialogView);
                dialog.show();
                li.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();

                    }
                });
            }
        });
        this.accessibilityStatusText.setText(this.accessEnabled ? "Enabled" : "Turn on Accessibility Service");
        this.newFakeCoverBadge = (TextView) findViewById(R.id.tvNewFakeCover);
        this.newIntruderBadge = (TextView) findViewById(R.id.tvNewIntruder);
        // The "new" badges default to visible. Tapping their row hides them and stores false, so
        // they stay hidden on later visits.
        boolean showFakeCoverBadge = this.prefs.getBoolean("tvNewFakeCover", true);
        this.newFakeCoverBadge.setVisibility(showFakeCoverBadge ? View.VISIBLE : View.GONE);
        boolean showIntruderBadge = this.prefs.getBoolean("tvNewIntruder", true);
        this.newIntruderBadge.setVisibility(showIntruderBadge ? View.VISIBLE : View.GONE);
        // While frozen, the label shows the end time kept by freezeUntil. If "frozenTime" is
        // absent, the label ends after "until ".
        if (this.prefs.getBoolean("isFrozen", false)) {
            this.freezeTimeText.setText("Disabled until " + this.prefs.getString("frozenTime", ""));
        }
        // "immediately" defaults to true, so a fresh install shows Immediately.
        boolean isImmediate = this.prefs.getBoolean("immediately", true);
        String immediatelyValue = isImmediate ? "Immediately" : "After screen turns off";
        TextView settingText = (TextView) findViewById(R.id.setting);
        settingText.setTypeface(AppLockUtils.typeface);
        TextView appText = (TextView) findViewById(R.id.tvapp);
        this.immediatelyText.setText(immediatelyValue);
        this.soundToggle = (ToggleButton) findViewById(R.id.sound_btn);
        this.vibToggle = (ToggleButton) findViewById(R.id.vib_btn);
        this.stealthToggle = (ToggleButton) findViewById(R.id.stealth_btn);
        // Toggles are set from stored values before their listeners are attached below, so this
        // setup triggers no writes. By default sound is on and vibration and stealth are off.
        this.stealthToggle.setChecked(this.prefs.getBoolean("stealthMode", false));
        this.soundToggle.setChecked(this.prefs.getBoolean("sound_flag_app", true));
        this.vibToggle.setChecked(this.prefs.getBoolean("vib_flag_app", false));

        this.soundToggle.setOnCheckedChangeListener(new SoundCheckListener());
        this.vibToggle.setOnCheckedChangeListener(new VibCheckListener());
        this.stealthToggle.setOnCheckedChangeListener(new StealthCheckListener());
        // Each row click flips its toggle. The toggle's own listener then stores the value, so the
        // row and the switch reach the preference the same way.
        findViewById(R.id.rlBack).setOnClickListener(new BackRowClickListener());
        findViewById(R.id.rl_stealth).setOnClickListener(new StealthRowClickListener());
        findViewById(R.id.rlSound).setOnClickListener(new SoundRowClickListener());
        findViewById(R.id.rlVib).setOnClickListener(new VibRowClickListener());
        this.uninstallToggle = (ToggleButton) findViewById(R.id.uninstall_btn);
        // Same order as above: states are loaded first and listeners attached afterwards.
        // UninstallCheckListener gets the application context and the shared editor.
        this.uninstallToggle.setChecked(this.prefs.getBoolean("uninstallProtection", false));
        this.instaLockToggle = (ToggleButton) findViewById(R.id.lock_new_btn);
        this.instaLockToggle.setChecked(this.prefs.getBoolean("instaLock", false));
        this.instaLockToggle.setOnCheckedChangeListener(new InstaLockCheckListener());
        this.uninstallToggle.setOnCheckedChangeListener(new UninstallCheckListener(getApplicationContext(), this.prefsEditor));
        // Freeze dialog. The first row re-enables the lock, and the other five freeze it for 1, 3,
        // 6, 9 or 12 hours through freezeUntil.
        findViewById(R.id.rlFreeze).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View dialogView = ((LayoutInflater) ApplockSettingActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.freeze, null);
                LinearLayout enableRow = (LinearLayout) dialogView.findViewById(R.id.lv1);
                LinearLayout oneHourRow = (LinearLayout) dialogView.findViewById(R.id.lv2);
                LinearLayout threeHoursRow = (LinearLayout) dialogView.findViewById(R.id.lv3);
                LinearLayout sixHoursRow = (LinearLayout) dialogView.findViewById(R.id.lv4);
                LinearLayout nineHoursRow = (LinearLayout) dialogView.findViewById(R.id.lv5);
                LinearLayout twelveHoursRow = (LinearLayout) dialogView.findViewById(R.id.lv6);
                dialog.setContentView(dialogView);
                dialog.show();
                enableRow.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    public void onClick(View view) {

                        // Built with the same request code 1, target class and flag as in
                        // freezeUntil, so it matches the pending freeze alarm. Cancelling both the
                        // PendingIntent and the alarm stops a scheduled end of freeze.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplockSettingActivity.this.getApplicationContext(), 1, new Intent(ApplockSettingActivity.this.getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        pendingIntent.cancel();
                        ((AlarmManager) ApplockSettingActivity.this.getApplicationContext().getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
                        ApplockSettingActivity.this.freezeTimeText.setText("App Lock Enabled");
                        ApplockSettingActivity.this.prefsEditor.putBoolean("startApplock", true);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("isFrozen", false);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        // When accessibility is off, MyAppLockService is started and
                        // ACTION_START_LOCK is broadcast. When it is on, only the preferences
                        // change here, and onDestroy sends a refresh.
                        if (!ApplockSettingActivity.this.accessEnabled) {
                            ApplockSettingActivity.this.startService(new Intent(ApplockSettingActivity.this.getApplicationContext(), MyAppLockService.class));
                            ApplockSettingActivity.this.sendBroadcast(new Intent(AppLockUtils.ACTION_START_LOCK));
                        }

                        dialog.dismiss();
                    }
                });

                oneHourRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // 3600000 ms is one hour (60 × 60 × 1000). freezeUntil commits the end
                        // time first. The two flags are then committed, and ACTION_REFRESH_LOCK is
                        // sent only after that, so receivers read the new values.
                        ApplockSettingActivity.this.freezeUntil(System.currentTimeMillis() + 3600000);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("startApplock", false);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("isFrozen", true);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        ApplockSettingActivity.this.sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));

                        dialog.dismiss();

                    }
                });
                threeHoursRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // 10800000 ms is 3 × 3600000, three hours. The remaining steps match the
                        // one-hour row.
                        ApplockSettingActivity.this.freezeUntil(System.currentTimeMillis() + 10800000);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("startApplock", false);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("isFrozen", true);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        ApplockSettingActivity.this.sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
                        dialog.dismiss();
                    }
                });
                sixHoursRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // 21600000 ms is 6 × 3600000, six hours.
                        ApplockSettingActivity.this.freezeUntil(System.currentTimeMillis() + 21600000);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("startApplock", false);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("isFrozen", true);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        ApplockSettingActivity.this.sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
                        dialog.dismiss();
                    }
                });
                nineHoursRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // 32400000 ms is 9 × 3600000, nine hours.
                        ApplockSettingActivity.this.freezeUntil(System.currentTimeMillis() + 32400000);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("startApplock", false);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("isFrozen", true);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        ApplockSettingActivity.this.sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
                        dialog.dismiss();
                    }
                });
                twelveHoursRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // 43200000 ms is 12 × 3600000, twelve hours.
                        ApplockSettingActivity.this.freezeUntil(System.currentTimeMillis() + 43200000);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("startApplock", false);
                        ApplockSettingActivity.this.prefsEditor.putBoolean("isFrozen", true);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        ApplockSettingActivity.this.sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
                        dialog.dismiss();
                    }
                });
            }
        });
        // Relock dialog: stores "immediately" as true or false and mirrors the choice in
        // immediatelyText. No broadcast is sent here.
        findViewById(R.id.rlRelock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View dialogView = ((LayoutInflater) ApplockSettingActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.relock, null);
                LinearLayout immediatelyRow = (LinearLayout) dialogView.findViewById(R.id.tvimm);
                LinearLayout afterScreenRow = (LinearLayout) dialogView.findViewById(R.id.tvturn);
                dialog.setContentView(dialogView);
                dialog.show();
                immediatelyRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        ApplockSettingActivity.this.prefsEditor.putBoolean("immediately", true);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        ApplockSettingActivity.this.immediatelyText.setText("Immediately");

                        dialog.dismiss();
                    }
                });
                afterScreenRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ApplockSettingActivity.this.prefsEditor.putBoolean("immediately", false);
                        ApplockSettingActivity.this.prefsEditor.commit();
                        ApplockSettingActivity.this.immediatelyText.setText("After screen turns off");
                        dialog.dismiss();
                    }
                });
            }
        });
        this.uninstallRow = (FrameLayout) findViewById(R.id.rlUninstallProtection);

        try {
            // Face-down handling is set up only when "faceDown" is stored true. Otherwise
            // sensorManager stays null, and onResume and onStop skip the sensor.
            if (this.prefs.getBoolean("faceDown", false)) {
                this.faceDownAction = this.prefs.getInt("selectedPos", 0);
                this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // The first accelerometer listed is used.
                this.accelerometer = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                this.sensorManager.registerListener(this.faceDownListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        // Lock-type dialog. A choice starts setup only when it differs from the current type, and
        // picking the current type shows "Already set". The stored type changes only once the
        // setup screen returns RESULT_OK.
        lockTypeRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
                View dialogView = ((LayoutInflater) ApplockSettingActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lock_type, null);
                LinearLayout passcodeRow = (LinearLayout) dialogView.findViewById(R.id.tvpasscode);
                LinearLayout patternRow = (LinearLayout) dialogView.findViewById(R.id.tvpattern);
                dialog.setContentView(dialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                passcodeRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (ApplockSettingActivity.this.isPatternLock()) {
                            ApplockSettingActivity.this.startPasscodeSetup();
                        } else {
                            Toast.makeText(ApplockSettingActivity.this.getApplicationContext(), "Passcode Already set", 2000).show();
                        }
                        dialog.dismiss();
                    }
                });
                patternRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (ApplockSettingActivity.this.isPatternLock()) {
                            Toast.makeText(ApplockSettingActivity.this.getApplicationContext(), "Pattern lock Already set", 2000).show();
                        } else {
                            ApplockSettingActivity.this.startPatternSetup();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        // Opens CoverActivity. On the first visit it also hides the new badge and stores
        // "tvNewFakeCover" as false, and later visits skip that write.
        this.fakeCoverRow.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                ApplockSettingActivity.this.startActivity(new Intent(ApplockSettingActivity.this.getApplicationContext(), CoverActivity.class));
                if (ApplockSettingActivity.this.newFakeCoverBadge.getVisibility() == View.VISIBLE) {
                    ApplockSettingActivity.this.newFakeCoverBadge.setVisibility(View.GONE);
                    ApplockSettingActivity.this.prefsEditor.putBoolean("tvNewFakeCover", false);
                    ApplockSettingActivity.this.prefsEditor.commit();
                }
            }
        });
        this.backgroundRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ApplockSettingActivity.this.showColorDialog();
            }
        });
        // Same pattern as the fake cover row, for AppIntruderActivity and "tvNewIntruder".
        this.intruderRow.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                ApplockSettingActivity.this.startActivity(new Intent(ApplockSettingActivity.this.getApplicationContext(), AppIntruderActivity.class));
                if (ApplockSettingActivity.this.newIntruderBadge.getVisibility() == View.VISIBLE) {
                    ApplockSettingActivity.this.newIntruderBadge.setVisibility(View.GONE);
                    ApplockSettingActivity.this.prefsEditor.putBoolean("tvNewIntruder", false);
                    ApplockSettingActivity.this.prefsEditor.commit();
                }
            }
        });
        // The row only flips the toggle. UninstallCheckListener then stores the value and locks or
        // unlocks the installer.
        this.uninstallRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ApplockSettingActivity.this.uninstallToggle.setChecked(!ApplockSettingActivity.this.uninstallToggle.isChecked());
            }
        });
        this.lockNewRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ApplockSettingActivity.this.instaLockToggle.setChecked(!ApplockSettingActivity.this.instaLockToggle.isChecked());
            }
        });
        // With the service on, the user is asked first through showAccessibilityDialog. Otherwise
        // settings opens at once. Both paths set awaitingAccessibility before leaving.
        this.accessRow.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                if (ApplockSettingActivity.this.accessEnabled) {
                    ApplockSettingActivity.this.showAccessibilityDialog();
                    return;
                }
                ApplockSettingActivity.this.awaitingAccessibility = true;
                ApplockSettingActivity.this.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                Toast.makeText(ApplockSettingActivity.this.getApplicationContext(), "Tap on Calculaltor", Toast.LENGTH_LONG).show();
            }
        });
        // Changing the pattern starts by comparing the current one (fromReset true, stealth off)
        // under code 998. Success leads on to creation in onActivityResult.
        changePatternRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, ApplockSettingActivity.this.getApplicationContext(), LockPatternActivity.class);
                intent.putExtra("isStealthMode", false);
                intent.putExtra("fromReset", true);
                ApplockSettingActivity.this.startActivityForResult(intent, ApplockSettingActivity.this.patternRequestCode);
            }
        });
        // Changing the passcode reuses SetAppPwdActivity with isFromReset under code 121.
        // onActivityResult reports only failure for this code.
        this.changePasswordRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(ApplockSettingActivity.this.getApplicationContext(), SetAppPwdActivity.class);
                intent.putExtra("isFromReset", true);
                ApplockSettingActivity.this.startActivityForResult(intent, 121);
            }
        });
        findViewById(R.id.rl_lock_themes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ApplockSettingActivity.this.startActivity(new Intent(ApplockSettingActivity.this.getApplicationContext(), BackGroundsActivity.class));
            }
        });
    }

    /**
     * When the accessibility service is on, this broadcasts ACTION_REFRESH_LOCK so listeners can
     * read the settings written here. It then cancels the timer, so no further scheduled exit
     * check runs after the activity is gone.
     */
    protected void onDestroy() {
        if (this.accessEnabled) {
            sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
        }
        if (this.lockCheckTimer != null) {
            this.lockCheckTimer.cancel();
        }
        super.onDestroy();
    }

    protected void onPause() {
        // Sets the exit animation on every pause, before super.onPause.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    /**
     * Re-registers the face-down listener that onStop removed. This happens only when onCreate set
     * up sensorManager, and any failure is swallowed.
     */
    protected void onResume() {
        try {
            if (this.sensorManager != null) {
                this.sensorManager.registerListener(this.faceDownListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Recomputes accessEnabled, updates its label and stores it as "isAccess". On the first start
     * after a trip to accessibility settings, the flag is cleared here, which lets the exit check
     * close screens again on later stops. ACTION_REFRESH_LOCK is broadcast if the service is now
     * on.
     */
    protected void onStart() {
        this.accessEnabled = AppLockUtils.isAccessibilityEnabled(getApplicationContext());
        String status = "Turn on Accessibility Service";
        if (this.accessEnabled) {
            status = "Enabled";
        }
        this.accessibilityStatusText.setText(status);
        this.prefsEditor.putBoolean("isAccess", this.accessEnabled);
        this.prefsEditor.commit();
        if (this.awaitingAccessibility) {
            this.awaitingAccessibility = false;
            if (this.accessEnabled) {
                sendBroadcast(new Intent(AppLockUtils.ACTION_REFRESH_LOCK));
            }
        }
        super.onStart();
    }

    /**
     * Removes the sensor listener, then schedules a one-off check 500 ms later. The delay gives
     * whatever replaced this screen time to come to the front before the foreground package is
     * read.
     */
    protected void onStop() {
        try {
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this.faceDownListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.telephonyManager != null) {
            // One Timer is created lazily and reused. Each stop adds one more task to it, and
            // onDestroy cancels it.
            if (this.lockCheckTimer == null) {
                this.lockCheckTimer = new Timer();
            }
            this.lockCheckTimer.schedule(new TimerTask() {
                // Runs on the timer's own thread, not the main thread.
                public void run() {
                    try {
                        // Leaves when a call is active or the foreground package is not this app,
                        // for example after Home is pressed. If another screen of this app is in
                        // front, the package matches and the screens stay. Exceptions from either
                        // check are caught below, so the screen-off check still runs.
                        if (AppLockUtils.isCallActive(ApplockSettingActivity.this.telephonyManager) || !AppLockUtils.getForegroundPackage(ApplockSettingActivity.instance).equals(ApplockSettingActivity.this.getPackageName())) {
                            // Leaving for accessibility settings is expected, so nothing is
                            // finished while this flag is set.
                            if (!ApplockSettingActivity.this.awaitingAccessibility) {
                                if (MainActivity.instance != null) {
                                    MainActivity.instance.finish();
                                }
                                if (SettingActivity.instance != null) {
                                    SettingActivity.instance.finish();
                                }
                                if (ListApplicationActivity.instance != null) {
                                    ListApplicationActivity.instance.finish();
                                }
                                ApplockSettingActivity.this.finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Evaluated whether or not the first check finished anything. If the screen is
                    // off, Calculator_Activity is started and the same set of screens is finished.
                    if (!AppLockUtils.isScreenOn(ApplockSettingActivity.this.powerManager)) {
                        ApplockSettingActivity.this.startActivity(new Intent(ApplockSettingActivity.this.getApplicationContext(), Calculator_Activity.class));
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                        if (SettingActivity.instance != null) {
                            SettingActivity.instance.finish();
                        }
                        if (ListApplicationActivity.instance != null) {
                            ListApplicationActivity.instance.finish();
                        }
                        ApplockSettingActivity.this.finish();
                    }
                }
            }, 500);
        }
        super.onStop();
    }

    /**
     * Rebuilt on every showColorDialog. The grid click handler reads it to redraw the selection.
     */
    ColorAdapter colorAdapter;
    /**
     * Assigned on each color pick and used only there.
     */
    SharedPreferences defaultPrefs;


    /**
     * Handed to ColorAdapter in this order and indexed by the tapped position, so the stored "clr"
     * is the value at that index. Some values appear at more than one index, so different cells
     * can store the same color.
     */
    int[] colorPalette = {-14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977,
            -14273992, -8825528, -16611119, -16742021, -16757440, -13154481, -10453621, -16728876,
            -12434878, -10354454, -11922292, -6381922, -8825528, -2937041, -12756226, -12232092,
            -14983648, -37120, -10011977, -8708190, -16725933, -16540699, -720809, -769226,
            -16742021, -2818048, -16752540, -14606047, -16728155};


    /**
     * The uninstall toggle's listener, shared with UninstallProtectionActivity.
     */
    public static class UninstallCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final Context context;
        private final SharedPreferences.Editor prefsEditor;

        public UninstallCheckListener(Context context, SharedPreferences.Editor prefsEditor) {
            this.context = context;
            this.prefsEditor = prefsEditor;
        }

        /**
         * Stores the choice, then locks or unlocks the system package installer through
         * AppLockHelper.setLocked with 1 or 0. Before Android 6.0 (M) the installer name is
         * "com.android.packageinstaller", and from M on it is the Google one. It then updates the
         * in-memory list of whichever service has one, MyAppLockService first, else
         * WindowChangeDetectingService. If neither list exists, it returns after the stored and
         * helper changes.
         */
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            this.prefsEditor.putBoolean("uninstallProtection", checked);
            this.prefsEditor.commit();
            AppLockHelper appLockHelper = new AppLockHelper(this.context);
            String installerPkg = "com.android.packageinstaller";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                installerPkg = "com.google.android.packageinstaller";
            }
            appLockHelper.setLocked(installerPkg, checked ? 1 : 0);
            ArrayList<String> list = MyAppLockService.lockedPackages;
            if (checked) {
                if (list == null) {
                    list = WindowChangeDetectingService.lockedPackages;
                    if (list == null) {
                        return;
                    }
                }
                // ArrayList.add appends even when the name is already present, and remove below
                // drops only the first matching entry.
                list.add(installerPkg);
            } else {
                if (list == null) {
                    list = WindowChangeDetectingService.lockedPackages;
                    if (list == null) {
                        return;
                    }
                }
                list.remove(installerPkg);
            }
        }
    }

    /**
     * Stores "instaLock". It runs both from the toggle itself and from lockNewRow, which flips the
     * toggle through setChecked.
     */
    class InstaLockCheckListener implements CompoundButton.OnCheckedChangeListener {
        InstaLockCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ApplockSettingActivity.this.prefsEditor.putBoolean("instaLock", checked);
            ApplockSettingActivity.this.prefsEditor.commit();
        }
    }

    class VibRowClickListener implements View.OnClickListener {
        VibRowClickListener() {
        }

        public void onClick(View view) {
            ApplockSettingActivity.this.vibToggle.setChecked(!ApplockSettingActivity.this.vibToggle.isChecked());
        }
    }

    class SoundRowClickListener implements View.OnClickListener {
        SoundRowClickListener() {
        }

        public void onClick(View view) {
            ApplockSettingActivity.this.soundToggle.setChecked(!ApplockSettingActivity.this.soundToggle.isChecked());
        }
    }

    class StealthRowClickListener implements View.OnClickListener {
        StealthRowClickListener() {
        }

        public void onClick(View view) {
            ApplockSettingActivity.this.stealthToggle.setChecked(!ApplockSettingActivity.this.stealthToggle.isChecked());
        }
    }

    /**
     * The back row behaves like the system back action.
     */
    class BackRowClickListener implements View.OnClickListener {
        BackRowClickListener() {
        }

        public void onClick(View view) {
            ApplockSettingActivity.this.onBackPressed();
        }
    }

    /**
     * Stores "stealthMode" whether the change came from the toggle or from its row.
     */
    class StealthCheckListener implements CompoundButton.OnCheckedChangeListener {
        StealthCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ApplockSettingActivity.this.prefsEditor.putBoolean("stealthMode", checked);
            ApplockSettingActivity.this.prefsEditor.commit();
        }
    }

    /**
     * Stores "vib_flag_app" whether the change came from the toggle or from its row.
     */
    class VibCheckListener implements CompoundButton.OnCheckedChangeListener {
        VibCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ApplockSettingActivity.this.prefsEditor.putBoolean("vib_flag_app", checked);
            ApplockSettingActivity.this.prefsEditor.commit();
        }
    }

    /**
     * Stores "sound_flag_app" whether the change came from the toggle or from its row.
     */
    class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {
        SoundCheckListener() {
        }

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            ApplockSettingActivity.this.prefsEditor.putBoolean("sound_flag_app", checked);
            ApplockSettingActivity.this.prefsEditor.commit();
        }
    }

    /**
     * Looks only at the accelerometer's z value, values[2]. Accuracy changes are ignored.
     */
    class FaceDownSensorListener implements SensorEventListener {
        FaceDownSensorListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @SuppressLint("WrongConstant")
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                float z = sensorEvent.values[2];
                // react only when the z-axis reading lies between -10 and -9, i.e. the device lies face down
                if (!((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f)) {
                    return;
                }
                // The flag is set before acting, so the readings that keep arriving while the
                // device stays face down do not repeat the action.
                if (!ApplockSettingActivity.this.faceDownTriggered) {
                    ApplockSettingActivity.this.faceDownTriggered = true;
                    if (ApplockSettingActivity.this.faceDownAction == 1) {
                        // "Package_Name" defaults to null if it was never stored. It is passed on
                        // as is, and any exception is swallowed by the catch below.
                        AppLockUtils.launchPackage(ApplockSettingActivity.this.getApplicationContext(), ApplockSettingActivity.this.getPackageManager(), ApplockSettingActivity.this.prefs.getString("Package_Name", null));
                    }
                    if (ApplockSettingActivity.this.faceDownAction == 2) {
                        ApplockSettingActivity.this.pendingUrl = ApplockSettingActivity.this.prefs.getString("URL_Name", null);
                        // Uri.parse throws on a null "URL_Name". The empty catch swallows it, and
                        // faceDownTriggered is already true by then.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApplockSettingActivity.this.pendingUrl));
                        ApplockSettingActivity.this.startActivity(browserIntent);
                    }
                    if (ApplockSettingActivity.this.faceDownAction == 0) {
                        // A MAIN intent with CATEGORY_HOME and NEW_TASK brings the launcher to the
                        // front. The delayed exit check in onStop can then close these screens.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplockSettingActivity.this.startActivity(startMain);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
