/*
 * Binds a list of FolderItem albums to grid cells. Each cell gets a shortened name, a thumbnail,
 * an optional mask image and a toggle that writes back into the item's checked flag. The thumbnail
 * size is fixed once in the constructor from AppUtils.screenWidth. For an album without its own
 * thumbnail, getView calls countVideosInFolder, which queries MediaStore for that album's videos
 * and leaves the newest video's path in firstPath. getView then loads that path on the very next
 * statement, so the two steps must stay in that order.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils;
import com.obremex.secretlock.calculatorvault.photovideo.hider.FolderItem;

import java.util.List;

@SuppressLint("NewApi")
public class AlbumAdapter extends BaseAdapter {
	List<FolderItem> albums;
	LayoutInflater inflater;
	ImageView thumbnail, maskView;
	Context context;
	ToggleButton checkBox;
	int screenWidth;
	String firstPath;
	/**
	 * Visibility applied to each cell's toggle; it starts hidden and nothing in this class changes
	 * it.
	 */
	int checkVisibility = View.GONE;
	RelativeLayout.LayoutParams thumbParams;

	@SuppressLint("WrongConstant")
	public AlbumAdapter(Context context, List<FolderItem> albums) {
		this.albums = albums;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		this.screenWidth = AppUtils.screenWidth;
		
		// Sizes scale from a 720-pixel reference width with integer division: a 320-pixel screen
		// gives 53 by 55, and a 1080-pixel screen gives 225 by 225.
		if (this.screenWidth < 330) {
			this.thumbParams = new RelativeLayout.LayoutParams(
					this.screenWidth * 120 / 720, this.screenWidth * 125 / 720);
		} else {
			this.thumbParams = new RelativeLayout.LayoutParams(
					this.screenWidth * 150 / 720, this.screenWidth * 150 / 720);
		}
		this.thumbParams.setMargins(2, 2, 2, 2);
	}

	/**
	 * Matches by bucket display name, newest first; firstPath is set to the newest video's path, or
	 * to null when the album has none.
	 */
	private int countVideosInFolder(String albumName) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				"bucket_display_name = ?", new String[] { albumName },
				"datetaken DESC");

		// An album with no matching videos yields 0 and clears firstPath, so a path left over from
		// the previous album is not used as this album's cover.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The file path column, looked up by name in the null projection.
			firstPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			int count = cursor.getCount();
			cursor.close();
			return count;
		} else {
			firstPath = null;
			cursor.close();
			return 0;
		}
	}

	public int getCount() {
		return this.albums.size();
	}

	public Object getItem(int position) {
		return this.albums.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates only when no recycled view is given and keeps no holder, so the lookups repeat on
	 * every call. The views found are stored in the shared fields, replacing those from the
	 * previous call.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = this.inflater.inflate(R.layout.raw_item_album, null);
		TextView dirName = (TextView) view.findViewById(R.id.textView1);

		TextView albumCount = (TextView) view.findViewById(R.id.textView2);
		this.checkBox = ((ToggleButton) view.findViewById(R.id.toggleButton1));
		this.checkBox.setVisibility(this.checkVisibility);
		this.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());
		String label = this.albums.get(position).name;
		// Names longer than 9 characters keep their first 9 and get "..", so "Screenshots" becomes
		// "Screensho..".
		if (label.length() > 9) {
			label = label.substring(0, 9) + "..";
		}
		dirName.setText(label);
		this.thumbnail = ((ImageView) view.findViewById(R.id.imageButton1));
		this.maskView = ((ImageView) view.findViewById(R.id.iv_mask));
		this.thumbnail.setLayoutParams(this.thumbParams);
		this.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The mask is hidden first and shown again only for a masked album with a thumbnail, so a
		// recycled row does not keep it.
		this.maskView.setVisibility(View.GONE);
		// Albums with their own thumbnail show no count line; the others show their video count
		// from MediaStore and use the newest video as the cover.
		if ((this.albums.get(position)).hasThumbnail) {
			albumCount.setText("");
			if ((this.albums.get(position)).masked) {
				this.maskView.setVisibility(View.VISIBLE);
			}
			Glide.with(this.context).load((this.albums.get(position)).thumbnailPath)
					.placeholder(R.drawable.error_video).error(R.drawable.error_video)
					.into(this.thumbnail);
		} else {
			dirName.setVisibility(View.VISIBLE);
			// countVideosInFolder runs a MediaStore query each time this row is bound, and it sets
			// the firstPath read on the next statement.
			albumCount.setText(countVideosInFolder(this.albums.get(position).name)
					+ " Video(s)");

			Glide.with(this.context).load(this.firstPath)
					.placeholder(R.drawable.error_video)
					.error(R.drawable.error_video).into(this.thumbnail);
		}

		// The tag must be set before setChecked, because setChecked may fire
		// CheckedChangeListener, which reads the tag to find the item; otherwise a recycled toggle
		// would update the album it showed before.
		this.checkBox.setTag(Integer.valueOf(position));
		this.checkBox.setChecked(this.albums.get(position).checked);
		return view;
	}

	/**
	 * Writes the toggle state into the album at the position stored in the button's tag.
	 */
	class CheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		CheckedChangeListener() {
		}

		public void onCheckedChanged(CompoundButton compoundButton,
				boolean isChecked) {

			(AlbumAdapter.this.albums.get((Integer) compoundButton.getTag()))
					.setChecked(isChecked);
		}
	}
}
