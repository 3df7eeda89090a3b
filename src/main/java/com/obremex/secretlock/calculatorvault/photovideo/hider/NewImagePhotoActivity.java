/*
 * Lets the user pick images from one gallery album and returns their file paths to the activity
 * that started it. onCreate reads the album name from the "albumName" extra and starts
 * LoadImagesTask, which runs queryImages off the main thread and then fills the header and builds
 * the ImageSelectAdapter. The select-all, deselect-all and pick buttons act on that adapter once
 * it exists, and the adapter reports selection counts back through onItemSelected. When the
 * faceDown preference is on, an accelerometer listener runs a configured action the first time the
 * phone lies face down. onStop schedules a one-second check that can close this screen and the
 * other vault screens.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.adapter.ImageSelectAdapter;
import com.obremex.secretlock.calculatorvault.adapter.PositionCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PositionCallback so the adapter can push the current selection count into
 * onItemSelected.
 */
public class NewImagePhotoActivity extends Activity implements PositionCallback {

    String url;
    private GridView gridView = null;
    TextView albumNameView;
    ImageSelectAdapter imageAdapter;
    TextView countView;
    TextView selectedCountView;
    ImageView thumbView;
    TelephonyManager telephonyManager;
    SharedPreferences prefs;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Copied from the "selectedPos" preference, default 0. The face-down listener treats 0 as
     * going to the home screen, 1 as launching the app saved under "Package_Name" and 2 as opening
     * "URL_Name"; any other value does nothing.
     */
    public int selectedAction;
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    /**
     * Set on the first face-down reading and never cleared in this class, so the action runs at
     * most once for each instance of the activity.
     */
    boolean actionTriggered;
    PowerManager powerManager;
    FrameLayout selectAllButton;
    FrameLayout deselectAllButton;

    // Leaves the vault when a call is active, another app is in front or the screen is off
    class ExitTimerTask extends TimerTask {

        ExitTimerTask() {
        }

        public void run() {
            try {
                // Runs on the Timer's own thread one second after onStop. The two checks are
                // independent, so with a call active and the screen also off, both blocks run. If
                // a lookup throws or one of the static instance fields is null, the exception is
                // caught and the remaining finish calls in that block are skipped.
                if (AppUtils.isInCall(telephonyManager) || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    NewImageAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }

                if (!AppUtils.isScreenOn(powerManager)) {
                    // Unlike the first branch, this one starts Calculator_Activity before
                    // finishing the vault screens.
                    startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));

                    MainActivity.instance.finish();
                    NewImageAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {

            }
        }
    }

    class LoadImagesTask extends AsyncTask<Void, Void, ArrayList<FolderItem>> {

        private final String albumName;

        LoadImagesTask(String albumName) {
            this.albumName = albumName;
        }

        @Override
        protected ArrayList<FolderItem> doInBackground(Void... voids) {
            // queryImages catches its own exceptions, so onPostExecute always receives a non-null
            // list, possibly empty.
            return queryImages(this.albumName);
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(ArrayList<FolderItem> list) {
            albumNameView.setText(this.albumName);
            // For example, 12 results give "12 Picture(s)".
            countView.setText(list.size() + " Picture(s)");
            // An empty album hides the header, grid and pick button and shows only the no-image
            // text. Because of the early return, no adapter is ever created; the buttons do
            // nothing while there is none.
            if (list.size() < 1) {
                findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_header).setVisibility(View.GONE);
                findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                return;
            }
            // The first row is the most recently taken image, because the query sorts by datetaken
            // descending, so it becomes the album thumbnail; error_image is shown if it fails to
            // load.
            Glide.with(NewImagePhotoActivity.this.getApplicationContext())
                    .load(list.get(0).path)
                    .centerCrop().error(R.drawable.error_image)
                    .into(thumbView);
            // From here on the selection state lives in the adapter. The button listeners set up
            // in onCreate only act once this field is non-null.
            imageAdapter = new ImageSelectAdapter(NewImagePhotoActivity.this, list, false, NewImagePhotoActivity.this);
            imageAdapter.onSelectionChanged(0);
            gridView.setAdapter(imageAdapter);
        }
    }

    /**
     * Returns every image whose bucket_display_name equals albumName, newest first; rows without a
     * path are skipped. A failed query or cursor error is only logged and the cursor closed, so
     * the caller gets whatever was collected before the failure, possibly an empty list.
     */
    private ArrayList<FolderItem> queryImages(String albumName) {
        ArrayList<FolderItem> imagesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection returns every column. albumName is bound as a selection argument,
            // so the bucket name is matched exactly.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?",
                    new String[]{albumName}, "datetaken DESC");

