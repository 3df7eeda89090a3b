/*
 * Lists apps through AppListAdapter and lets the user toggle a lock on each selectable row, saving
 * the state through AppLockHelper and, for rows 1 and 2, also in preferences. On creation it
 * requires a pattern via LockPatternActivity until one exists, saves a default lock background,
 * may prompt for usage access, registers the package installer as unlocked, and loads a banner ad.
 * On pause it uses the locked count to decide whether to start MyAppLockService and which
 * broadcast to send. It shares the cover screen's face-down redirect and its one-second check
 * after each stop, which closes this screen and MainActivity when a call is active, another app is
 * in front or the screen is off.
 */
package com.obremex.secretlock.calculator.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MainActivity;
import com.obremex.secretlock.calculatorvault.util.AppLockItem;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListApplicationActivity extends Activity implements
        AdapterView.OnItemClickListener, AppListAdapter.AppListCallback {

    /**
     * Assigned in onCreate and read by other screens and by the timer task; nothing here clears
     * it.
     */
    public static ListApplicationActivity instance;
    /**
     * Static and replaced on every onCreate, so it always refers to the adapter of the newest
     * instance.
     */
    public static AppListAdapter adapter;
    /**
     * Created once in onCreate; every write below is followed by commit, which writes
     * synchronously.
     */
    SharedPreferences.Editor prefsEditor;
   TextView statusText;
    SharedPreferences prefs;
    AppLockHelper appLockHelper;
    /**
     * True for two seconds after a first back press when MainActivity.instance is null; a second
     * press inside that window exits.
     */
    boolean backPressed;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    // Runs the check scheduled at each stop; cancelled at destroy.
    Timer lockStateTimer;
    private SensorEventListener sensorListener = new TiltSensorListener();
    SensorManager sensorManager;
    Sensor sensor;
    public int selectedPos;
    String redirectUrl;
    boolean redirecting;
    /**
     * Set just before the usage access settings open and cleared in onStart, so the stop caused by
     * opening settings does not make LockStateTimerTask finish this screen.
     */
    private boolean usageAccessPending;

    @SuppressLint("WrongConstant")
    public boolean isIntentResolvable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    void saveBackground(Context context, Bitmap bitmap) {
        // JPEG compression and file writing run on an AsyncTask thread rather than the main
        // thread.
        new SaveBackgroundTask(bitmap).execute(new Void[0]);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void hideStatus() {
        statusText.setVisibility(View.GONE);
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openUsageAccessSettings() {
        // Set before launching so the onStop check that follows already sees it.
        this.usageAccessPending = true;
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1231 is the pattern request made in onCreate. Success sets "passSet" to false so
        // onCreate stops asking and records "isPattern"; any other result toasts and finishes, so
        // the list cannot be used without a pattern. Other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1231) {
            prefsEditor.putBoolean("passSet", false);
            prefsEditor.putBoolean("isPattern", true);
            prefsEditor.commit();
        } else if (requestCode == 1231 && resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "Must Create a pattern for your app lock",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        AppLockItem item = (AppLockItem) adapter.getItem(position);

        // Rows that are not selectable are ignored entirely.
        if (item.isSelectable()) {

            // The item is flipped in memory and its row icon is updated directly, without
            // notifying the adapter.
            item.locked = !item.locked;

            ((ImageView) view.findViewById(R.id.applist_item_image))
                    .setImageResource(item.locked ? R.drawable.locked
                            : R.drawable.unlock);

            // Only rows 1 and 2 are mirrored into preferences: position 1 writes "wifiLock" and
            // position 2 writes "btLock"; for example, locking row 2 stores btLock = true.
            if (position == 1 || position == 2) {
                if (position != 1) {
                    if (position == 2) {
                        prefsEditor.putBoolean("btLock",
                                item.locked);
                    }
                } else {
                    prefsEditor.putBoolean("wifiLock",
                            item.locked);
                }
                prefsEditor.commit();
            }
            // Every selectable row, rows 1 and 2 included, is stored by package name as 1 for
            // locked and 0 for unlocked.
            appLockHelper.setLocked(item.packageName,
                    item.locked ? 1 : 0);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        // With MainActivity alive there is no double-press confirmation.
        if (MainActivity.instance != null || backPressed) {

            super.onBackPressed();
            return;
        }

        backPressed = true;

        Toast.makeText(this, "Please click BACK again to exit",
                Toast.LENGTH_SHORT).show();

        // Posted on the main thread; ResetBackPressTask clears the flag after 2000 ms.
        new Handler().postDelayed(new ResetBackPressTask(), 2000L);
    }

    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int version = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        // Set early because the Lollipop check below passes it to isIgnoringBattery.
        instance = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Keep screen on and fullscreen, as on the cover screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppLockUtils.applyNightMode(findViewById(R.id.viewNightMode));
        AppLockUtils.typeface = Typeface.createFromAsset(getAssets(),
                "AvenirLTStd-Medium.otf");

        statusText = (TextView) findViewById(R.id.textView2);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        prefsEditor = prefs.edit();

        TextView titleText = (TextView) findViewById(R.id.textView1);
        titleText.setTypeface(AppLockUtils.typeface);

        TextView statusLabel = (TextView) findViewById(R.id.textView2);
        statusLabel.setTypeface(AppLockUtils.typeface);

        ListView list = (ListView) findViewById(R.id.listView1);
        adapter = new AppListAdapter(this);
        adapter.setCallback(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        appLockHelper = new AppLockHelper(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The same path that SaveBackgroundTask writes to.
        File file = new File(getFilesDir() + "/lock_bg.jpg");

        // Runs only when the file is missing, so a background already saved is kept; the default
        // is bg/bg7.jpg scaled to the screen size.
        if (!file.exists()) {
            Bitmap defaultBackground = AppLockUtils.loadBackground(this, "bg/bg7.jpg",
                    metrics.widthPixels, metrics.heightPixels);
            saveBackground(this, defaultBackground);
        }

        // Usage access exists from Lollipop on. The prompt is delayed by 1 s, after the window is
        // shown.
        if (version >= Build.VERSION_CODES.LOLLIPOP && !(AppLockUtils.isIgnoringBattery(instance))) {
            // Skipped when isIgnoringBattery reports true for this activity.
            new Handler().postDelayed(new UsageAccessCheckRunnable(), 1000L);
        }

        // Defaults to true, so a fresh install asks for a pattern; onActivityResult sets it to
        // false after success.
        boolean passSet = prefs.getBoolean("passSet", true);

        if (passSet) {
            Intent lockPatternIntent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
                    null, this, LockPatternActivity.class);
            startActivityForResult(lockPatternIntent, 1231);
        }

        // The back control is wired only when MainActivity exists and is hidden otherwise.
        if (MainActivity.instance != null) {

            findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        } else {

            findViewById(R.id.rlBack).setVisibility(View.GONE);
        }

        findViewById(R.id.rlSettings).setOnClickListener(new SettingsClickListener());

        // Any exception, such as get(0) on an empty accelerometer list, is swallowed and the
        // screen runs without the face-down redirect.
        try {
            boolean faceDown = prefs.getBoolean("faceDown", false);

            if (faceDown) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            }
        } catch (Exception ignored) {
        }

        // From Android M on, the installer package is com.google.android.packageinstaller, and
        // before that com.android.packageinstaller; it is registered with state 0, the value
        // onItemClick uses for unlocked.
        if (version >= Build.VERSION_CODES.M) {

            appLockHelper.registerPackage("com.google.android.packageinstaller", 0);
        } else {
            appLockHelper.registerPackage("com.android.packageinstaller", 0);
        }

        // The ad container in the layout must be a RelativeLayout or the cast below throws.
        View adContainer = findViewById(R.id.adMobView);
        AdView adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(getString(R.string.string_banner_ID));
        ((RelativeLayout) adContainer).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops any LockStateTimerTask still pending from an earlier stop.
        if (lockStateTimer != null) {
            lockStateTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // True when AppLockHelper reports at least one locked package. For example, 3 locked apps
        // with "isAccess" unset store startApplock = true, start MyAppLockService and broadcast
        // ACTION_START_LOCK.
        boolean hasLockedApps = false;

        if (appLockHelper != null && appLockHelper.getLockedPackages().size() > 0) {
            hasLockedApps = true;
        }

        Intent intent = null;

        // "isFrozen" suppresses any service change. Otherwise exactly one broadcast is sent:
        // ACTION_START_LOCK if locks exist and "isAccess" is unset, and ACTION_REFRESH_LOCK in every other
        // case.
        if (!(prefs.getBoolean("isFrozen", false))) {
            if (hasLockedApps) {
                // "startApplock" records whether any app is locked; the service is started only in
                // the branch where "isAccess" is unset.
                prefsEditor.putBoolean("startApplock", true);
                prefsEditor.commit();

                if (prefs.getBoolean("isAccess", false)) {
                    intent = new Intent(AppLockUtils.ACTION_REFRESH_LOCK);
                } else {
                    startService(new Intent(instance,
                            MyAppLockService.class));
                    intent = new Intent(AppLockUtils.ACTION_START_LOCK);
                }
            } else {
                prefsEditor.putBoolean("startApplock", false);
                prefsEditor.commit();
                intent = new Intent(AppLockUtils.ACTION_REFRESH_LOCK);
            }
            sendBroadcast(intent);
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        // prefs is normally set in onCreate; this re-reads it if it is null.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        try {
            // Re-adds the listener that onStop removed; sensorManager is non-null only when
            // "faceDown" was set at creation.
            if (sensorManager != null)        {
                sensorManager.registerListener(sensorListener,sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            } catch (Exception ignored){
        }
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the flag once this screen is visible again, so the check after the next stop can
        // finish it.
        usageAccessPending = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception ignored) {
            // do nothing
        }
        // Each stop adds one task to the same Timer, which runs it on its own thread after 1000
        // ms; onDestroy cancels them.
        if (telephonyManager != null) {
            if (lockStateTimer == null) {
                lockStateTimer = new Timer();
            }
            lockStateTimer.schedule(new LockStateTimerTask(), 1000L);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ListApplicationActivity.this.onBackPressed();
        }
    }

    class LockStateTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                boolean isCallActive = AppLockUtils.isCallActive(telephonyManager);
                // Uses contains, so any foreground package whose name includes this app's package
                // name counts as this app. An open usage access prompt suppresses only this
                // branch, not the screen-off branch below.
                if ((isCallActive || !AppLockUtils.getForegroundPackage(ListApplicationActivity.instance).contains(getPackageName()))
                        && (!ListApplicationActivity.this.usageAccessPending)) {
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                        // Cleared so other screens no longer see the finished MainActivity through
                        // the static field.
                        MainActivity.instance = null;
                    }
                    ListApplicationActivity.this.finish();
                }
                if (!AppLockUtils.isScreenOn(ListApplicationActivity.this.powerManager)) {
                    // When the screen is off, the calculator screen is started before this screen
                    // and MainActivity are finished; any exception in either branch is swallowed
                    // silently.
                    Intent i = new Intent(getApplicationContext(), Calculator_Activity.class);
                    startActivity(i);
                    if (MainActivity.instance != null) {
                        MainActivity.instance.finish();
                        MainActivity.instance = null;
                    }
                    ListApplicationActivity.this.finish();
                }
            } catch (Exception ignored) {
            }
        }
    }

    class ResetBackPressTask implements Runnable {
        @Override
        public void run() {

            // Ends the two-second window that onBackPressed opened.
            ListApplicationActivity.this.backPressed = false;


        }
    }

    class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {
        SaveBackgroundTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        private final Bitmap bitmap;

        @Override
        protected Void doInBackground(Void... params) {
            // On IOException the stack trace is printed and nothing retries here; onCreate writes
            // the file again on a later launch only if it does not exist.
            try {
                // Quality 100 gives maximum JPEG quality.
                FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }
    }

    class SettingsClickListener implements View.OnClickListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
                try {
                    // If this start throws, the fallback below retries with
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(new Intent(getApplicationContext(), ApplockSettingActivity.class));
                }
                catch (Exception e) {
                Intent i = new Intent(getApplicationContext(), ApplockSettingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ListApplicationActivity.this.startActivity(i);
            }
            // Applies the transition after whichever start succeeded.
            ListApplicationActivity.this.overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        }
    }

    class TiltSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @SuppressLint("WrongConstant")
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                float z = event.values[2];
                // values[2] is acceleration along the axis out of the screen, about -9.8 m/s² face
                // down; the test passes only for -10 < z < -9. The three branches are independent,
                // so any other selectedPos only sets redirecting, and redirecting keeps the
                // redirect to one per instance.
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
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (Exception ignored) {
            }
        }



    }

    class UsageAccessCheckRunnable implements Runnable {
        @Override
        public void run() {

            // Runs on the main thread 1 s after onCreate, and shows the prompt only if the device
            // has a usage access settings screen.
            if (ListApplicationActivity.this.isIntentResolvable(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))) {
                AppLockUtils.showUsageAccessPrompt(instance);
            }

        }
    }
}
