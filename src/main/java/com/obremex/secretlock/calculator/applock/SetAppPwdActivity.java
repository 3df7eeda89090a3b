/*
 * Collects a four-digit passcode twice from an on-screen keypad. When both entries match, it saves
 * the code under the "password" preference and returns it to the caller as the "pass" extra with
 * RESULT_OK. Each digit key appends to enteredPassword and pressedKeys, copies the text into the
 * disabled passwordField, redraws the four dots with updateDots and then calls verifyPasscode,
 * which acts only once four digits are present. The first complete entry is held in firstPassword,
 * and a mismatch on the second clears the input and shakes the dots until the shake's end restores
 * the prompt. Each pause schedules a one-shot check that can finish this screen and two others.
 */
package com.obremex.secretlock.calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MainActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SetAppPwdActivity extends Activity {
    /**
     * Disabled so only the keypad changes it. Its text length is what verifyPasscode tests, so
     * each key handler sets it before calling verifyPasscode.
     */
    private EditText passwordField;
    LinearLayout dotsLayout;
    ToggleButton dot1;
    ToggleButton dot2;
    ToggleButton dot3;
    ToggleButton dot4;
    TextView statusText;
    /**
     * Null until the first four digits are entered, then the value each later full entry is
     * compared against. It is never cleared here, so after a mismatch the user retries the
     * confirmation rather than choosing a new code.
     */
    String firstPassword;
    Vibrator vibrator;
    /**
     * Kept for the activity's lifetime and written only when the confirmed code is saved; commit
     * stores the value before the activity finishes.
     */
    SharedPreferences.Editor prefsEditor;
    Animation shakeAnimation;
    /**
     * Digits of the current attempt. pressedKeys holds the same digits one per element, and the
     * delete key trims both together.
     */
    String enteredPassword = "";
    ArrayList<String> pressedKeys = new ArrayList<>();
    RelativeLayout key0;
    RelativeLayout key1;
    RelativeLayout key2;
    RelativeLayout key3;
    RelativeLayout key4;
    RelativeLayout key5;
    RelativeLayout key6;
    RelativeLayout key7;
    RelativeLayout key8;
    RelativeLayout key9;
    RelativeLayout keyClose;
    RelativeLayout keyDelete;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    // Runs the check scheduled at each pause; cancelled at destroy.
    Timer foregroundCheckTimer;

    /**
     * Returns at once unless four digits are shown. On the first full entry it stores the code,
     * clears the input and asks for confirmation. On the second it either saves and returns the
     * code or reports a mismatch. Example: 1234 then 1234 saves "1234", while 1234 then 1243 shows
     * Wrong Match and keeps waiting for 1234.
     */
    private void verifyPasscode() {
        if (passwordField.getText().length() == 4) {
            if (firstPassword == null) {
                statusText.setText("Confirm Passcode");
                firstPassword = passwordField.getText().toString();
                passwordField.setText("");
                enteredPassword = "";
                pressedKeys.clear();
                // The redraw is delayed 200 ms. The caller's updateDots already lit all four dots,
                // so they stay lit briefly before the row empties for the confirmation entry.
                new Handler().postDelayed(new DotRefreshRunnable(), 200);
                return;
            }
            if (passwordField.getText().toString().equals(firstPassword)) {
                prefsEditor.putString("password", firstPassword);
                prefsEditor.commit();
                Toast.makeText(this, "Applock Password Set", Toast.LENGTH_LONG).show();
                Intent i = new Intent();
                i.putExtra("pass", firstPassword);
                // The caller receives the chosen code in the "pass" extra along with RESULT_OK.
                setResult(Activity.RESULT_OK,i);
                finish();
            }
            else {
                statusText.setText("Wrong Match");
                statusText.setTextColor(Color.RED);
                passwordField.setText("");
                enteredPassword = "";
                pressedKeys.clear();
                // The dots stay lit during the shake. ShakeAnimationListener redraws them from the
                // now empty input when the animation ends.
                dotsLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(100);
            }
        }
    }
    /**
     * Lights the first N of the four dot toggles for an entered length N from 0 to 4 and turns the
     * rest off. Any other length leaves the dots unchanged. Example: length 2 checks dot1 and dot2
     * and clears dot3 and dot4.
     */
    public void updateDots() {
        int length = enteredPassword.length();
        if (length != 0) {
            if (length != 1) {
                if (length != 2) {
                    if (length != 3) {
                        if (length != 4) {
                            return;
                        }
                        dot1.setChecked(true);
                        dot2.setChecked(true);
                        dot3.setChecked(true);
                        dot4.setChecked(true);
                        return;
                    }
                    dot1.setChecked(true);
                    dot2.setChecked(true);
                    dot3.setChecked(true);
                    dot4.setChecked(false);
                    return;
                }
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(false);
                dot4.setChecked(false);
                return;
            }
            dot1.setChecked(true);
            dot2.setChecked(false);
            dot3.setChecked(false);
            dot4.setChecked(false);
            return;
        }
        dot1.setChecked(false);
        dot2.setChecked(false);
        dot3.setChecked(false);
        dot4.setChecked(false);
    }
    public void onClick(View v) {
        v.getId();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_app_pwd);
        // keep the screen on and show full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        dotsLayout = (LinearLayout)findViewById(R.id.ll_dots);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // The default preferences file is the one where "password" is later stored.
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        passwordField = ((EditText)findViewById(R.id.lock_editText1));
        passwordField.setEnabled(false);
        statusText = ((TextView)findViewById(R.id.lock_textView1));
        dot1 = ((ToggleButton)findViewById(R.id.imageView11));
        dot2 = ((ToggleButton)findViewById(R.id.imageView22));
        dot3 = ((ToggleButton)findViewById(R.id.imageView33));
        dot4 = ((ToggleButton)findViewById(R.id.imageView44));
        ((TextView)findViewById(R.id.lock_textView1)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView3)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView4)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView5)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView6)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView7)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView8)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView9)).setTypeface(AppLockUtils.typeface);
        ((TextView)findViewById(R.id.textView0)).setTypeface(AppLockUtils.typeface);
        key0 = ((RelativeLayout)findViewById(R.id.r00));
        key1 = ((RelativeLayout)findViewById(R.id.r11));
        key2 = ((RelativeLayout)findViewById(R.id.r22));
        key3 = ((RelativeLayout)findViewById(R.id.r33));
        key4 = ((RelativeLayout)findViewById(R.id.r44));
        key5 = ((RelativeLayout)findViewById(R.id.r55));
        key6 = ((RelativeLayout)findViewById(R.id.r66));
        key7 = ((RelativeLayout)findViewById(R.id.r77));
        key8 = ((RelativeLayout)findViewById(R.id.r88));
        key9 = ((RelativeLayout)findViewById(R.id.r99));
        keyDelete = ((RelativeLayout)findViewById(R.id.rDelete));
        keyClose = ((RelativeLayout)findViewById(R.id.rClose));
        // All four dots share these two bitmaps, but each dot gets its own StateListDrawable that
        // shows the pressed image when checked and the unpressed one otherwise. updateDots
        // therefore only has to toggle the checked state.
        Bitmap dotPressed = BitmapFactory.decodeResource(getResources(), R.drawable.dot_presed);
        Bitmap dotUnpressed = BitmapFactory.decodeResource(getResources(), R.drawable.dot_unpresed);
        StateListDrawable dot1Background = new StateListDrawable();
        dot1Background.addState(new int[]{android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotPressed));
        dot1Background.addState(new int[]{-android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotUnpressed));
        dot1.setBackgroundDrawable(dot1Background);

        StateListDrawable dot2Background = new StateListDrawable();
        dot2Background.addState(new int[]{android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotPressed));
        dot2Background.addState(new int[]{-android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotUnpressed));
        dot2.setBackgroundDrawable(dot2Background);

        StateListDrawable dot3Background = new StateListDrawable();
        dot3Background.addState(new int[]{android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotPressed));
        dot3Background.addState(new int[]{-android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotUnpressed));
        dot3.setBackgroundDrawable(dot3Background);

        StateListDrawable dot4Background = new StateListDrawable();
        dot4Background.addState(new int[]{android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotPressed));
        dot4Background.addState(new int[]{-android.R.attr.state_checked}
                , new BitmapDrawable(getResources(), dotUnpressed));
        dot4.setBackgroundDrawable(dot4Background);

        statusText.setTypeface(AppLockUtils.typeface);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // Without this listener the dots and the red "Wrong Match" text would stay as they are
        // after a mismatch.
        shakeAnimation.setAnimationListener(new ShakeAnimationListener());
        keyClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing returns RESULT_CANCELED and saves nothing.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        keyDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Delete on an empty entry does nothing. replaceFirst with ".$" drops the last
                // character, and removing the last list element keeps pressedKeys in step.
                // Example: "123" becomes "12" and the dots drop to two.
                if (!pressedKeys.isEmpty()) {
                    enteredPassword = enteredPassword.replaceFirst(".$", "");
                    pressedKeys.remove(-1 + pressedKeys.size());
                    updateDots();
                }
            }
        });
        key0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each digit handler appends, copies the text into passwordField, redraws the dots
                // and then verifies. verifyPasscode reads the field, so setText must come before
                // that call.
                enteredPassword = (enteredPassword + "0");
                pressedKeys.add("0");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("1");
                enteredPassword = (enteredPassword + "1");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("2");
                enteredPassword = (enteredPassword + "2");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("3");
                enteredPassword = (enteredPassword + "3");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("4");
                enteredPassword = (enteredPassword + "4");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("5");
                enteredPassword = (enteredPassword + "5");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("6");
                enteredPassword = (enteredPassword + "6");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("7");
                enteredPassword = (enteredPassword + "7");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("8");
                enteredPassword = (enteredPassword + "8");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        key9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pressedKeys.add("9");
                enteredPassword = (enteredPassword + "9");
                SetAppPwdActivity.this.passwordField.setText(SetAppPwdActivity.this.enteredPassword);
                SetAppPwdActivity.this.updateDots();
                SetAppPwdActivity.this.verifyPasscode();
            }
        });
        // A FadeTouchListener is attached to the same twelve keys in addition to their click
        // listeners.
        findViewById(R.id.r00).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r11).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r22).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r33).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r44).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r55).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r66).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r77).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r88).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.r99).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.rClose).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
    }

    /**
     * Each pause schedules a ForegroundCheckTask to run 500 ms later on one Timer, which is
     * created on the first pause. Nothing is scheduled if the telephony service was not found.
     */
    protected void onPause() {
        if (telephonyManager != null) {
            if (foregroundCheckTimer == null)
                foregroundCheckTimer = new Timer();
            foregroundCheckTimer.schedule(new ForegroundCheckTask(), 500);
        }
        super.onPause();
    }

    /**
     * Cancelling the Timer drops any check still pending, so no task calls finish on a destroyed
     * activity.
     */
    protected void onDestroy() {
        if (foregroundCheckTimer != null)
            foregroundCheckTimer.cancel();
        super.onDestroy();
    }

    protected void onResume() {
        // The entry transition is applied on every resume, not only on creation.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }
    /**
     * Posted by verifyPasscode to redraw the dots after the first entry has been cleared.
     */
    class DotRefreshRunnable implements Runnable {
        public void run() {
            updateDots();
        }
    }
    // Closes the open screens when a call rings or another app comes to the front,
    // and goes back to the calculator when the screen is off.
    class ForegroundCheckTask extends TimerTask {
        public ForegroundCheckTask() {
        }
        /**
         * Runs on the Timer's thread. If a call is ringing or another package is in front, it
         * finishes the list screen, the main screen and this one; any exception there is only
         * printed, and the screen check still runs. Then, separately, if the screen is off it
         * opens the calculator screen and finishes the same three.
         */
        public void run() {
            try {
                if ((telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)
                        || !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName()))
                {
                    // These static instances are null-checked before finish is called.
                    Activity listActivity = ListApplicationActivity.instance;
                    if (listActivity != null) {
                        listActivity.finish();
                    }
                    Activity mainActivity = MainActivity.instance;
                    if (mainActivity != null) {
                        mainActivity.finish();
                    }
                    finish();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (!AppLockUtils.isScreenOn(powerManager)) {
                startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                Activity listActivity = ListApplicationActivity.instance;
                if (listActivity != null)
                    listActivity.finish();
                Activity mainActivity = MainActivity.instance;
                if (mainActivity != null)
                    mainActivity.finish();
                finish();
            }
        }
    }
    /**
     * Attached in onCreate to the shake that plays on a mismatch.
     */
    class ShakeAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
            updateDots();
            // The prompt returns to white "Confirm Passcode" because firstPassword is still set
            // and the next full entry is compared against it.
            statusText.setText("Confirm Passcode");
            statusText.setTextColor(Color.WHITE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }
}
