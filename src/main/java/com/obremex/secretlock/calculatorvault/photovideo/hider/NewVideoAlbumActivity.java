/*
 * Import screen for videos. It fills the same layout with video albums using
 * NewImageAlbumActivity.queryAlbums. A tapped album's bucket name goes to NewVidePhotoActivity,
 * and the returned paths are hidden with the shared HideTask against the video table, which then
 * finishes this screen with RESULT_OK. Unlike the image screen, it leaves the static tablet and
 * orientation flags untouched.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.adapter.AlbumAdapter;

import java.util.ArrayList;

/**
 * The video counterpart of NewImageAlbumActivity: albums of the media store's videos, picked
 * with NewVidePhotoActivity and hidden the same way.
 */
public class NewVideoAlbumActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final int PICK_REQUEST_CODE = 1;
    public static NewVideoAlbumActivity instance;
    ArrayList<FolderItem> albums;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_album);
        instance = this;
        AppUtils.applyNightMode(findViewById(R.id.viewNightMode));
        TextView title = (TextView) findViewById(R.id.textView1);
        title.setText(R.string.video_albums);
        title.setTypeface(AppUtils.typeface);
        // false marks each album as non-image in its FolderItem.
        albums = NewImageAlbumActivity.queryAlbums(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false);
        if (albums.isEmpty()) {
            findViewById(R.id.tvNoAlbum).setVisibility(View.VISIBLE);
        }
        GridView gridView = (GridView) findViewById(R.id.gridview);
        // Uses AlbumAdapter, not the AlbumAdapter2 that the image screen uses.
        gridView.setAdapter(new AlbumAdapter(this, albums));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), NewVidePhotoActivity.class);
        intent.putExtra("albumName", albums.get(position).name);
        startActivityForResult(intent, PICK_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_REQUEST_CODE && resultCode == RESULT_OK) {
            // The video content URI makes HideTask delete rows from the video table. The task then
            // finishes this activity, which passes RESULT_OK on to ImportActivity.
            new NewImageAlbumActivity.HideTask(this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, data.getStringArrayListExtra("paths")).execute();
        }
    }
}
