/*
 * Lets the user pick videos from one gallery album and returns their file paths to the activity
 * that started it. onCreate starts LoadVideosTask with the "albumName" extra; the task shows a
 * loading title, runs queryVideos in the background, then sets the header and attaches a
 * VideoSelectAdapter. The select-all, deselect-all and pick buttons act on that adapter once it
 * exists, and the adapter reports counts through onItemSelected. A face-down accelerometer
 * listener, active only when the faceDown preference is set, runs one configured action. onStop
 * schedules a one-second check that can close the vault screens.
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
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.obremex.secretlock.calculatorvault.adapter.PositionCallback;
import com.obremex.secretlock.calculatorvault.adapter.VideoSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PositionCallback so VideoSelectAdapter can report the selection count to
 * onItemSelected.
 */
public class NewVidePhotoActivity extends Activity implements PositionCallback {

    String url;
    private GridView gridView = null;
    TextView albumNameView;
    VideoSelectAdapter videoAdapter;
    TextView countView;
    TextView selectedCountView;
    ImageView thumbView;
    TelephonyManager telephonyManager;
    SharedPreferences prefs;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Read from "selectedPos", default 0: 0 goes to the home screen, 1 launches "Package_Name", 2
     * opens "URL_Name"; other values do nothing.
     */
    public int selectedAction;
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    /**
     * Never cleared in this class, so the face-down action fires at most once per instance.
     */
    boolean actionTriggered;
    PowerManager powerManager;
    FrameLayout selectAllButton;
    FrameLayout deselectAllButton;
    FrameLayout getSelectedButton;

    // Leaves the vault when a call is active, another app is in front or the screen is off
    class ExitTimerTask extends TimerTask {

        ExitTimerTask() {
        }

