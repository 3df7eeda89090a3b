/*
 * Shows the intruder records loaded by IntruderRecordLoader in a RecyclerView, with an empty-state
 * layout, a settings button and a banner ad. When the face-down preference is on, an accelerometer
 * listener runs one configured action the first time the device is laid face down. Each stop
 * unregisters the listener and schedules a check one second later. That check closes this screen
 * and the other app screens if a call is active, another app is in the foreground or the screen is
 * off; onDestroy cancels the timer.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.ApplockSettingActivity;
import com.obremex.secretlock.calculator.applock.IntruderRecordLoader;
import com.obremex.secretlock.calculator.applock.ListApplicationActivity;
import com.obremex.secretlock.calculatorvault.adapter.IntruderAdapter;
import com.obremex.secretlock.calculatorvault.adapter.IntruderRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AppIntruderActivity extends Activity {
	/**
	 * Set to the latest instance in onCreate.
	 */
	public static AppIntruderActivity instance;

	private RecyclerView.LayoutManager		layoutManager;
	private ArrayList<IntruderRecord>		intruderList;
	private IntruderAdapter					intruderAdapter;
	private RecyclerView					recyclerView;

	PowerManager powerManager;
	TelephonyManager telephonyManager;
	// Runs the check scheduled at each stop; cancelled at destroy.
	Timer securityCheckTimer;

	LinearLayout emptyLayout;
	SharedPreferences preferences;
	/**
	 * True only on the launch that consumes the isNew preference.
	 */
	boolean firstRun = false;
	/**
	 * Read from the selectedPos preference: 0 goes to the home screen, 1 launches the stored
	 * package and 2 opens the stored URL.
	 */
	public int actionType;
	Sensor faceDownSensor;
	private SensorEventListener sensorListener = new FaceDownSensorListener();
	SensorManager sensorManager;
	/**
	 * Set on the first face-down reading and not reset in this class, so the action runs at most
	 * once per activity instance.
	 */
	boolean triggered;
	String redirectUrl;
	ImageView settingImage, backImage;
	View nightModeView;

	/**
	 * Shows the empty layout when no records remain and hides it otherwise; on the first run, an
	 * empty list also makes the adapter refresh.
	 */
	@SuppressLint("WrongConstant")
	public void updateEmptyView() {
		if (this.intruderList.size() < 1) {
			if (this.firstRun) {
				this.intruderAdapter.refresh();
			}
			this.emptyLayout.setVisibility(View.VISIBLE);
		} else {
			this.emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the Timer's background thread after the delay set in onStop. A call in progress or
	 * another app in the foreground finishes this screen and each other screen whose static
	 * instance is set. A screen that is off does the same and then starts Calculator_Activity with
	 * CLEAR_TOP. Any exception is swallowed, ending that check silently.
	 */
	class SecurityCheckTask extends TimerTask {
		@SuppressLint("WrongConstant")
		public void run() {
			Activity activity;
			try {
				if (AppUtils.isInCall(AppIntruderActivity.this.telephonyManager)
						|| !(AppUtils.getForegroundPackage(AppIntruderActivity.this.getApplicationContext()))
						.equals(AppIntruderActivity.this.getPackageName())) {
					AppIntruderActivity.this.finish();
					activity = SettingActivity.instance;
					if (activity != null) {
						activity.finish();
					}
					activity = ApplockSettingActivity.instance;
					if (activity != null) {
						activity.finish();
					}
					activity = ListApplicationActivity.instance;
					if (activity != null) {
						activity.finish();
					}
					activity = MainActivity.instance;
					if (activity != null) {
						activity.finish();
					}
				}
				if (!AppUtils.isScreenOn(AppIntruderActivity.this.powerManager)) {
					AppIntruderActivity.this.finish();
					activity = SettingActivity.instance;
					if (activity != null) {
						activity.finish();
					}
					activity = ApplockSettingActivity.instance;
					if (activity != null) {
						activity.finish();
					}
					activity = ListApplicationActivity.instance;
					if (activity != null) {
						activity.finish();
					}
					activity = MainActivity.instance;
					if (activity != null) {
						activity.finish();
					}
					Intent intent = new Intent(AppIntruderActivity.this.getApplicationContext(), Calculator_Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					AppIntruderActivity.this.startActivity(intent);
				}
			}
			catch (Exception e){}
		}
	}

	class FaceDownSensorListener implements SensorEventListener {

		public void onSensorChanged(SensorEvent event) {
			try {
				float z = event.values[2];
				// Z axis close to -g: the device lies face down
				if (!(z > 9.0d && z < 10.0d) && z > -10.0d && z < -9.0d) {
					if (!AppIntruderActivity.this.triggered) {
						// The flag is set before the action runs, so an action that throws is not
						// retried on later readings.
						AppIntruderActivity.this.triggered = true;
						if (AppIntruderActivity.this.actionType == 1) {
							AppUtils.launchApp(AppIntruderActivity.this.getApplicationContext(), AppIntruderActivity.this.getPackageManager(), AppIntruderActivity.this.preferences.getString("Package_Name", null));
						}
						if (AppIntruderActivity.this.actionType == 2) {
							AppIntruderActivity.this.redirectUrl = AppIntruderActivity.this.preferences.getString("URL_Name", null);
							AppIntruderActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppIntruderActivity.this.redirectUrl)));
						}
						if (AppIntruderActivity.this.actionType == 0) {
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppIntruderActivity.this.startActivity(i);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	@SuppressLint("WrongConstant")
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.applock_intruder);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AppIntruderActivity.instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		// isNew is consumed once: it sets firstRun and is written back as false with commit, which
		// writes synchronously, so later launches see false.
		if (preferences.getBoolean("isNew", false)) {
			firstRun = true;
			editor.putBoolean("isNew", false);
			editor.commit();
		}
		nightModeView = findViewById(R.id.viewNightMode);
		backImage = (ImageView) findViewById(R.id.backimage);
		settingImage = (ImageView) findViewById(R.id.setting);
		AppUtils.applyNightMode(nightModeView);
		emptyLayout = (LinearLayout) findViewById(R.id.llDemo);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		intruderList = new IntruderRecordLoader(getApplicationContext()).loadRecords();
		// The loaded records are reversed in place, so the adapter shows them in the opposite
		// order to the loader's.
		Collections.reverse(this.intruderList);
		intruderAdapter = new IntruderAdapter(getApplicationContext(), intruderList);
		recyclerView.setAdapter(intruderAdapter);
		updateEmptyView();

		try {
			if (preferences.getBoolean("faceDown", false)) {
				actionType = preferences.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				// An empty sensor list makes get(0) throw, and the catch skips registering the
				// listener in onCreate.
				faceDownSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, faceDownSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}

		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		settingImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), IntruderSettingActivity.class));

			}
		});

		// The banner is added in code to the adMobView container, which must be a RelativeLayout
		// for the cast below to succeed.
		View container = findViewById(R.id.adMobView);
		AdView adView = new AdView(getApplicationContext());

		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(getString(R.string.string_banner_ID));
		((RelativeLayout) container).addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Both overrides only delegate to the superclass.
	 */
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	protected void onPause() {
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	protected void onResume() {
		try {
			// onStop unregisters the listener, so it is registered again here whenever face-down
			// mode obtained a sensor manager.
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, faceDownSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	protected void onStop() {
		if (sensorManager != null) {
			try {
				sensorManager.unregisterListener(sensorListener);
			} catch (Exception e) {
			}
		}
		// One Timer is reused across stops; each stop queues a new check one second later, so
		// several stops before destroy can queue several checks.
		if (!(telephonyManager == null)) {
			if (securityCheckTimer == null)
				securityCheckTimer = new Timer();
			securityCheckTimer.schedule(new SecurityCheckTask(), 1000);
		}
		super.onStop();
	}

	protected void onDestroy() {
		if (securityCheckTimer != null)
			securityCheckTimer.cancel();
		super.onDestroy();
	}

	/**
	 * position must be a valid index into the list; the same position is passed to the adapter,
	 * and the empty state is then rechecked.
	 */
	public void removeItem(int position) {
		this.intruderList.remove(position);
		this.intruderAdapter.removeItem(position);
		updateEmptyView();
	}
}
