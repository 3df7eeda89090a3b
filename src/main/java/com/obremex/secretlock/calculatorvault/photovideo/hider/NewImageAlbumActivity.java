/*
 * Import screen for photos. onCreate queries the media store for image albums, sets the static
 * size and orientation flags that the picker reads, and fills the grid. A tapped album's bucket
 * name goes to NewImagePhotoActivity. The "paths" it returns feed HideTask, which
 * NewVideoAlbumActivity shares. The task moves each file into AppUtils.currentDir, deletes its
 * media-store row and finishes the album screen with RESULT_OK.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.adapter.AlbumAdapter2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the device's image albums. A tapped album opens NewImagePhotoActivity; the paths it
 * returns are hidden into the current vault folder and RESULT_OK goes back to ImportActivity.
 */
public class NewImageAlbumActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final int PICK_REQUEST_CODE = 1;
    public static NewImageAlbumActivity instance;
    // Read by the image picker and its adapters to size the thumbnails.
    public static boolean isTablet, isLandscape, isReverseLandscape;
    ArrayList<FolderItem> albums;

    /**
     * Moves each file into AppUtils.currentDir (a copy and delete when rename fails across file
     * systems) and removes its media store row, so it leaves its album; then finishes the album
     * screen with RESULT_OK.
     */
    static class HideTask extends AsyncTask<Void, Void, Void> {

        private final Activity activity;
        private final Uri contentUri;
        private final ArrayList<String> paths;
        private ProgressDialog progressDialog;

        HideTask(Activity activity, Uri contentUri, ArrayList<String> paths) {
            this.activity = activity;
            this.contentUri = contentUri;
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute.
            progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.hiding_files));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (String path : paths) {
                File file = new File(path);
                // The file keeps its name in the current vault folder, so currentDir must be set
                // before the task runs.
                File target = new File(AppUtils.currentDir, file.getName());
                if (!file.renameTo(target)) {
                    try {
                        AppUtils.copyFile(file, target);
                        file.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A file that could not be moved or copied keeps its media-store row and
                        // stays in its album.
                        continue;
                    }
                }
                // Deletes only the row whose DATA column equals the original path, so the gallery
                // stops listing the file that has moved.
                activity.getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // Sets the result on the activity passed in, not on the task. That activity then
            // finishes, and ImportActivity closes on seeing RESULT_OK.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /**
     * One album per distinct bucket name, in the order of their newest image.
     */
    static ArrayList<FolderItem> queryAlbums(Activity activity, Uri contentUri, boolean isImage) {
        ArrayList<FolderItem> albums = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        try {
            // Column 0 is the bucket name and column 1 is the file path. Because rows are sorted
            // newest first, the first row seen for each bucket is its newest item, and that file's
            // folder becomes the album path.
            Cursor cursor = activity.getContentResolver().query(contentUri,
                    new String[]{"bucket_display_name", MediaStore.MediaColumns.DATA}, null, null, "datetaken DESC");
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                // Rows with a null bucket are skipped. For example, rows (Camera, a), (Shots, b),
                // (Camera, c) give two albums, Camera then Shots.
                if (name != null && !names.contains(name)) {
                    names.add(name);
                    albums.add(new FolderItem(new File(cursor.getString(1)).getParent(), false, name, isImage));
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albums;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_album);
        instance = this;
        // Large and extra-large screen sizes both count as tablet.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Only ROTATION_90 counts as landscape and only ROTATION_270 as reverse landscape; 0 and
        // 180 set neither.
        isLandscape = rotation == Surface.ROTATION_90;
        isReverseLandscape = rotation == Surface.ROTATION_270;
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        TextView title = (TextView) findViewById(R.id.textView1);
        title.setText(R.string.photo_albums);
        title.setTypeface(AppUtils.typeface);
        albums = queryAlbums(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true);
        // The grid is still set up with the empty list; only the "no album" label is added.
        if (albums.isEmpty()) {
            findViewById(R.id.tvNoAlbum).setVisibility(View.VISIBLE);
        }
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(new AlbumAdapter2(this, albums, false));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), NewImagePhotoActivity.class);
        // Only the bucket name is passed to the picker, not the album's folder path.
        intent.putExtra("albumName", albums.get(position).name);
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK) {
            // Reads the picked paths from the "paths" extra of the picker's result.
            new HideTask(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, data.getStringArrayListExtra("paths")).execute();
        }
    }
}
