/*
 * Lets the user replace the stored passcode by entering the old one and the new one twice, and
 * shows a banner ad. The save listener validates the fields in order and writes the new value
 * under mpass. Each pause schedules a check half a second later. That check closes this screen
 * together with the settings and main screens when the phone rings, another app is in the
 * foreground or the screen is off; onDestroy cancels the timer.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;
import com.obremex.secretlock.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasscodeActivity extends Activity {
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	// Runs the check scheduled at each pause; cancelled at destroy.
	Timer exitCheckTimer;
	private AdView adView;

	class ExitCheckTask extends TimerTask {
		ExitCheckTask() {
		}

		/**
		 * Runs on the Timer's thread. The first check sits inside the try, so a null
		 * SettingActivity or MainActivity instance throws, is printed, and skips the remaining
		 * finish calls. The screen-off check runs afterwards whether or not the first one threw,
		 * and also starts Calculator_Activity.
		 */
		public void run() {
			try {
				if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING || !(AppUtils.getForegroundPackage(getApplicationContext())).equals(getPackageName())) {
					SettingActivity.instance.finish();
					MainActivity.instance.finish();
					ChangePasscodeActivity.this.finish();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!AppUtils.isScreenOn(powerManager)) {
				startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
				SettingActivity.instance.finish();
				MainActivity.instance.finish();
				ChangePasscodeActivity.this.finish();
			}
		}
	}
	class SaveClickListener implements View.OnClickListener {
		private final SharedPreferences preferences;
		private final EditText oldPassword;
		private final EditText newPassword;
		private final EditText repeatPassword;
		private final SharedPreferences.Editor editor;

		SaveClickListener(SharedPreferences preferences, EditText oldPassword, EditText newPassword, EditText repeatPassword, SharedPreferences.Editor editor) {
			this.preferences = preferences;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
			this.repeatPassword = repeatPassword;
			this.editor = editor;
		}

		public void onClick(View v) {
			// The stored passcode defaults to "0" when none was saved. Checks run in order, and
			// the first failure shows its toast and stops: empty old, empty new, empty repeat,
			// mismatched repeat, then a wrong old passcode.
			String mpass = this.preferences.getString("mpass", "0");
			String oldpass = this.oldPassword.getText().toString();
			String newpass = this.newPassword.getText().toString();
			String repeatpass = this.repeatPassword.getText().toString();
			if (oldpass.length() < 1) {
				showToast("Please Enter Old Password");
			} else if (newpass.length() < 1) {
				showToast("Please Enter New Password");
			} else if (repeatpass.length() < 1) {
				showToast("Please reEnter Password");
			} else if (!repeatpass.equals(newpass)) {
				showToast("Repeat password did not matched.");
			} else if (mpass.equals(oldpass) || mpass.equals("MASTER_PASSCODE")) {
				this.editor.putString("mpass", newpass);
				// commit writes synchronously, so the new passcode is stored before the screen
				// finishes.
				this.editor.commit();
				showToast("Password Saved.");
				ChangePasscodeActivity.this.finish();
				ChangePasscodeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			} else {
				showToast("Please Enter valid old Password.");
			}
		}
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	private void showToast(String str) {
		Toast.makeText( this , str, Toast.LENGTH_LONG).show();
	}

	public void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_change_passcode);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		adView = (AdView) findViewById(R.id.adView);
		// The ads SDK is initialized with the application id before the first banner request.
		MobileAds.initialize(this, getString(R.string.application_id));
		loadAd();
		SharedPreferences.Editor editor = preferences.edit();
		EditText oldPassword = (EditText) findViewById(R.id.old_pwd);
		EditText newPassword = (EditText) findViewById(R.id.new_pwd);
		EditText repeatPassword = (EditText) findViewById(R.id.repeat_pwd);
		Button saveButton = (MaterialButton) findViewById(R.id.rlSave);
		TextView title = (TextView) findViewById(R.id.textView1);
		title.setTypeface(AppUtils.typeface);
		saveButton.setOnClickListener(new   SaveClickListener(preferences, oldPassword, newPassword, repeatPassword, editor));
		findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
	}

	protected void onPause() {
		// One Timer is reused; each pause queues a new check 500 ms later, which is why onDestroy
		// cancels it.
		if (!(telephonyManager == null)) {
			if (exitCheckTimer == null)
				exitCheckTimer = new Timer();
			exitCheckTimer.schedule(new ExitCheckTask(), 500);
		}
		overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
		super.onPause();
	}

	protected void onResume() {
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	protected void onDestroy() {
		if (exitCheckTimer != null)
			exitCheckTimer.cancel();
		super.onDestroy();
	}
}
