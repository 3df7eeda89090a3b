/*
 * Screen for editing the "regEmail" preference, prefilled with the saved value. Save stores the
 * trimmed text and finishes with RESULT_OK. The back control leaves without saving.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obremex.secretlock.R;

/**
 * Asks for the recovery e-mail address and saves it as "regEmail", trimmed but not checked; the
 * screen then returns RESULT_OK to its caller.
 */
public class SetEmailActivity extends Activity {
	SharedPreferences prefs;
	EditText emailInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_email);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		((TextView) findViewById(R.id.tvTitle)).setTypeface(AppUtils.typeface);
		emailInput = (EditText) findViewById(R.id.etEmail);
		// Shows the stored address, or an empty field if none is saved yet.
		emailInput.setText(prefs.getString("regEmail", ""));
		findViewById(R.id.btnSaveEmail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailInput.getText().toString().trim();
				// commit writes synchronously, so the value is stored before the caller resumes.
				prefs.edit().putString("regEmail", email).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set on this path, so the caller receives RESULT_CANCELED.
				onBackPressed();
			}
		});
	}
}
