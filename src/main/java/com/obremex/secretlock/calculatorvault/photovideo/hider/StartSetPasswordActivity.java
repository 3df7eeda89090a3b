/*
 * SaveClickListener reads the two fields and checks for a non-empty, exactly repeated passcode. On
 * success it writes "mpass" and finishes with the passcode in the result. Any other case shows a
 * toast and leaves the screen open.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.secretlock.R;

/**
 * First run: the user chooses the calculator passcode. It is saved as "mpass" and returned to
 * the caller as extra "pass"; leaving with Back returns RESULT_CANCELED.
 */
public class StartSetPasswordActivity extends Activity {
	EditText passwordField;
	EditText repeatField;

	class SaveClickListener implements View.OnClickListener {

		public void onClick(View v) {
			String pass = passwordField.getText().toString();
			String repeat = repeatField.getText().toString();
			// Any single character, spaces included, passes this check.
			if (pass.length() < 1) {
				showToast("Please Enter Password");
			} else if (!repeat.equals(pass)) {
				showToast("Repeat password did not matched.");
			} else {
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext()).edit();
				editor.putString("mpass", pass);
				// commit writes synchronously, so "mpass" is stored before the result is
				// delivered.
				editor.commit();
				Intent data = new Intent();
				// The caller also gets the new passcode directly, without reading the preferences.
				data.putExtra("pass", pass);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_start_set_password);
		passwordField = (EditText) findViewById(R.id.et_pass);
		repeatField = (EditText) findViewById(R.id.et_repeat);
		((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		findViewById(R.id.btn_save).setOnClickListener(new SaveClickListener());
	}
}
