/*
 * Shows MediaItem entries as wide image rows, each with a download overlay. getView loads the
 * remote thumbUrl for items not yet downloaded and the localPath once downloaded is true. The
 * overlay frame is shown only while the item is not downloaded.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;
import com.obremex.secretlock.calculatorvault.common.MediaItem;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<MediaItem> items;
	private LayoutInflater inflater = null;

	public ThumbnailAdapter(Activity context, ArrayList<MediaItem> data,
			String path) {
		this.context = context;
		this.items = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView thumbnail;
		FrameLayout downloadLayout;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.raw_item_bg, null);
			holder = new ViewHolder();

			holder.thumbnail = (ImageView) v.findViewById(R.id.iv1);
			holder.downloadLayout = (FrameLayout) v.findViewById(R.id.flDownload);

			// Row height is fixed at creation from AppLockUtils.screenWidth at a 320:800 ratio, so
			// a 1080-pixel screen gives 432 pixels; recycled rows keep that height.
			holder.thumbnail.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, AppLockUtils.screenWidth * 320 / 800));

			v.setTag(holder);

		} else
			holder = (ViewHolder) v.getTag();

		MediaItem item = (MediaItem) getItem(position);
		
		// Both the image load and the overlay state are redone on every bind, so a recycled row
		// always matches the downloaded state of its current item.
		Glide.with(this.context).load((!item.downloaded ? item.thumbUrl : item.localPath)).into(holder.thumbnail);
		holder.downloadLayout.setVisibility(item.downloaded ? View.GONE : View.VISIBLE);

		return v;
	}

}
