package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.AppLockHelper;
import com.obremex.secretlock.calculator.applock.MyAppLockService;
import com.obremex.secretlock.calculator.applock.WindowChangeDetectingService;

import java.util.ArrayList;

/**
 * Turns uninstall protection on and off, as the uninstall toggle of ApplockSettingActivity does:
 * the package installer is locked through AppLockHelper and "uninstallProtection" is saved.
 */
public class UninstallProtectionActivity extends Activity {
	SharedPreferences prefs;
	ToggleButton protectionToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall_protection);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.tvTitle)).setTypeface(AppUtils.typeface);
		protectionToggle = (ToggleButton) findViewById(R.id.uninstall_btn);
		protectionToggle.setChecked(prefs.getBoolean("uninstallProtection", false));
		protectionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				prefs.edit().putBoolean("uninstallProtection", checked).commit();
				String installerPkg = "com.android.packageinstaller";
				if (Build.VERSION.SDK_INT >= 23) {
					installerPkg = "com.google.android.packageinstaller";
				}
				new AppLockHelper(getApplicationContext()).setLocked(installerPkg, checked ? 1 : 0);
				ArrayList<String> list = MyAppLockService.lockedPackages;
				if (list == null) {
					list = WindowChangeDetectingService.lockedPackages;
					if (list == null) {
						return;
					}
				}
				if (checked) {
					list.add(installerPkg);
				} else {
					list.remove(installerPkg);
				}
			}
		});
		findViewById(R.id.rlUninstallProtection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				protectionToggle.setChecked(!protectionToggle.isChecked());
			}
		});
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