            // If the query returns null, getCount throws a NullPointerException; the catch below
            // handles it and the method returns an empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The file path column, looked up by name in the full projection.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // In a do-while loop, continue still evaluates moveToNext, so a null path
                    // skips only that row and the loop carries on.
                    if (path == null)
                        continue;
                    File file = new File(path);
                    // Keeps the full path and the bare file name, e.g. /sdcard/DCIM/a.jpg gives
                    // a.jpg.
                    imagesList.add(new FolderItem(path, true, file.getName(), true));
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        return imagesList;
    }

    class GetSelectedClickListener implements View.OnClickListener {
        GetSelectedClickListener() {
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View view) {
            // imageAdapter is still null while loading or after an empty album, and that case is
            // treated like an empty selection, so the toast appears.
            ArrayList<String> paths = imageAdapter == null ? new ArrayList<String>() : imageAdapter.getSelectedPaths();
            if (paths.isEmpty()) {
                Toast.makeText(NewImagePhotoActivity.this, "must select atleast One Image", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("paths", paths);
            // The caller reads the list from the "paths" extra.
            NewImagePhotoActivity.this.setResult(RESULT_OK, intent);
            NewImagePhotoActivity.this.finish();
        }
    }

    @Override
    public void onItemSelected(int selectedCount) {
        // Called by the adapter with the current count, e.g. 3 gives "3 items(s) selected".
        selectedCountView.setText(selectedCount + " items(s) selected");
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_video_images);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        gridView = (GridView) findViewById(R.id.gridview);
        thumbView = (ImageView) findViewById(R.id.iv_albumThumb);
        int screenWidth = AppUtils.screenWidth;
        int screenHeight = AppUtils.screenHeight;
        // The thumbnail is a square a quarter of one screen dimension. In portrait with
        // screenWidth 1080 it is 1080*120/480 = 270 px; in either landscape orientation, read from
        // NewImageAlbumActivity's static flags, screenHeight is used instead. Multiplying before
        // dividing keeps integer precision.
        if (NewImageAlbumActivity.isLandscape || NewImageAlbumActivity.isReverseLandscape) {
            thumbView.setLayoutParams(new RelativeLayout.LayoutParams((screenHeight * 120) / 480, (screenHeight * 120) / 480));
        } else {
            thumbView.setLayoutParams(new RelativeLayout.LayoutParams((screenWidth * 120) / 480, (screenWidth * 120) / 480));
        }
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
        albumNameView = (TextView) findViewById(R.id.tv_albumName);
        countView = (TextView) findViewById(R.id.tv_count);
        selectedCountView = (TextView) findViewById(R.id.tv_selected_count);
        // The extra names the MediaStore bucket to query and becomes the displayed title.
        LoadImagesTask loadImagesTask = new LoadImagesTask(getIntent().getStringExtra("albumName"));
        loadImagesTask.execute();

        findViewById(R.id.rlGetSelected).setOnClickListener(new GetSelectedClickListener());
        selectAllButton = (FrameLayout) findViewById(R.id.rlSelectAll);
        deselectAllButton = (FrameLayout) findViewById(R.id.rlDeselectAll);
        // The select-all and deselect-all listeners are registered before loading finishes, and
        // each does nothing until the adapter exists.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (imageAdapter != null)
                    imageAdapter.toggleSelectAll();
            }
        });
        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (imageAdapter != null)
                    imageAdapter.clearSelection();
            }
        });


        // The sensor is only set up when the faceDown preference is on. sensorManager stays null
        // otherwise, which is what onResume and onStop test. get(0) throws on devices without an
        // accelerometer; the exception is swallowed.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                selectedAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                // onStop removes this listener and onResume adds it back, so readings arrive only
                // while the activity is in front.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        // The adMobView container must be a RelativeLayout, or the cast throws.
        View view = findViewById(R.id.adMobView);
        AdView adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(getString(R.string.string_banner_ID));
        ((RelativeLayout) view).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Uses R.anim.exit as the outgoing animation, with no incoming one.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            // sensorManager is non-null only if faceDown was enabled when the activity was
            // created.
            if (sensorManager != null) {
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
        }

        // telephonyManager is set in onCreate, so every stop schedules one check. Each call
        // creates a new Timer, whose task runs once after 1000 ms, when ExitTimerTask looks at
        // which app is in front.
        if (telephonyManager != null) {
            new Timer().schedule(new ExitTimerTask(), 1000);
        }
    }

    class FaceDownSensorListener implements SensorEventListener {
        FaceDownSensorListener() {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @SuppressLint("WrongConstant")
        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                // values[2] is the z-axis acceleration in m/s². A phone lying face up reads about
                // +9.8 and face down about -9.8.
                float z = sensorEvent.values[2];
                // Device lying face down
                if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f && !actionTriggered) {
                    // Only values strictly between -10 and -9 pass, e.g. -9.6 passes and -8.5 does
                    // not. The flag is set before acting, so the stream of further in-range
                    // readings does not repeat the action.
                    actionTriggered = true;
                    if (selectedAction == 1) {
                        AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (selectedAction == 2) {
                        url = prefs.getString("URL_Name", null);
                        // If no activity can open the address, startActivity throws and the catch
                        // swallows it. actionTriggered is already set, so it is not retried.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    if (selectedAction == 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        // Bringing up the home screen puts this app in the background.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
