/*
 * Backs a selectable grid of video thumbnails, where a toggle per cell flips the item's selected
 * flag. A running selectedCount is reported to the PositionCallback, and totalCount is taken from
 * the last getCount call. Only items flagged as files get a Glide thumbnail. The toggle visibility
 * starts as GONE and applies to every cell bound after setCheckVisibility.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.FolderItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoSelectAdapter extends BaseAdapter
{
	List<FolderItem> videos;
	Context context;
	LayoutInflater inflater;
	LinearLayout.LayoutParams itemLayoutParams;
	boolean allSelected;
	PositionCallback selectionListener;
	
	/**
	 * Read once in the constructor, so later changes in AppUtils do not resize the tiles.
	 */
	int screenWidth;
	
	int checkVisibility = View.GONE;

	int selectedCount, totalCount;

	public VideoSelectAdapter(Context context, List<FolderItem> videos, PositionCallback selectionListener)
	{
		this.videos = videos;
		this.selectionListener  = selectionListener;
	
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		
		screenWidth = com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils.screenWidth;
		
		// Sizes are in pixels by width, with integer division: 320 gives 93, 480 gives 140 and
		// 1080 gives 337. The margins add 2 px on each side.
		if (screenWidth < 330)
			itemLayoutParams = new LinearLayout.LayoutParams(screenWidth*140/480, screenWidth*140/480);
		else if (screenWidth < 490)
			itemLayoutParams = new LinearLayout.LayoutParams(screenWidth*140/480, screenWidth*140/480);
		else
			itemLayoutParams = new LinearLayout.LayoutParams(screenWidth*150/480, screenWidth*150/480);
		itemLayoutParams.setMargins(2, 2, 2, 2);
	}
	
	/**
	 * Resets the flags, the counter and allSelected together so that later incremental counting
	 * starts from zero.
	 */
	public void clearSelection()
	{
		for(FolderItem f : videos)
			f.selected = false;
		
		allSelected = false;
		selectedCount = 0;
		selectionListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getSelectedPaths()
	{
		ArrayList<String> selectedPaths = new ArrayList<String>();
		
		for(FolderItem f : videos)
		{
			if(f.isSelected())
				selectedPaths.add(f.path);
		}
		
		return selectedPaths;
	}
	
	/**
	 * With totalCount 8, the first call selects all and reports 8, and the next clears all and
	 * reports 0; totalCount is whatever getCount last returned.
	 */
	public void toggleSelectAll()
	{
		allSelected = !allSelected;
		
		for(FolderItem f : videos)
			f.selected = allSelected;
		
		selectedCount = allSelected?totalCount:0;
		selectionListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the value; cells already on screen keep the old visibility until they are bound
	 * again, for example after notifyDataSetChanged.
	 */
	public void setCheckVisibility(int visibility)
	{
		this.checkVisibility = visibility;
	}
	
	private class ViewHolder
	{
		ImageView imageView;
		ToggleButton checkBox;
	}
	
	@Override
	public int getCount() {

		totalCount = videos.size();
		return totalCount;
	}
	
	@Override
	public Object getItem(int position)
	{
		return videos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.raw_item_image, null);
			holder = new ViewHolder();
			holder.checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			// Attached once per inflated cell. Being a click listener, it is not fired by
			// setChecked during binding.
			holder.checkBox.setOnClickListener(new VideoItemClickListener());
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageButton1);
			holder.imageView.setLayoutParams(itemLayoutParams);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		holder.checkBox.setVisibility(checkVisibility);
		
		// Rows that are not files get no image; the one a recycled view last showed is cleared.
		if (videos.get(position).isFile)
			com.bumptech.glide.Glide.with(context).load(videos.get(position).path)
				.placeholder(R.drawable.error_video).error(R.drawable.error_video)
					.into(holder.imageView);
		else
			com.bumptech.glide.Glide.with(context).clear(holder.imageView);
		
		// Rewritten on every bind because recycled cells serve other positions; the listener reads
		// it to find its item.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(videos.get(position).selected);
		
		return convertView;
	}
	
	class VideoItemClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			
			// The new state is toggled from the item's flag and the count moves by one, so this
			// relies on selectedCount matching the flags. allSelected turns true once the count
			// reaches totalCount, for example 8 of 8.
			int position = (Integer) v.getTag();
			boolean isChecked = !videos.get(position).selected;
			videos.get(position).setSelected(isChecked);
			
			selectedCount = isChecked?selectedCount+1:selectedCount-1;			
			selectionListener.onItemSelected(selectedCount);
			allSelected = (selectedCount==totalCount);
		}
	}
}
