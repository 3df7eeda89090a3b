/*
 * Accessibility service that watches window-state changes and, when a package on the locked list
 * comes to the front, starts a pattern lock screen or AppLockActivity. onServiceConnected loads
 * the preferences and the locked list, limits events to window-state changes and registers one
 * receiver for screen-off and package-added broadcasts. lastPromptedPackage stops repeated prompts
 * for the same app. It is cleared by going home, by a systemui window, or by any reload of the
 * list. lockedPackages and currentPackage are public static, so they can be read outside the
 * service.
 */
package com.obremex.secretlock.calculator.applock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.obremex.secretlock.calculatorvault.photovideo.hider.ResetActivity;

import java.util.ArrayList;

public class WindowChangeDetectingService extends AccessibilityService {
	/**
	 * Holds the last locked package a lock screen was started for. When empty, the next locked app
	 * to appear is prompted.
	 */
	String lastPromptedPackage = "";
	private String homePackage = "";
	ScreenOffReceiver screenOffReceiver;
	/**
	 * reloadLockedPackages replaces this list as a whole rather than changing it in place.
	 */
	public static ArrayList<String> lockedPackages = new ArrayList<String>();
	SharedPreferences preferences;
	/**
	 * Set only when a lock screen is started, to the package being locked.
	 */
	public static String currentPackage;

	class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Screen off clears lastPromptedPackage through the reload, so each locked app asks
			// again after the device wakes.
			if (action.equals(Intent.ACTION_SCREEN_OFF))
				// Re-lock the locked packages
				reloadLockedPackages();
			// ACTION_PACKAGE_ADDED: "Lock new apps"
			else if (AppLockHelper.lockNewPackage(getApplicationContext(), intent))
				reloadLockedPackages();
		}
	}

	/**
	 * The pending intent opens ResetActivity for a forgotten pattern. LockPatternActivity receives
	 * it as an extra, along with the locked package and the stealth mode setting.
	 */
	private void launchPatternLock(String lockedPackage) {
		Intent i = new Intent(getApplicationContext(), ResetActivity.class);
        i.putExtra("isFromReset", true);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				12345, i, Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
				getApplicationContext(), LockPatternActivity.class);
		intent.putExtra("packName", lockedPackage);
		intent.putExtra("isStealthMode",
				preferences.getBoolean("stealthMode", false));
		intent.putExtra("isFromLock", true);
		intent.putExtra("fromAccess", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pi);
		startActivity(intent);
	}

	/**
	 * Also clears lastPromptedPackage, so every reload lets each locked app prompt again.
	 */
	public void reloadLockedPackages() {
		lockedPackages = new AppLockHelper(getApplicationContext()).getLockedPackages();
		lastPromptedPackage = "";
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			String currentPackage = (String) event.getPackageName();

			// Windows from this app, such as its lock screens, are skipped so that showing them
			// does not start another prompt.
			if (currentPackage.equals(getPackageName())) {
				return;
			}

			// While "isFrozen" is true, no app is locked.
			if (preferences.getBoolean("isFrozen", false))
				return;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			
			// Find the launcher's package
			ResolveInfo resolveInfo = getPackageManager().resolveActivity(
					intent, PackageManager.MATCH_DEFAULT_ONLY);			

			// The launcher is looked up again on every event, so a change of default launcher
			// takes effect.
			homePackage = resolveInfo.activityInfo.packageName;

			// Going home allows prompting again, and with "immediately" (default true) the list is
			// also reloaded.
			if (currentPackage.equals(homePackage)) {
				lastPromptedPackage = "";
				if (preferences.getBoolean("immediately", true)) {
					reloadLockedPackages();
				}
				return;
			} else if (currentPackage.contains("systemui")) {
				lastPromptedPackage = "";
			}

			// Example: opening locked app A prompts once. Later events from A match
			// lastPromptedPackage and are ignored, while switching to locked app B prompts at
			// once.
			if (lockedPackages.contains(currentPackage)
					&& !lastPromptedPackage.equals(currentPackage)) {
				WindowChangeDetectingService.currentPackage = currentPackage;

				lastPromptedPackage = currentPackage;
				// "isPattern" picks the pattern screen; otherwise AppLockActivity is started.
				if (preferences.getBoolean("isPattern", false)) {
					launchPatternLock(currentPackage);
					return;
				}
				Intent i = new Intent(getApplicationContext(),
						AppLockActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("fromAccess", true);
				getApplicationContext().startActivity(i);
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i("CurrentActivity", "Service Destroy");
		// Starts MyAppLockService while this service is being destroyed.
		startService(new Intent(getApplicationContext(),MyAppLockService.class));
		try {
			// One unregister call removes both filter registrations of this receiver. Exceptions,
			// such as for a receiver that was never registered, are ignored.
			if (screenOffReceiver != null) {
				unregisterReceiver(screenOffReceiver);
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onInterrupt() {
		Log.i("CurrentActivity", "Service interrupt");
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		reloadLockedPackages();

		// Set the type of events that this service wants to listen to. Others
		// won't be passed to this service.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// Only window-state changes reach onAccessibilityEvent.
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;

		// Set the type of feedback your service will provide.
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		}

		setServiceInfo(info);

		IntentFilter screenStateFilter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		screenOffReceiver = new ScreenOffReceiver();
		registerReceiver(screenOffReceiver, screenStateFilter);
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI, so without this scheme the filter matches none
		// of them.
		packageFilter.addDataScheme("package");
		// The same receiver object serves both filters, and onReceive tells them apart by action.
		registerReceiver(screenOffReceiver, packageFilter);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("CurrentActivity", "Service unbind");

		return super.onUnbind(intent);
	}

}
