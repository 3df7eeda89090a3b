/*
 * Shows one captured intruder photo full screen, with the time and app name passed in the intent,
 * and lets the user delete it or copy it into the locker's IntruderSelfie folder through
 * confirmation dialogs. When the "faceDown" preference is on, an accelerometer listener watches
 * for the device being turned face down. It then goes home, launches a stored package or opens a
 * stored URL, chosen by the stored "selectedPos". The listener is registered in onCreate and
 * onResume and unregistered in onStop, which also schedules a one-second timer task that may close
 * this and the app's other screens.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.ApplockSettingActivity;
import com.obremex.secretlock.calculator.applock.IntruderRecordLoader;
import com.obremex.secretlock.calculator.applock.ListApplicationActivity;
import com.obremex.secretlock.calculatorvault.PhotoView.PhotoView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.O)
public class ExpandIntruderActivity extends Activity {
    /**
     * Face-down action read from "selectedPos": 0 goes to the home screen, 1 launches the package
     * saved as "Package_Name", 2 opens the URL saved as "URL_Name"; any other value does nothing.
     */
    public int actionType;
    ImageView backImageView;
    ImageView deleteImageView;
    ImageView lockImageView;
    Sensor sensor;
    /**
     * Set the first time the face-down reading is seen and never cleared in this class, so the
     * action fires at most once per activity instance.
     */
    boolean sensorTriggered;
    String urlName;
    TelephonyManager telephonyManager;
    private SensorEventListener sensorListener = new SensorTriggerListener();
    SharedPreferences prefs;
    SensorManager sensorManager;
    PowerManager powerManager;
    String photoPath;
    /**
     * Index of this photo in AppIntruderActivity's list, used to remove the matching row after a
     * delete.
     */
    int position;


    class SensorTriggerListener implements SensorEventListener {
        SensorTriggerListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Any exception, such as a null preference string reaching Uri.parse or a missing package,
         * is swallowed, so the face-down gesture then has no visible effect.
         */
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                // values[2] is acceleration along the axis out of the screen, in m/s²; it is about
                // +9.8 face up and about -9.8 face down.
                float z = sensorEvent.values[2];
                // Device lying face down: z-axis reading close to -g
                if (z <= 9.0f || z >= 10.0f) {
                    // Only a reading strictly between -10 and -9 counts, e.g. z = -9.6 triggers
                    // while z = -8.5 (tilted) or 9.7 (face up) does not.
                    if (z > -10.0f && z < -9.0f && !ExpandIntruderActivity.this.sensorTriggered) {
                        ExpandIntruderActivity.this.sensorTriggered = true;
                        if (ExpandIntruderActivity.this.actionType == 1) {
                            // A null package name from missing preferences is handed straight to
                            // AppUtils.launchApp.
                            AppUtils.launchApp(ExpandIntruderActivity.this.getApplicationContext(), ExpandIntruderActivity.this.getPackageManager(), ExpandIntruderActivity.this.prefs.getString("Package_Name", null));
                        }
                        if (ExpandIntruderActivity.this.actionType == 2) {
                            ExpandIntruderActivity.this.urlName = ExpandIntruderActivity.this.prefs.getString("URL_Name", null);
                            ExpandIntruderActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ExpandIntruderActivity.this.urlName)));
                        }
                        if (ExpandIntruderActivity.this.actionType == 0) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ExpandIntruderActivity.this.startActivity(intent);
                            // Returning here only ends the callback early; the action types are
                            // exclusive, so nothing else would have run anyway.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_view_selfie);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "time", "appName", "path" and "pos" come from the launching intent; a missing "pos"
        // falls back to 0.
        String time = getIntent().getStringExtra("time");
        String appName = getIntent().getStringExtra("appName");
        this.photoPath = getIntent().getStringExtra("path");
        this.position = getIntent().getIntExtra("pos", 0);
        this.backImageView = (ImageView) findViewById(R.id.backiv);
        this.deleteImageView = (ImageView) findViewById(R.id.deleteiv);
        this.lockImageView = (ImageView) findViewById(R.id.lockiv);
        ((TextView) findViewById(R.id.tvTime)).setText(time);
        ((TextView) findViewById(R.id.tvAppName)).setText("This guy is trying to break in your " + appName + ". we catch him.");
        // Glide loads the photo from its file path asynchronously into the zoomable PhotoView.
        Glide.with(this).load(this.photoPath).into((PhotoView) findViewById(R.id.ivImage));
        try {
            if (this.prefs.getBoolean("faceDown", false)) {
                // The action type is read only when the feature is on, so with "faceDown" off
                // actionType stays 0 and no listener is registered.
                this.actionType = this.prefs.getInt("selectedPos", 0);
                this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // On a device without an accelerometer, get(0) throws, the
                // catch leaves the feature off, and sensorManager is still set.
                this.sensor = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                // The listener is registered here and again in onResume, which runs right after
                // onCreate.
                this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        // The back icon behaves the same as the system back button.
        this.backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ExpandIntruderActivity.this.onBackPressed();
            }
        });
        // Builds a dialog from the shared delete_dialog layout; only the message text is replaced
        // here, so the layout's own title is kept.
        this.deleteImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Dialog dialog = new Dialog(ExpandIntruderActivity.this, R.style.Theme_AppCompat_Dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View dialogView = ExpandIntruderActivity.this.getLayoutInflater().inflate(R.layout.delete_dialog, null);
                ((TextView) dialogView.findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
                TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
                messageText.setText("Delete this intruder selfie picture?");
                messageText.setTypeface(AppUtils.typeface);
                dialog.setContentView(dialogView);
                // Confirm deletes the photo for good; cancel only closes the dialog.
                dialogView.findViewById(R.id.rlConfirm).setOnClickListener(new ConfirmDeleteListener(dialog));
                dialogView.findViewById(R.id.rlCancel).setOnClickListener(new CancelDialogListener(dialog));
                dialog.show();
            }
        });
        // Reuses the delete_dialog layout but replaces both title and message to ask whether to
        // copy the photo into the locker.
        this.lockImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Dialog dialog = new Dialog(ExpandIntruderActivity.this, R.style.Theme_AppCompat_Dialog);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View dialogView = ExpandIntruderActivity.this.getLayoutInflater().inflate(R.layout.delete_dialog, null);
                TextView titleText = (TextView) dialogView.findViewById(R.id.textView1);
                titleText.setTypeface(AppUtils.typeface);
                titleText.setText("Lock Selfie");
                TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialogText);
                messageText.setText("Save and lock this intruder photo with your locked picture albums?");
                messageText.setTypeface(AppUtils.typeface);
                dialog.setContentView(dialogView);
                dialogView.findViewById(R.id.rlConfirm).setOnClickListener(new CopyToLockerListener(dialog));
                dialogView.findViewById(R.id.rlCancel).setOnClickListener(new DismissListener(dialog));
                dialog.show();
            }
        });
    }

    class ConfirmDeleteListener implements View.OnClickListener {
        private final Dialog dialog;

        ConfirmDeleteListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            // The database record is removed by its file path before the file itself, so both use
            // the same path.
            new IntruderRecordLoader(ExpandIntruderActivity.this.getApplicationContext()).deleteRecord(ExpandIntruderActivity.this.photoPath);
            new File(ExpandIntruderActivity.this.photoPath).delete();
            // Keeps the intruder list screen in step without reloading it; this assumes that
            // screen's instance still exists.
            AppIntruderActivity.instance.removeItem(ExpandIntruderActivity.this.position);
            // Finishing before dismissing works because the dialog belongs to this activity and is
            // dismissed in the same click.
            ExpandIntruderActivity.this.finish();
            this.dialog.dismiss();
        }
    }

    class CancelDialogListener implements View.OnClickListener {
        private final Dialog dialog;

        CancelDialogListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }

    class CopyToLockerListener implements View.OnClickListener {
        private final Dialog dialog;

        CopyToLockerListener(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Copies rather than moves, so the original intruder photo and its record stay in place.
         */
        public void onClick(View view) {
            boolean folderExisted;
            // The album lives in the app's private files directory, under
            // locker1762/IntruderSelfie.
            File file = new File(ExpandIntruderActivity.this.getFilesDir() + "/locker1762/IntruderSelfie");
            if (!file.exists()) {
                // folderExisted records whether the folder already existed before this click.
                file.mkdir();
                folderExisted = false;
            } else {
                folderExisted = true;
            }
            try {
                // The copy keeps the source file name, e.g. a photo at .../intruder_12.jpg becomes
                // IntruderSelfie/intruder_12.jpg.
                AppUtils.copyFile(new File(ExpandIntruderActivity.this.photoPath), new File(file, new File(ExpandIntruderActivity.this.photoPath).getName()));
                Toast.makeText(ExpandIntruderActivity.this.getApplicationContext(), "Photo copied to locker", Toast.LENGTH_SHORT).show();
                MainActivity mainActivity = MainActivity.instance;
                // The folder is registered with MainActivity only when this click created it and
                // MainActivity is alive. A folder that already existed is assumed to be listed
                // there already.
                if (!(mainActivity == null || folderExisted)) {
                    mainActivity.addIntruderSelfie(file.getAbsolutePath());
                }
            } catch (IOException e) {
                // On a failed copy, the folder created above stays and MainActivity is not told
                // about it.
                Toast.makeText(ExpandIntruderActivity.this.getApplicationContext(), "error, not copied", Toast.LENGTH_SHORT).show();
            }
            // The dialog closes whether the copy worked or not.
            this.dialog.dismiss();
        }
    }

    class DismissListener implements View.OnClickListener {
        private final Dialog dialog;

        DismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            this.dialog.dismiss();
        }
    }

    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    protected void onPause() {
        // Sets the exit animation for this screen's closing transition, with no animation for the
        // next screen.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    protected void onResume() {
        try {
            if (this.sensorManager != null) {
                // Re-registers the sensor listener that onStop removed; sensorManager is set only
                // when "faceDown" was on in onCreate.
                this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        try {
            if (this.sensorManager != null) {
                // Stops accelerometer updates while the screen is not visible.
                this.sensorManager.unregisterListener(this.sensorListener);
            }
        } catch (Exception e) {
        }
        if (this.telephonyManager != null) {
            // The check runs one second after stopping, on a Timer thread, giving the next screen
            // time to reach the foreground before the foreground package is read.
            new Timer().schedule(new CloseAppsTask(), 1000);
        }
        super.onStop();
    }

    // Closes the app's screens once it has left the foreground or the screen went off
    class CloseAppsTask extends TimerTask {
        CloseAppsTask() {
        }

        public void run() {
            try {
                // Either an active call or any foreground package other than this app closes every
                // tracked screen, so returning to the vault needs the calculator entry again.
                if (AppUtils.isInCall(ExpandIntruderActivity.this.telephonyManager) || !AppUtils.getForegroundPackage(ExpandIntruderActivity.this.getApplicationContext()).equals(ExpandIntruderActivity.this.getPackageName())) {
                    ExpandIntruderActivity.this.finish();


                    // Each screen's static instance is checked for null because any of them may
                    // never have been opened or may already be finished.
                    if (ListApplicationActivity.instance != null) {
                        ListApplicationActivity.instance.finish();
                    }
                    if (ApplockSettingActivity.instance != null) {
                        ApplockSettingActivity.instance.finish();
                    }
                    if (AppIntruderActivity.instance != null) {
                        AppIntruderActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();
                    }
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                }
                // This check is independent of the one above, so with the screen off the screens
                // are finished even when this app is still in front.
                if (!AppUtils.isScreenOn(ExpandIntruderActivity.this.powerManager)) {
                    ExpandIntruderActivity.this.finish();

                    if (ListApplicationActivity.instance != null) {
                        ListApplicationActivity.instance.finish();
                    }
                    if (ApplockSettingActivity.instance != null) {
                        ApplockSettingActivity.instance.finish();
                    }
                    if (AppIntruderActivity.instance != null) {
                        AppIntruderActivity.instance.finish();
                    }
                    if (SettingActivity.instance != null) {
                        SettingActivity.instance.finish();
                    }
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                    }
                    // After closing everything, the calculator screen is started so the app
                    // reopens there when the device wakes.
                    Intent intent = new Intent(ExpandIntruderActivity.this.getApplicationContext(), Calculator_Activity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP clears any screens above an existing
                    // Calculator_Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ExpandIntruderActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                // An exception in the first check, e.g. equals on a null package name, skips the
                // screen-off check as well and is only printed.
                e.printStackTrace();
            }
        }
    }
}
