package com.obremex.secretlock.calculator.applock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.adapter.ThumbnailAdapter;
import com.obremex.secretlock.calculatorvault.common.MediaItem;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lock screen backgrounds (themes). One not downloaded yet is fetched into files/BackGround;
 * picking a downloaded one copies it to files/lock_bg.jpg, which the lock screens show, and
 * returns RESULT_OK.
 */
public class BackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Base URL of the backgrounds server, ending in "/". When null, the string resource
     * backgrounds_base_url is used.
     */
    public static String baseUrl;
    /**
     * The server has bg1.jpg up to bg8.jpg, under backgrounds/ and as thumbnails under thumbs/.
     */
    static final int BACKGROUND_COUNT = 8;

    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
    ThumbnailAdapter adapter;
    String serverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppLockUtils.screenWidth = metrics.widthPixels;
        ((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);

        // serverUrl must end in "/" because paths are appended to it directly, as in base +
        // "thumbs/bg1.jpg".
        serverUrl = baseUrl != null ? baseUrl : getString(R.string.backgrounds_base_url);
        // Downloader writes into this folder but does not create it.
        File folder = new File(getFilesDir() + "/BackGround");
        folder.mkdirs();
        // Positions 0 to 7 map to bg1.jpg to bg8.jpg, so onItemClick can index items by position.
        for (int i = 1; i <= BACKGROUND_COUNT; i++) {
            String name = "bg" + i + ".jpg";
            File file = new File(folder, name);
            // downloaded comes from whether the file exists at start, so a file already on disk
            // skips the download.
            items.add(new MediaItem(file.exists(), serverUrl + "thumbs/" + name, file.getPath()));
        }

        adapter = new ThumbnailAdapter(this, items, folder.getPath());
        ListView list = (ListView) findViewById(R.id.listView1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final MediaItem item = items.get(position);
        if (!item.downloaded) {
            new Downloader(this, new Downloader.DownloadListener() {
                public void onSuccess() {
                    // Marks the row, so the next tap sets it as the background instead of
                    // downloading it again.
                    item.downloaded = true;
                    adapter.notifyDataSetChanged();
                }

                public void onFailure() {
                    // A partly written file would otherwise count as downloaded next time.
                    new File(item.localPath).delete();
                    Toast.makeText(getApplicationContext(), R.string.background_download_failed, Toast.LENGTH_LONG).show();
                }
            }).startDownload(serverUrl + "backgrounds/" + new File(item.localPath).getName());
            // A tap on a row that is not downloaded yet only downloads it. A second tap sets it.
            return;
        }
        try {
            // Copied rather than referenced, so the lock screens read one fixed path whichever
            // background is picked.
            copyFile(new File(item.localPath), new File(getFilesDir() + "/lock_bg.jpg"));
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), R.string.background_not_set, Toast.LENGTH_LONG).show();
            return;
        }
        // The pattern screen shows lock_bg.jpg only with "isBackground"; a chosen colour ("clr1")
        // would cover the image on both lock screens.
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefsEditor.putBoolean("isBackground", true);
        prefsEditor.putBoolean("clr1", false);
        // commit writes before finish, so a lock screen opened next sees the new flags.
        prefsEditor.commit();
        Toast.makeText(getApplicationContext(), R.string.background_set, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    void copyFile(File from, File to) throws IOException {
        InputStream input = new FileInputStream(from);
        OutputStream output = new FileOutputStream(to);
        // Copies in 8 KB chunks. The last read may fill only count bytes, which is why write takes
        // a length.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        output.close();
        input.close();
    }
}
