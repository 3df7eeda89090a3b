/*
 * Settings screen for the fake cover. The toggle shows and writes the isFakeCover preference, the
 * row around it flips the toggle, the try row opens CoverTrialActivity and the back row acts as
 * Back.
 */
package com.obremex.secretlock.calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;

/**
 * Fake cover setting: turns "isFakeCover" on or off, and lets the user try the cover in
 * CoverTrialActivity.
 */
public class CoverActivity extends Activity {
    /**
     * Set in onCreate, so that CoverTrialActivity can close this screen.
     */
    public static CoverActivity instance;
    SharedPreferences prefs;
    ToggleButton fakeCoverToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);
        // Set before the views are built and never cleared here, so it points to the last screen
        // created.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        fakeCoverToggle = (ToggleButton) findViewById(R.id.fake_cover_btn);
        // The stored state is set before the listener is attached, so loading it writes nothing
        // back.
        fakeCoverToggle.setChecked(prefs.getBoolean("isFakeCover", false));
        fakeCoverToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // commit writes at once on the main thread, before the handler returns.
                prefs.edit().putBoolean("isFakeCover", checked).commit();
            }
        });
        findViewById(R.id.rlFakeCover).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flipping the toggle fires its listener, so a click on the row also saves the
                // preference.
                fakeCoverToggle.setChecked(!fakeCoverToggle.isChecked());
            }
        });
        findViewById(R.id.rlTry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), CoverTrialActivity.class));
            }
        });
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
