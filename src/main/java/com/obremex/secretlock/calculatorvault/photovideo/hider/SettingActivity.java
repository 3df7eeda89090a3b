/*
 * Shows the vault's settings screen, reading each option from the default SharedPreferences and
 * writing changes back through one shared editor. Tapping a row flips its ToggleButton, and
 * onCheckedChanged stores the flag; dialogs and a bottom sheet collect the unlock interval, the
 * recovery hint, the security question and the face-down action. The face-down action is picked in
 * ActionChoiceDialog, whose callback opens an app picker or a URL dialog, and the chosen mode is
 * kept both in selectedPos and in the preferences. While face-down is on, an accelerometer
 * listener runs that action when the screen faces down. Each stop schedules a timer task that
 * finishes this screen and MainActivity.instance when a call is active, the app leaves the
 * foreground, or the screen is off.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.obremex.secretlock.R;
import com.obremex.secretlock.binding.ActivitySettingBinding;
import com.obremex.secretlock.calculator.applock.ApplockSettingActivity;
import com.obremex.secretlock.calculatorvault.adapter.AppInfoAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends Activity implements OnClickListener,
		ActionChoiceDialog.OnActionSelectedListener, OnCheckedChangeListener{

	/**
	 * Settings rows, each looked up once in onCreate and given its own click listener there.
	 */
	public FrameLayout changePasswordRow, faceDownRow, faceDownActionRow, uninstallProtectionRow, recoveryRow,recoveryHintRow,nightModeRow,shakeRow,intervalRow, hintRow,rateAppRow, privacyPolicyRow, shareAppRow,equalRow,backRow;	ToggleButton nightModeToggle;
	ToggleButton shakeToggle, equalToggle, faceDownToggle, fingerToggle;
	MaterialButton applockButton;
	/**
	 * faceDownEnabled mirrors the "faceDown" preference and decides whether the accelerometer
	 * listener is registered in onCreate and onResume and unregistered in onStop.
	 * faceDownTriggered latches after the first face-down reading so the action does not repeat on
	 * every later sensor event; nothing in this class clears it.
	 */
	boolean faceDownEnabled, faceDownTriggered;
	TelephonyManager telephonyManager;
	// Runs the check scheduled at each stop; cancelled at destroy.
	Timer lockCheck;
	SharedPreferences prefs;
	SensorManager sensorManager;
	boolean hasAccelerometer;
	Sensor accelerometer;
	/**
	 * One editor shared by all handlers; each handler commits right after its puts, so changes are
	 * written before it returns.
	 */
	SharedPreferences.Editor editor;
	PowerManager powerManager;
	/**
	 * Last choice from ActionChoiceDialog as handled in onActionSelected: 0 close app, 1 another
	 * app, 2 website.
	 */
	public int actionType;
	ToggleButton forgetHintToggle;
	/**
	 * Filled in again inside the recovery hint dialog handlers; they point at the same default
	 * preferences as prefs.
	 */
	SharedPreferences defaultPrefs;
	SharedPreferences.Editor defaultEditor;
	/**
	 * Current face-down mode, stored under "selectedPos": 0 goes to the home screen, 1 launches
	 * the stored package, 2 opens the stored URL. The sensor listener reads it on every face-down
	 * event.
	 */
	public int selectedPos;
	TextView faceDownActionText, intervalText,emailText;
	int lastSelectedPos;

	View nightModeView, fingerModeRow;
	/**
	 * Row click handlers store the toggle they flip and its new state here before calling
	 * setChecked.
	 */
	ToggleButton currentToggle;
	boolean pendingToggle = false;
	private FingerprintManager fingerprintManager;
	private KeyguardManager keyguardManager;

	/**
	 * Set true once an app is picked and false on a cancelled or invalid URL; onActionSelected
	 * reads it to choose actionType.
	 */
	boolean hasCustomAction = false;

	String selectedPackage, url;
	String websiteUrl;
	/**
	 * Static reference to the latest created settings screen, assigned in onCreate.
	 */
	public static SettingActivity instance;
	/**
	 * Created the first time the security question sheet is opened. Collapse and save use it, so
	 * they work only after setupSecurityQuestionSheet has run.
	 */
	private BottomSheetBehavior questionSheet;
	private ActivitySettingBinding binding;


	/**
	 * The sheet is set up and expanded again on each tap of the edit button, refilling the fields
	 * from the saved values.
	 */
	private void openSecurityQuestion(View v) {
		this.setupSecurityQuestionSheet();
	}
	private void collapseQuestionSheet(View v) {
		// Collapsing hides the question sheet without saving anything.
		this.questionSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}
	/**
	 * Blank or whitespace-only input is refused with a toast and nothing is saved. Otherwise the
	 * text is stored exactly as typed, untrimmed, so "  Pet?  " keeps its spaces. The sheet then
	 * collapses and the two labels reload from prefs.
	 */
	private void saveSecurityQuestion(View v) {
		String question = this.binding.includedDialog.etQuestion.getText().toString();
		String answer = this.binding.includedDialog.etAnswer.getText().toString();

		if(question.trim().length() < 1) {
			this.showToast("Please Enter Question");
			return;
		}
		if(answer.trim().length() < 1) {
			this.showToast("Please Enter Answer");
			return;
		}

		this.editor.putString("seq_question",question);
		this.editor.putString("seq_answer",answer);
		this.editor.commit();
		this.questionSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

		((TextView) findViewById(R.id.tvQue)).setText(prefs.getString("seq_question", "Doesn't save any question yet."));
		((TextView) findViewById(R.id.tvAns)).setText(prefs.getString("seq_answer", "default"));
	}
	/**
	 * With no saved pair, the fields are prefilled with the same placeholder strings the labels
	 * show, so saving without editing stores those placeholders as the question and answer.
	 */
	private void setupSecurityQuestionSheet() {

		this.questionSheet = BottomSheetBehavior.from(this.binding.includedDialog.layoutRoot);
		this.questionSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

		this.binding.includedDialog.etQuestion.setText(prefs.getString("seq_question", "Doesn't save any question yet."));
		this.binding.includedDialog.etAnswer.setText(prefs.getString("seq_answer", "default"));

		// Setting these on each open replaces the earlier listeners, so each button keeps a single
		// handler.
		this.binding.includedDialog.btnClose.setOnClickListener(v -> this.collapseQuestionSheet(v));
		this.binding.includedDialog.saveButton.setOnClickListener(v -> this.saveSecurityQuestion(v));
	}
	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Choice 0 is stored at once. For 1 and 2 the picker or URL dialog is shown and returns right
	 * away, so hasCustomAction here still holds the result of an earlier pick or cancel. If it is
	 * true, actionType takes the old selectedPos; otherwise it keeps the choice. The new mode is
	 * saved later by AppPickListener or UrlOkClickListener.
	 */
	@Override
	public void onActionSelected(int choice) {
		this.actionType = choice;
		if (actionType == 0) {
			selectedPos = 0;
			editor.putString("CloseAppIns", "CLS_APP");
			editor.putInt("selectedPos", selectedPos);
			editor.commit();
			faceDownActionText
					.setText(getResources().getString(R.string.action_close_app));
		} else if (actionType == 1) {
			showAppPickerDialog();
			if (hasCustomAction)
				this.actionType = selectedPos;
			else {
				this.actionType = 1;
			}
		} else if (actionType == 2) {
			showWebsiteDialog();
			if (hasCustomAction)
				this.actionType = selectedPos;
			else {
				this.actionType = 2;
			}
		}
	}

	/**
	 * Sends a plain-text share intent holding a Play Store link built from this package name, for
	 * example "...details?id=com.example.app".
	 */
	public void shareApp()
	{
		String app_Package=getPackageName();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "Check out This App at: https://play.google.com/store/apps/details?id=" +app_Package);
		intent.setType("text/plain");
		startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showWebsiteDialog() {
		AlertDialog.Builder builder;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("New Website")
				.setMessage("Enter your URL here")
				.setPositiveButton("OK", null)
				.setNegativeButton("CANCEL", null);
		builder.setCancelable(false);

		EditText url = new EditText(getApplicationContext());
		url.setTextColor(Color.BLACK);
		url.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );

		final AlertDialog alertDialog = builder.create();	
		// The input field is the dialog's only content view, and it is attached before show so it
		// is in place when ShowListener runs.
		alertDialog.setView(url);	
		alertDialog.setOnShowListener(new ShowListener(alertDialog, url));
		alertDialog.show();
	}
	
	/**
	 * Returns only the installed apps that have a launcher intent, so every entry can be started
	 * by AppUtils.launchApp.
	 */
	public List<ApplicationInfo> getLaunchableApps(Context ctx) {

		// MATCH_DISABLED_UNTIL_USED_COMPONENTS also lists apps that are disabled until used; the
		// launch-intent check below then drops packages that have no launcher activity.
		PackageManager pm = ctx.getPackageManager();
		List<ApplicationInfo> apps = pm
				.getInstalledApplications(PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS);
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();

		for (ApplicationInfo app : apps) {
			if (pm.getLaunchIntentForPackage(app.packageName) != null) {
				appList.add(app);
			}
		}
		return appList;
	}

	/**
	 * The list is rebuilt on every open by querying all installed apps on the calling thread. A
	 * tap on an entry is handled by AppPickListener, which saves the choice and dismisses this
	 * dialog.
	 */
	public void showAppPickerDialog() {
		AppInfoAdapter adapter = new AppInfoAdapter(SettingActivity.this, getLaunchableApps(this), getPackageManager());
		
		final Dialog dialog = new Dialog(SettingActivity.this);
		dialog.setContentView(R.layout.app_layout);
		ListView lvApp = (ListView) dialog.findViewById(R.id.lvApp);
		lvApp.setAdapter(adapter);
		lvApp.setOnItemClickListener(new AppPickListener(dialog));
		dialog.show();
	}

	public void openPrivacyPolicy() {
		// If starting the browser throws, for example ActivityNotFoundException when nothing
		// handles ACTION_VIEW, the exception is caught and the tap has no effect.
		try{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse("https://privacy.example/privacy"));
			startActivity(browserIntent);
		} catch(Exception e){
			e.getStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 87 matches the recovery-email screen started from recoveryRow. The email
		// text is refreshed only after a confirmed change.
		if(requestCode == 87 && resultCode == RESULT_OK)
		{
			emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Handles every toggle that has this activity as its listener, keyed by view id. Branches only
	 * put values; the single commit at the end writes them all, and the face-down branch also
	 * commits on its own.
	 */
	@SuppressLint("WrongConstant")
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId()) {
			case R.id.night_btn:
				AppUtils.nightMode = isChecked;
				editor.putBoolean("isNightMode", isChecked);
				// Turning night mode off fades the overlay to transparent without changing its
				// visibility. Turning it on first makes the overlay visible (onCreate hid it) and
				// then fades it in.
				if(!isChecked)
					nightModeView.animate().alpha(0f);
				else {
					nightModeView.setVisibility(View.VISIBLE);
					nightModeView.animate().alpha(1f);
				}
				break;
			case R.id.equal_btn:
				editor.putBoolean("needEqual", isChecked);
				if(isChecked) {
					Toast.makeText(getApplicationContext(), "Remember to press = button after enter correct password into calculator", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.finger_btn:
				editor.putBoolean("isFinger", isChecked);
				Toast.makeText(getApplicationContext(), !isChecked ? "Fingerprint Disabled" : "Fingerprint enabled for calculator and App lock", Toast.LENGTH_SHORT).show();
				break;
			case R.id.stealth_btn:
				editor.putBoolean("stealthMode",isChecked);
				break;
			case R.id.shake_btn:
				if(isChecked) {
					editor.putBoolean("shake", true);
					Toast.makeText(getApplicationContext(), "Shake device after enter correct password in calculator! ", 2000).show();
				} else editor.putBoolean("shake", false);
				break;
			// Without an accelerometer the toggle is reset to unchecked. That call re-enters this
			// method with isChecked false, which stores faceDown false.
			case R.id.face_btn:
				if(isChecked) {
					if(hasAccelerometer) {
						editor.putBoolean("faceDown", true);
						editor.commit();
						sensorManager.registerListener(
								sensorListener, accelerometer,
								SensorManager.SENSOR_DELAY_NORMAL);
						faceDownEnabled = true;
					} else {
						Toast.makeText(getApplicationContext(),
								"Accelerometer sensor is not preset to avail this function.",
								Toast.LENGTH_LONG).show();
						faceDownToggle.setChecked(false);
					}
				} else {
					editor.putBoolean("faceDown", false);
					editor.commit();
					// The listener is unregistered only when it was registered earlier, which
					// faceDownEnabled tracks.
					if (faceDownEnabled)
						sensorManager.unregisterListener(sensorListener);
					faceDownEnabled = false;
				}
				break;
		}
		editor.commit();
	}
	
	/**
	 * Only the fingerprint row uses the activity itself as click listener, and only when
	 * fingerprint unlock is usable.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rlFingerMode) {
			currentToggle = fingerToggle;
			// Tapping the row flips the toggle, which fires onCheckedChanged and stores the
			// preference.
			pendingToggle = !currentToggle.isChecked();
			currentToggle.setChecked(pendingToggle);
		}
	}
	
	@SuppressLint("WrongConstant")
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
		
		// Keeps the screen on and hides the status bar while settings are shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		instance=this;
		getResources().getString( R.string.lic_key);
		getResources().getString(R.string.billing_id);
		getResources().getString(R.string.prod_id);

		TextView tvset=findViewById(R.id.tset);
		tvset.setTypeface(AppUtils.typeface);


		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		 
		nightModeView = findViewById(R.id.viewNightMode);
		changePasswordRow = (FrameLayout) findViewById(R.id.rl_changePassword);
		faceDownRow = (FrameLayout) findViewById(R.id.rlFaceDown);
		faceDownActionRow = (FrameLayout) findViewById(R.id.rlFaceDownAction);
		uninstallProtectionRow = (FrameLayout) findViewById(R.id.rl_uninstall_protection);
		recoveryRow = (FrameLayout) findViewById(R.id.rl_recovery);
		recoveryHintRow = (FrameLayout) findViewById(R.id.rl_recovery_hint);
		nightModeRow = (FrameLayout) findViewById(R.id.rlNightMode);
		intervalRow = (FrameLayout) findViewById(R.id.rl_interval);
		equalRow = (FrameLayout) findViewById(R.id.rlEqual);
		rateAppRow = (FrameLayout) findViewById(R.id.rl_rateApp);
		privacyPolicyRow = (FrameLayout) findViewById(R.id.rl_privacyPolicy);
		shareAppRow = (FrameLayout) findViewById(R.id.rl_shareApp);
		applockButton = (MaterialButton) findViewById(R.id.btnApplocksettings);
		backRow = (FrameLayout) findViewById(R.id.rlBack);
		hintRow = (FrameLayout) findViewById(R.id.rlHint);
		
		nightModeToggle = (ToggleButton) findViewById(R.id.night_btn);
		// Night mode is applied and the toggle is restored before its listener is attached below,
		// so restoring it does not run onCheckedChanged or write the value back.
		AppUtils.applyNightMode(this);
		nightModeToggle.setChecked(AppUtils.nightMode);
		// The overlay starts hidden; only checking night mode makes it visible again.
		nightModeView.setVisibility(View.GONE);
		AppUtils.applyViewStyle(nightModeView);
		fingerToggle = (ToggleButton) findViewById(R.id.finger_btn);
		shakeRow = (FrameLayout) findViewById(R.id.rlshake);
		shakeToggle = (ToggleButton) findViewById(R.id.shake_btn);
		// The stored value is set before the listener is attached, so restoring it does not
		// trigger a write.
		shakeToggle.setChecked(prefs.getBoolean("shake", false));
		shakeToggle.setOnCheckedChangeListener(this);
		nightModeToggle.setOnCheckedChangeListener(this);
		faceDownToggle = (ToggleButton) findViewById(R.id.face_btn);
		// Read before the sensor lookup below. onResume and onStop rely on this field, which the
		// toggle keeps current, to decide whether to register the listener.
		faceDownEnabled = prefs.getBoolean("faceDown", false);
		faceDownToggle.setChecked(faceDownEnabled);
		faceDownToggle.setOnCheckedChangeListener(this);
		
		equalToggle = (ToggleButton) findViewById(R.id.equal_btn);
		equalToggle.setChecked(prefs.getBoolean("needEqual", false));
		equalToggle.setOnCheckedChangeListener(this);

		((TextView) findViewById(R.id.tvQue)).setText(prefs.getString("seq_question", "Doesn't save any question yet."));
		((TextView) findViewById(R.id.tvAns)).setText(prefs.getString("seq_answer", "default"));
		
		fingerModeRow = findViewById(R.id.rlFingerMode);
		// Fingerprint APIs need API 23. Without a secure lock screen or an enrolled fingerprint,
		// the toggle is disabled and a tap on the row shows the tag text through
		// noFingerprintClickListener. The stored "isFinger" value is restored only when
		// fingerprint is usable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			if(!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()){
				fingerModeRow.setTag("Please set atLeast one fingerprint on your phone");
				fingerModeRow.setOnClickListener(noFingerprintClickListener);
				fingerToggle.setClickable(false);
				fingerToggle.setEnabled(false);
			} else {
				fingerModeRow.setOnClickListener(this);
				fingerToggle.setChecked(prefs.getBoolean("isFinger", false));
				fingerToggle.setOnCheckedChangeListener(this);
			}
		} else {
			fingerToggle.setClickable(false);
			fingerToggle.setEnabled(false);
			fingerModeRow.setTag("Suitable FingerPrint hardware not detected in your phone");
			fingerModeRow.setOnClickListener(noFingerprintClickListener);
		}

		emailText = (TextView) findViewById(R.id.textView5);
		emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
		intervalText = (TextView) findViewById(R.id.tvIntervalTime);
		faceDownActionText = (TextView) findViewById(R.id.tvFDAction);
		// The default is 2, shown as "2 sec". The label shows raw seconds, so a stored 60 reads
		// "60 sec" here, while the interval dialog shows "1 min" for it.
		int intervalValue = prefs.getInt("interval", 2);
		intervalText.setText(new StringBuilder(String.valueOf(intervalValue)).append(" sec"));
		// For example, selectedPos 1 with app_name "Notes" shows the another-app text followed by
		// "Notes". Any value other than 0 or 1 shows the website text followed by the stored URL.
		selectedPos = prefs.getInt("selectedPos", 0);
		faceDownActionText
				.setText(selectedPos == 0 ? getResources().getString(
						R.string.action_close_app) :
						selectedPos == 1 ? new StringBuilder(String.valueOf(getResources().getString(
								R.string.action_another_app))).append(prefs.getString("app_name", ""))
								: new StringBuilder(String.valueOf(getResources().getString(
										R.string.action_website))).append(prefs.getString("URL_Name", ""))
				);
		try {
			// The first accelerometer in the list is used. Any exception here is swallowed and
			// leaves hasAccelerometer false.
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
			hasAccelerometer = true;
				accelerometer = sensors.get(0);
			} else hasAccelerometer = false;
		} catch (Exception e) { }
		// Starts listening right away when the face-down preference was already on at creation.
		if (faceDownEnabled) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		changePasswordRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ChangePasscodeActivity.class));
				overridePendingTransition(R.anim.activitychange, 0);
			}
		});

		// Flipping the toggle runs onCheckedChanged, which stores the value and registers or
		// unregisters the sensor.
		faceDownRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentToggle = faceDownToggle;
				pendingToggle = !currentToggle.isChecked();
				currentToggle.setChecked(pendingToggle);
			}
		});

		applockButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						ApplockSettingActivity.class));
				overridePendingTransition(R.anim.activitychange,
						android.R.anim.fade_out);
			}
		});

		// The current mode is passed as "position"; the user's pick comes back through
		// onActionSelected.
		faceDownActionRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				ActionChoiceDialog alertDialog = new ActionChoiceDialog();
				Bundle bundle = new Bundle();
				bundle.putInt("position", selectedPos);
				alertDialog.setArguments(bundle);
				alertDialog.show(fm, "alert_dialog_radio");
			}
		});
		
		uninstallProtectionRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "isNew" is committed as false before the uninstall protection screen opens.
				editor.putBoolean("isNew", false);
				editor.commit();
				startActivity(new Intent(getApplicationContext(),
						UninstallProtectionActivity.class));
			}
		});

		recoveryRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Request code 87 ties this launch to the check in onActivityResult; "fromReset"
				// is passed as true.
				Intent recoveryIntent = new Intent(getApplicationContext(), SetEmailActivity.class);
				recoveryIntent.putExtra("fromReset", true);
				startActivityForResult(recoveryIntent, 87);
				overridePendingTransition(R.anim.activitychange,
						android.R.anim.fade_out);
			}
		});
		// The toggle starts unchecked on each open. Both textView2 and button1 store showHinttNew
		// false, and they store forgetHintNew true only when the toggle is checked; only button1
		// dismisses the dialog.
		recoveryHintRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(SettingActivity.this,R.style.Theme_AppCompat_Dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				View view = getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
				dialog.setContentView(view);
				
				forgetHintToggle = (ToggleButton) view.findViewById(R.id.toggleButton1);
				forgetHintToggle.setVisibility(View.VISIBLE);
				forgetHintToggle.setChecked(false);
				
				
				view.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
				view.findViewById(R.id.textView2).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						defaultEditor = defaultPrefs.edit();
						if(forgetHintToggle.isChecked())
							defaultEditor.putBoolean("forgetHintNew", true);
						defaultEditor.putBoolean("showHinttNew", false);
						defaultEditor.commit();					}
				});
				view.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						defaultEditor = defaultPrefs.edit();
						if(forgetHintToggle.isChecked())
							defaultEditor.putBoolean("forgetHintNew", true);
						defaultEditor.putBoolean("showHinttNew", false);
						defaultEditor.commit();
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		nightModeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentToggle = nightModeToggle;
				pendingToggle = !currentToggle.isChecked();
				currentToggle.setChecked(pendingToggle);
			}
		});
		
		backRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		// Reuses the hint dialog layout with the toggle and textView2 hidden, so the only action
		// left is closing it.
		hintRow.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View v) {
						
				final Dialog dialog = new Dialog(SettingActivity.this,R.style.Theme_AppCompat_Dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				View alertview = getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
				dialog.setContentView(alertview);
				
				
				alertview.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
				alertview.findViewById(R.id.textView2).setVisibility(View.GONE);
				alertview.findViewById(R.id.button1).setOnClickListener(new OnClickListener () {

					@Override
					public void onClick(View v) {
						dialog.dismiss();					
						}
				});
				dialog.show();
				
			}
		});
		
		equalRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentToggle = equalToggle;
				pendingToggle = !currentToggle.isChecked();
				currentToggle.setChecked(pendingToggle);
			}
		});
		
		shakeRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentToggle = shakeToggle;
				pendingToggle = !currentToggle.isChecked();
				currentToggle.setChecked(pendingToggle);
			}
		});
		
		// Seven rows store 1, 2, 4, 8, 20, 40 or 60 seconds under "interval", update the label,
		// commit and dismiss. Their listeners are attached after show, which still works because
		// the views already exist.
		intervalRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(SettingActivity.this,R.style.Theme_AppCompat_Dialog);
				 dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		        View rowView = inflater.inflate(R.layout.slideshowinterval, null);
		        LinearLayout lv1 = (LinearLayout) rowView.findViewById(R.id.lv11);
		        LinearLayout lv2 = (LinearLayout) rowView.findViewById(R.id.lv22);
		        LinearLayout lv3 = (LinearLayout) rowView.findViewById(R.id.lv33);
		        LinearLayout lv4 = (LinearLayout) rowView.findViewById(R.id.lv44);
		        LinearLayout lv5 = (LinearLayout) rowView.findViewById(R.id.lv55);
		        LinearLayout lv6 = (LinearLayout) rowView.findViewById(R.id.lv66);
		        LinearLayout lv7 = (LinearLayout) rowView.findViewById(R.id.lv77);
		        dialog.setContentView(rowView);
		        dialog.show();
		        lv1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						intervalText.setText("1 sec"); 
						editor.putInt("interval", 1);
						editor.commit();
						dialog.dismiss();
					}
				});
		        lv2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						intervalText.setText("2 sec"); 
						editor.putInt("interval", 2);
						editor.commit();
						dialog.dismiss();
					}
				});
		        lv3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						intervalText.setText("4 sec"); 
						editor.putInt("interval", 4);
						editor.commit();
						dialog.dismiss();
					}
				});
		        lv4.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						intervalText.setText("8 sec"); 
						editor.putInt("interval", 8);
						editor.commit();
						dialog.dismiss();
					}
				});
		        lv5.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						intervalText.setText("20 sec"); 
						editor.putInt("interval", 20);
						editor.commit();
						dialog.dismiss();
					}
				});

		        lv6.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
	
						intervalText.setText("40 sec"); 
						editor.putInt("interval", 40);
						editor.commit();
						dialog.dismiss();
					}
				});
		        lv7.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sixty seconds is labelled "1 min" here, unlike the "N sec" form used in
						// onCreate.
						intervalText.setText("1 min"); 
						editor.putInt("interval", 60);
						editor.commit();
						dialog.dismiss();
					}
				});
			}
		});
		
		rateAppRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		});
		
		privacyPolicyRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openPrivacyPolicy();
			}
		});
		
		shareAppRow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareApp();
			}
		});

		// The edit button opens and refills the security question bottom sheet.
		this.binding.editButton.setOnClickListener(view -> openSecurityQuestion(view));

		RelativeLayout adMobView = (RelativeLayout) findViewById(R.id.adMobView);
		// The banner view is built in code, added to the adMobView container and loaded with a
		// default request.
		AdView adView = new AdView(getApplicationContext());
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId(getString(R.string.string_banner_ID));
		adMobView.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onPause() {
		// The exit animation is set before super.onPause so it applies to the transition leaving
		// this screen.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again after a stop, because onStop unregistered the listener.
		if (faceDownEnabled) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
		if (faceDownEnabled) {
			sensorManager.unregisterListener(sensorListener);
		}
		if (telephonyManager != null) {
			if (lockCheck == null)
				lockCheck = new Timer();
			lockCheck.schedule(new LockCheckTask(), 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops any pending lock check, so none runs after the activity is
		// destroyed.
		if (lockCheck != null)
			lockCheck.cancel();
		super.onDestroy();
	}
	
	/**
	 * Saves the tapped app's package and label, sets mode 1, commits, closes the picker and
	 * rebuilds the face-down label from the stored label.
	 */
	class AppPickListener implements AdapterView.OnItemClickListener {
		private final Dialog dialog;

		AppPickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View convert, int position,
								long id) {
			// The adapter is taken from the list view so the item at the tapped position can be
			// read as an ApplicationInfo.
			AppInfoAdapter adapter = (AppInfoAdapter) parent.getAdapter();
			ApplicationInfo appInfo = (ApplicationInfo) adapter
					.getItem(position);
			selectedPackage = appInfo.packageName;
			editor.putString("Package_Name", selectedPackage);
			editor.putString("app_name", appInfo.loadLabel(getPackageManager()).toString());
			hasCustomAction = true;
			selectedPos = 1;
			editor.putInt("selectedPos", selectedPos);
			editor.commit();
			lastSelectedPos = 1;
			dialog.dismiss();
			faceDownActionText
					.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.action_another_app)))
					.append(prefs.getString("app_name", "")));
		}

	}

	/**
	 * The buttons exist only once the dialog is shown, so they are rewired here. Because the
	 * positive button's listener is replaced, a tap on OK no longer closes the dialog on its own.
	 */
	class ShowListener implements DialogInterface.OnShowListener{
		private final AlertDialog alertDialog;
		private final EditText urlField;

		ShowListener(AlertDialog alertDialog, EditText editText){
			this.alertDialog=alertDialog;
			this.urlField=editText;
		}

		@Override
		public void onShow(final DialogInterface dialogInterface) {
			Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			button.setOnClickListener(new UrlOkClickListener(urlField, dialogInterface));
			button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			button.setOnClickListener(new CancelClickListener(alertDialog));
		}

		class UrlOkClickListener implements View.OnClickListener {
			private final EditText urlField;
			private final DialogInterface dialogInterface;

			UrlOkClickListener(EditText urlField, DialogInterface dialogInterface){
				this.urlField=urlField;
				this.dialogInterface=dialogInterface;
			}

			@SuppressLint("WrongConstant")
			@Override
			public void onClick(View view) {
				String url = urlField.getEditableText().toString();
				if (Patterns.WEB_URL.matcher(url).matches()) {
					if (!url.startsWith("https://") && !url.startsWith("http://")){
						websiteUrl = "http://" + url;
						url = websiteUrl;
					}
					dialogInterface.dismiss();
					selectedPos = 2;
					editor.putString("URL_Name", url);
					editor.putInt("selectedPos", selectedPos);
					editor.commit();
					faceDownActionText.setText(new StringBuilder(String
							.valueOf(getResources().getString(
									R.string.action_website)))
							.append(url));
				} else {
					Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
					hasCustomAction = false;
					actionType = 2;
				}
				lastSelectedPos = 2;
			}
		}

		/**
		 * Cancel closes the dialog and clears hasCustomAction, so selectedPos and the stored URL
		 * stay as they were.
		 */
		class CancelClickListener implements View.OnClickListener{
			private final AlertDialog dialog;
			CancelClickListener(AlertDialog alertDialog){
				this.dialog=alertDialog;
			}
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				hasCustomAction = false;
			}
		}
	}
	/**
	 * Runs the saved face-down action once, when the z reading shows the screen facing down.
	 */
	class FaceDownSensorListener implements  SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[2] is acceleration along the screen's z axis in m/s². The test passes only
			// for -10 < z < -9, which also makes the first clause true: -9.8 passes, while 9.8 and
			// -9.0 fail.
			float z = event.values[2];
			// z close to -g: the screen is facing down
			if ((z <= 9 || z >= 10) && z > -10 && z < -9) {
				if (!faceDownTriggered) {
					faceDownTriggered = true;
					// The checks run in order: mode 1 launches the stored package, 2 opens the
					// stored URL, 0 sends the user to the home screen, and any other value does
					// nothing.
					if (selectedPos == 1) {
						String pName = prefs.getString("Package_Name", null);
						AppUtils.launchApp(getApplicationContext(), getPackageManager(), pName);
					}
					if (selectedPos == 2) {
						url = prefs.getString("URL_Name", null);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						hasCustomAction = true;
						selectedPos = 2;
					}
					if (selectedPos == 0) {
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
					}
				}
			}
		}
	}
	/**
	 * Shows the reason that fingerprint unlock is unavailable.
	 */
	class NoFingerprintClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The message comes from the row's tag, which is set in onCreate together with this
			// listener.
			Toast.makeText(getApplicationContext(), (String) v.getTag(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Runs on the Timer thread one second after a stop. Its two checks are independent, so when
	 * both hold, the screens are finished and the calculator is also started. Any exception, such
	 * as a null MainActivity.instance, is printed and the task ends.
	 */
	class LockCheckTask extends TimerTask {

		@Override
		public void run() {
			try {
				if (AppUtils.isInCall(telephonyManager)
						|| !AppUtils.getForegroundPackage(
						getApplicationContext()).equals(getPackageName())) {
					MainActivity.instance.finish();
					finish();
				}
				// When the screen is off, the calculator is started before both screens finish, so
				// the app returns to its calculator front.
				if (!AppUtils.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
					MainActivity.instance.finish();
					finish();
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	/**
	 * Created together with the instance, so this listener exists before onCreate or onResume
	 * registers it.
	 */
	private SensorEventListener sensorListener = new FaceDownSensorListener();
	OnClickListener noFingerprintClickListener = new NoFingerprintClickListener();
}