        public void run() {
            try {
                // Runs on the Timer thread a second after onStop. The two checks are independent,
                // so both can run. A throwing lookup or a null static instance field is caught,
                // and the remaining finish calls in that block are skipped.
                if (AppUtils.isInCall(telephonyManager) || !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    NewVideoAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }

                if (!AppUtils.isScreenOn(powerManager)) {
                    // This branch starts Calculator_Activity before closing the vault screens.
                    startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));

                    MainActivity.instance.finish();
                    NewVideoAlbumActivity.instance.finish();
                    ImportActivity.instance.finish();
                    finish();
                }
            } catch (Exception e) {

            }
        }
    }

    class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<FolderItem>> {

        private final String albumName;

        LoadVideosTask(String albumName) {
            this.albumName = albumName;
        }

        @Override
        protected ArrayList<FolderItem> doInBackground(Void... voids) {
            // queryVideos catches its own errors, so a non-null list always reaches onPostExecute.
            return queryVideos(this.albumName);
        }

        @Override
        protected void onPostExecute(ArrayList<FolderItem> list) {
            albumNameView.setText(this.albumName);
            // For example, 5 results give "5 Video(s)".
            countView.setText(list.size() + " Video(s)");
            // An empty album leaves videoAdapter null and keeps the grid and header visible; the
            // select buttons then do nothing and the pick button asks for a video.
            if (list.size() > 0) {

                // The newest video, the first row of the datetaken-descending query, provides the
                // thumbnail; error_video is shown on failure.
                Glide.with(NewVidePhotoActivity.this.getApplicationContext())
                        .load(list.get(0).path)
                        .centerCrop().error(R.drawable.error_video)
                        .into(thumbView);

                // Until this assignment the button listeners see a null adapter and do nothing,
                // apart from the pick toast.
                videoAdapter = new VideoSelectAdapter(NewVidePhotoActivity.this, list, NewVidePhotoActivity.this);
                // This sets the visibility of the adapter's check marks.
                videoAdapter.setCheckVisibility(View.VISIBLE);
                gridView.setAdapter(videoAdapter);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown until onPostExecute replaces it with the album name.
            albumNameView.setText("Loading Videos");
            super.onPreExecute();
        }
    }

    /**
     * Returns every video whose bucket_display_name equals albumName, newest first; rows without a
     * path are skipped. Errors are logged, the cursor closed, and the list collected so far is
     * returned.
     */
    private ArrayList<FolderItem> queryVideos(String albumName) {
        ArrayList<FolderItem> videosList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection returns all columns. The bucket name is bound as an argument and
            // matched exactly; newest taken date comes first.
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{albumName}, "datetaken DESC");
            // A null cursor makes getCount throw; the catch then returns an empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // The file path column, looked up by name in the full projection.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // continue in a do-while still runs moveToNext, so only this row is skipped.
                    if (path == null)
                        continue;
                    File file = new File(path);
                    // Keeps the full path plus the bare file name, e.g. /sdcard/Movies/v.mp4 gives
                    // v.mp4.
                    videosList.add(new FolderItem(path, true, file.getName(), true));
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
        return videosList;
    }

    @Override
    public void onItemSelected(int selectedCount) {
        // For example, 2 gives "2 items(s) selected".
        selectedCountView.setText(selectedCount + " items(s) selected");
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_video_images);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        gridView = (GridView) findViewById(R.id.gridview);
        thumbView = (ImageView) findViewById(R.id.iv_albumThumb);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // A square a quarter of the current display width, e.g. 1080 px wide gives 1080*120/480 =
        // 270 px. Orientation is not checked, so in landscape the wider dimension is used.
        thumbView.setLayoutParams(new RelativeLayout.LayoutParams((displayMetrics.widthPixels * 120) / 480, (displayMetrics.widthPixels * 120) / 480));
        albumNameView = (TextView) findViewById(R.id.tv_albumName);
        albumNameView.setTypeface(AppUtils.typeface);
        TextView textView = (TextView) findViewById(R.id.textView1);
        // The layout is shared with the image picker, so the title is replaced here.
        textView.setText("Video Gallery");
        textView.setTypeface(AppUtils.typeface);
        countView = (TextView) findViewById(R.id.tv_count);
        selectedCountView = (TextView) findViewById(R.id.tv_selected_count);
        countView.setTypeface(AppUtils.typeface);
        selectedCountView.setTypeface(AppUtils.typeface);
        // The extra is both the MediaStore bucket to query and the title shown after loading.
        LoadVideosTask loadVideosTask = new LoadVideosTask(getIntent().getStringExtra("albumName"));
        loadVideosTask.execute();
        selectAllButton = (FrameLayout) findViewById(R.id.rlSelectAll);
        deselectAllButton = (FrameLayout) findViewById(R.id.rlDeselectAll);
        getSelectedButton = (FrameLayout) findViewById(R.id.rlGetSelected);
        getSelectedButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // A null adapter, because loading is still running, counts as an empty selection.
                ArrayList<String> paths = videoAdapter == null ? new ArrayList<String>() : videoAdapter.getSelectedPaths();
                if (paths.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "must select atleast One Video", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("paths", paths);
                // The caller reads the "paths" extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // toggleSelectAll and clearSelection are reached only after loading has created
                // the adapter.
                if (videoAdapter != null)
                    videoAdapter.toggleSelectAll();
            }
        });
        deselectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoAdapter != null)
                    videoAdapter.clearSelection();
            }
        });
        // This setup happens only when faceDown is enabled, and sensorManager stays null
        // otherwise. A device without an accelerometer throws at get(0), which is
        // swallowed.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                // The default of 0 means the home-screen action when nothing has been saved.
                selectedAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                // onStop unregisters this listener and onResume registers it again.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }

        // The cast throws if adMobView is not a RelativeLayout.
        View view = findViewById(R.id.adMobView);
        AdView adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.g);
        adView.setAdUnitId(getString(R.string.string_banner_ID));
        ((RelativeLayout) view).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }


    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        // Uses R.anim.exit as the outgoing animation, with no incoming one.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    protected void onResume() {
        // Incoming animation activitychange, outgoing the platform fade_out.
        overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
        try {
            if (sensorManager != null) {
                // Re-registers the listener that onStop removed, at the normal delay rate.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
        try {
            // Non-null only if faceDown was on during onCreate.
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {

        }
        // Each stop creates a new Timer, whose task runs once after 1000 ms.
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
                // z axis in m/s²: about +9.8 face up, about -9.8 face down.
                float z = sensorEvent.values[2];
                // Device lying face down
                if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f && !actionTriggered) {
                    // Only z strictly between -10 and -9 reaches this point, e.g. -9.4. Setting
                    // the flag first stops the continuous readings that follow from repeating the
                    // action.
                    actionTriggered = true;
                    if (selectedAction == 1) {
                        AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    }
                    if (selectedAction == 2) {
                        url = prefs.getString("URL_Name", null);
                        // A failing startActivity is swallowed below and not retried, since the
                        // flag is already set.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    if (selectedAction == 0) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Bringing up the home screen puts this app in the background.
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

}
