package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obremex.secretlock.R;

/**
 * Started by the vault's "+" button: the user chooses photos or videos, and a finished import
 * is passed back to the vault as RESULT_OK so it reloads.
 */
public class ImportActivity extends Activity {

    /**
     * Both album screens are started with this code and answer the same way.
     */
    private static final int ALBUM_REQUEST_CODE = 1;
    /**
     * Set on every create, so it refers to the newest instance.
     */
    public static ImportActivity instance;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_import);
        instance = this;
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppUtils.typeface);
        findViewById(R.id.btnPhotos).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), NewImageAlbumActivity.class), ALBUM_REQUEST_CODE);
            }
        });
        findViewById(R.id.btnVideos).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), NewVideoAlbumActivity.class), ALBUM_REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album screen answers RESULT_OK once it has hidden the picked files.
        if (requestCode == ALBUM_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            // A cancelled album screen leaves this one open to choose again.
            finish();
        }
    }
}
