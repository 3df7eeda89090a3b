package com.obremex.secretlock.calculator.applock;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ResetActivity;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.util.ArrayList;

/**
 * Lock service used without the accessibility service: while running it checks the foreground
 * app every half second and opens the lock screen when a package in lockedPackages comes to the
 * front. Its receiver also locks newly installed apps when "Lock new apps" is on.
 */
public class MyAppLockService extends Service {
	/** Null while the service is not running. */
	public static ArrayList<String> lockedPackages;
	/**
	 * Set by checkForeground to the locked package whose lock screen it opens.
	 */
	public static String currentPackage;

	/** The notification id HelperService posts too; its stopForeground removes the notification. */
	static final int NOTIFICATION_ID = 11259186;
	static final String CHANNEL_ID = "applock";
	/**
	 * Milliseconds between foreground checks, so two checks a second.
	 */
	static final long CHECK_INTERVAL = 500;

	SharedPreferences preferences;
	/**
	 * Created when the service object is constructed on the main thread, so checkRunnable runs on
	 * the main thread.
	 */
	Handler handler = new Handler();
	/** Foreground package of the last check; the lock screens of this app don't change it. */
	String lastPackage = "";
	boolean watching;
	LockReceiver lockReceiver;

	/**
	 * Reposts itself only while watching; onDestroy clears the flag and removes any pending post.
	 */
	Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			checkForeground();
			if (watching) {
				handler.postDelayed(this, CHECK_INTERVAL);
			}
		}
	};

	class LockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AppLockUtils.ACTION_REFRESH_LOCK.equals(action)) {
				reloadLockedPackages();
			} else if (AppLockUtils.ACTION_START_LOCK.equals(action)) {
				reloadLockedPackages();
				startWatching();
			} else if ((getPackageName() + ".removeapp").equals(action)) {
				// Unlocked on the pattern screen: let the package through until it is relocked.
				if (lockedPackages != null) {
					// Changes only the current list; the next reloadLockedPackages replaces it and
					// locks the package again.
					lockedPackages.remove(intent.getStringExtra("packName"));
				}
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// "Lock new apps": a newly installed app is locked as if ticked in the app list.
				if (AppLockHelper.lockNewPackage(getApplicationContext(), intent)) {
					reloadLockedPackages();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Relock all, and lock the app on top again when the screen comes back.
				reloadLockedPackages();
				// An empty lastPackage makes the next check treat the current foreground app as
				// new.
				lastPackage = "";
			}
		}
	}

	public void reloadLockedPackages() {
		// Replaces the whole list, undoing removals made through ".removeapp".
		lockedPackages = new AppLockHelper(getApplicationContext()).getLockedPackages();
	}

	void startWatching() {
		// The guard keeps a second chain of posts from starting, which would double the checking
		// rate.
		if (!watching) {
			watching = true;
			handler.post(checkRunnable);
		}
	}

	void checkForeground() {
		// With accessibility on, WindowChangeDetectingService does the locking.
		if (preferences.getBoolean("isFrozen", false) || AppLockUtils.isAccessibilityEnabled(getApplicationContext())) {
			return;
		}
		String foreground = AppLockUtils.getForegroundPackage(getApplicationContext());
		// The lock screens belong to this package, so they are ignored; closing one leaves
		// lastPackage on the locked app and it is not locked again.
		if (foreground.equals(getPackageName()) || foreground.equals(lastPackage)) {
			return;
		}
		// Set before the lock check, so the lock screen opens once per switch to an app, not on
		// every check.
		lastPackage = foreground;
		// With "immediately" (the default) an app let through locks again once another app is on
		// top; otherwise only when the screen turns off.
		if (preferences.getBoolean("immediately", true)) {
			reloadLockedPackages();
		}
		if (lockedPackages != null && lockedPackages.contains(foreground)) {
			currentPackage = foreground;
			if (preferences.getBoolean("isPattern", false)) {
				launchPatternLock(foreground);
				// Returns so only one lock screen opens.
				return;
			}
			Intent i = new Intent(getApplicationContext(), AppLockActivity.class);
			// A service has no activity task, so NEW_TASK is needed to start an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	private void launchPatternLock(String lockedPackage) {
		Intent i = new Intent(getApplicationContext(), ResetActivity.class);
		i.putExtra("isFromReset", true);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 12345, i,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
				getApplicationContext(), LockPatternActivity.class);
		intent.putExtra("packName", lockedPackage);
		intent.putExtra("isStealthMode", preferences.getBoolean("stealthMode", false));
		intent.putExtra("isFromLock", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pi);
		startActivity(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		reloadLockedPackages();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppLockUtils.ACTION_REFRESH_LOCK);
		filter.addAction(AppLockUtils.ACTION_START_LOCK);
		filter.addAction(getPackageName() + ".removeapp");
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		lockReceiver = new LockReceiver();
		// A second filter is needed because ACTION_PACKAGE_ADDED carries a package: URI and
		// matches only a filter with that scheme; adding the scheme to the first filter would stop
		// the data-less broadcasts matching.
		registerReceiver(lockReceiver, filter);
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");
		registerReceiver(lockReceiver, packageFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Notification channels exist only from Android O.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, Calculator_Activity.class), PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
		builder.setSmallIcon(R.drawable.ic_transparent);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentIntent(pendingIntent);
		builder.setOngoing(true);
		// Foreground keeps the service alive; HelperService takes the notification away again.
		startForeground(NOTIFICATION_ID, builder.build());
		startService(new Intent(this, HelperService.class));
		startWatching();
		// START_STICKY restarts the service after the system kills it; the intent passed then may
		// be null and is not used.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		watching = false;
		handler.removeCallbacks(checkRunnable);
		// One call unregisters the receiver from both filters.
		unregisterReceiver(lockReceiver);
		// Null marks the service as not running.
		lockedPackages = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
