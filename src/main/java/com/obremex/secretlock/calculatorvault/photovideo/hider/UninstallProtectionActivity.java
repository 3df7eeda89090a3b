/*
 * Shows one toggle whose starting state comes from the default shared preference
 * "uninstallProtection", which is false when unset. Each change of the toggle goes to
 * ApplockSettingActivity.UninstallCheckListener, which receives the application context and an
 * editor for those preferences. Tapping the surrounding row flips the toggle, so the same listener
 * runs. The back row leaves the screen as the back key would.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.ApplockSettingActivity;

/**
 * Turns uninstall protection on and off with the uninstall toggle's listener of
 * ApplockSettingActivity: the package installer is locked through AppLockHelper and
 * "uninstallProtection" is saved.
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
		// The checked state is set before the listener is attached, so loading the saved value
		// does not fire the listener.
		protectionToggle.setChecked(prefs.getBoolean("uninstallProtection", false));
		protectionToggle.setOnCheckedChangeListener(new ApplockSettingActivity.UninstallCheckListener(getApplicationContext(), prefs.edit()));
		findViewById(R.id.rlUninstallProtection).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping through setChecked fires the checked-change listener, so a tap on the
				// row acts exactly like a tap on the toggle.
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
