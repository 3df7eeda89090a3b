/*
 * Feeds a list of albums to an AdapterView, one row per FolderItem, each showing a name cut to 12
 * characters, a square thumbnail and a toggle. Rows flagged as files load their own path through
 * Glide. Other rows query MediaStore for images whose bucket name equals the item name, show that
 * count and use the newest image as the cover. The tile size is fixed once in the constructor from
 * the screen size, and each toggle writes its state back into the item at the position stored in
 * its tag.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils;
import com.obremex.secretlock.calculatorvault.photovideo.hider.FolderItem;
import com.obremex.secretlock.calculatorvault.photovideo.hider.NewImageAlbumActivity;

import java.util.List;

@SuppressLint("NewApi")
public class AlbumAdapter2 extends BaseAdapter
{
	List<FolderItem> albums;
	Context context;
	LayoutInflater inflater;
	ImageView imageView;
	RelativeLayout.LayoutParams itemLayoutParams;

	String coverPath;
	
	ToggleButton checkBox;
	
	/**
	 * Read once when the adapter is built, so later changes to AppUtils do not resize tiles
	 * already sized here.
	 */
	int screenWidth = AppUtils.screenWidth;
	int screenHeight = AppUtils.screenHeight;
	
	/**
	 * Nothing in this class changes it, so the toggles stay hidden unless other code sets the
	 * field.
	 */
	int checkVisibility = View.GONE;
	
	@SuppressLint("WrongConstant")
	public AlbumAdapter2(Context context, List<FolderItem> albums, boolean isSelectable) 
	{	
		
		this.albums = albums;
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		// A size below 1 is replaced by a 720 x 1280 default so that an unset screen size still
		// gives a usable tile.
		if (screenWidth < 1) {
			screenWidth = 720;
		}
		if (screenHeight < 1) {
			screenHeight = 1280;
		}
		// Tablets and landscape scale by height: 1280 px gives 150 px tiles and 1920 gives 225.
		// Otherwise width decides, with integer division: 320 gives 17, 480 gives 26 and 1080
		// gives 180.
		if (NewImageAlbumActivity.isTablet || NewImageAlbumActivity.isLandscape) {
			itemLayoutParams = new RelativeLayout.LayoutParams(screenHeight * 150 / 1280, screenHeight * 150 / 1280);
		} else if (screenWidth < 330) {
			itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth * 40 / 720, screenWidth * 40 / 720);
		} else if (screenWidth < 490) {
			itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth * 40 / 720, screenWidth * 40 / 720);
		} else {
			itemLayoutParams = new RelativeLayout.LayoutParams(screenWidth * 120 / 720, screenWidth * 120 / 720);
		}
		itemLayoutParams.setMargins(2, 2, 2, 2);
	}

	/**
	 * Returns how many MediaStore images share this bucket name and, as a side effect, sets
	 * coverPath (null when there is none); getView reads coverPath right after, so the two calls
	 * must stay in this order.
	 */
	private int countImages(String albumName) {
		Uri externalContentUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = this.context.getContentResolver();
		String selection = "bucket_display_name = ?";
		Cursor cursor = contentResolver.query(externalContentUri, null, selection, new String[]{albumName}, "datetaken DESC");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// the newest image of the album is used as its cover
			coverPath = cursor.getString(cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA));
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		// With no match the album has no cover, not the previous album's one.
		coverPath = null;
		cursor.close();
		return 0;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("WrongConstant")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		if(convertView == null){
			// A view is inflated only when none is recycled; everything below is bound again on
			// every call because the view may have shown another album.
			convertView = inflater.inflate(R.layout.raw_item_album, null);			
		}
		
		TextView tvName = (TextView) convertView.findViewById(R.id.textView1);
		tvName.setTypeface(AppUtils.typeface);
		TextView tvCount = (TextView) convertView.findViewById(R.id.textView2);
		tvCount.setTypeface(AppUtils.typeface);
		// The tag must be set before setChecked below, so that any callback it fires writes to
		// this row's item and not to the one the recycled view showed before.
		checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		checkBox.setVisibility(checkVisibility);
		checkBox.setOnCheckedChangeListener(new AlbumCheckListener());
		
		String album = albums.get(position).name;
		// For example, "Summer Holidays Trip" becomes "Summer Holid..".
		if (album.length() > 12) {
			album = album.substring(0, 12) + "..";
		}
		tvName.setText(album);
		tvName.setTypeface(AppUtils.typeface);
		imageView = (ImageView) convertView.findViewById(R.id.imageButton1);
		imageView.setLayoutParams(itemLayoutParams);

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request;
		
		// File rows show their own path. skipErrorImage drops only the placeholder; the error
		// drawable is still added below for both branches.
		if (albums.get(position).isFile)
		{
			if(albums.get(position).skipErrorImage){
				request = com.bumptech.glide.Glide.with(context).load(albums.get(position).path).centerCrop();
			}else{
				request = com.bumptech.glide.Glide.with(context).load(albums.get(position).path).centerCrop()
						.placeholder(R.drawable.error_image);
			}
		}else{
			// Folder rows query MediaStore each time they are bound; a folder of 5 images shows "5
			// Image(s)".
			tvName.setVisibility(View.VISIBLE);					
			tvCount.setText(countImages(albums.get(position).name)+" Image(s)");
			request = com.bumptech.glide.Glide.with(context).load(coverPath).centerCrop()
					.placeholder(R.drawable.error_image).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
		}
		request.error(R.drawable.error_image).into(imageView);

		checkBox.setTag(position);
		checkBox.setChecked(albums.get(position).selected);
		
		return convertView;
	}

	/**
	 * Reads the row position from the toggle's tag and stores the new state in that item, so the
	 * list itself carries the selection.
	 */
	class AlbumCheckListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
			
			int position = (Integer) compoundButton.getTag();
			albums.get(position).setSelected(state);
		}
	}
}
