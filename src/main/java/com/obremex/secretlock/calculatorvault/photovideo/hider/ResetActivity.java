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
import com.obremex.secretlock.calculator.applock.LockPatternActivity;
import com.obremex.secretlock.calculator.applock.SetAppPwdActivity;

/**
 * Asks the security question saved in the vault settings. The right answer lets the user set a
 * new passcode: with "isFromReset" (the app-lock screens) the app-lock PIN through
 * SetAppPwdActivity, or a new pattern in pattern mode, otherwise the calculator passcode through
 * StartSetPasswordActivity.
 */
public class ResetActivity extends Activity {
	static final int SET_PASSWORD_REQUEST = 1;
	SharedPreferences prefs;
	boolean isFromReset;
	EditText answerField;

	class CheckClickListener implements View.OnClickListener {

		public void onClick(View v) {
			String answer = answerField.getText().toString();
			// Matched character for character, with no trimming or case folding.
			if (answer.equals(prefs.getString("seq_answer", "default"))) {
				Intent intent = new Intent(getApplicationContext(),
						isFromReset ? SetAppPwdActivity.class : StartSetPasswordActivity.class);
				// In pattern mode LockPatternActivity's create action replaces the PIN screen.
				if (isFromReset && prefs.getBoolean("isPattern", false)) {
					intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
							getApplicationContext(), LockPatternActivity.class);
				}
				// Only RESULT_OK from the setter finishes this screen; a cancel leaves the
				// question open to try again.
				startActivityForResult(intent, SET_PASSWORD_REQUEST);
			} else {
				Toast.makeText(ResetActivity.this, "Wrong answer", Toast.LENGTH_LONG).show();
			}
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_reset);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		isFromReset = getIntent().getBooleanExtra("isFromReset", false);
		answerField = (EditText) findViewById(R.id.et_answer);
		((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
		((TextView) findViewById(R.id.tv_question)).setText(prefs.getString("seq_question",
				"Doesn't save any question yet."));
		findViewById(R.id.btn_check).setOnClickListener(new CheckClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result is ignored and the screen stays.
		if (requestCode == SET_PASSWORD_REQUEST && resultCode == RESULT_OK) {
			Toast.makeText(this, "Passcode changed", Toast.LENGTH_LONG).show();
			// the calculator closed itself to come here; it reads the new passcode when it starts
			if (!isFromReset)
				startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
			finish();
		}
	}
}
