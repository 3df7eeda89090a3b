/*
 * Backs a selectable grid of images, where each cell shows a Glide thumbnail of the item path and
 * a toggle that flips the item's selected flag. Besides the flags kept in the FolderItem list, the
 * adapter keeps a running selectedCount, the totalCount last reported by getCount and an
 * allSelected flag. It passes the count to the PositionCallback after every change. clearSelection
 * and toggleSelectAll reset all flags and the count together, while getSelectedPaths rebuilds its
 * result by scanning the flags.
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
import com.obremex.secretlock.calculatorvault.photovideo.hider.NewImageAlbumActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImageSelectAdapter extends BaseAdapter
{
	List<com.obremex.secretlock.calculatorvault.photovideo.hider.FolderItem> images;
	Context context;
	LayoutInflater inflater;
	LinearLayout.LayoutParams itemLayoutParams;
	boolean allSelected;
	PositionCallback selectionListener;
	
	int screenWidth = com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils.screenWidth;
	int screenHeight = com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils.screenHeight;
	
	/**
	 * totalCount is refreshed only when getCount runs, so it holds the list size at the last
	 * layout pass.
	 */
	int selectedCount, totalCount;

	public ImageSelectAdapter(Context context, List<com.obremex.secretlock.calculatorvault.photovideo.hider.FolderItem> images,
                              boolean isSelectable, PositionCallback selectionListener)
	{
		this.images = images;
		this.selectionListener = selectionListener;
		
		inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context = context;
			
		if(NewImageAlbumActivity.isTablet || NewImageAlbumActivity.isLandscape){
			// Tablets and landscape size by height, portrait by width, in pixels with integer
			// division: a height of 800 gives 300, and widths of 320, 480 and 1080 give 106, 150
			// and 360.
			itemLayoutParams = new LinearLayout.LayoutParams(screenHeight*180/480, screenHeight*180/480);
		}else{
			
			if (screenWidth < 330)
				itemLayoutParams = new LinearLayout.LayoutParams(screenWidth*160/480, screenWidth*160/480);
			else if (screenWidth < 490)
				itemLayoutParams = new LinearLayout.LayoutParams(screenWidth*150/480, screenWidth*150/480);
			else
				itemLayoutParams = new LinearLayout.LayoutParams(screenWidth*160/480, screenWidth*160/480);
		}
	}
	
	public void onSelectionChanged(int position){
		
		
	}
	
	public void clearSelection()
	{
		// Writes the field directly instead of calling setSelected, then reports zero and redraws
		// so every visible toggle unchecks.
		for(FolderItem f : images)
			f.selected = false;
		
		allSelected = false; 
		selectedCount = 0;
		selectionListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getSelectedPaths()
	{
		ArrayList<String> selectedPaths = new ArrayList<String>();
		
		for(FolderItem f : images)
		{
			if(f.isSelected())
				selectedPaths.add(f.path);
		}
		
		return selectedPaths;
	}
	
	/**
	 * Flips between all and none: with 3 of 10 selected and allSelected false, the call selects
	 * all 10 and reports 10; calling it again clears them and reports 0.
	 */
	public void toggleSelectAll()
	{
		allSelected = !allSelected;
		
		for(FolderItem f : images)
			f.selected = allSelected;
		
		selectedCount = allSelected?totalCount:0;
		selectionListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}
	
	private class ViewHolder
	{
		ImageView imageView, maskView;
		ToggleButton checkBox;
	}
	
	@Override
	public int getCount() {

		totalCount = images.size();
		return totalCount;
	}

	@Override
	public Object getItem(int position) {

		return images.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		ViewHolder holder = null;
		
		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.raw_item_image, null);
			holder = new ViewHolder();
			holder.checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
			// The listener is attached once per inflated view. Being a click listener rather than
			// a checked-change one, it is not fired by setChecked during binding, so only a tap
			// changes the count.
			holder.checkBox.setOnClickListener(new ImageItemClickListener());
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageButton1);
			holder.maskView = convertView.findViewById(R.id.iv_mask);
			holder.maskView.setVisibility(View.GONE);
			holder.imageView.setLayoutParams(itemLayoutParams);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
			
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		holder.checkBox.setVisibility(View.VISIBLE);
		
		com.bumptech.glide.Glide.with(context)
				.load(images.get(position).path).centerCrop().placeholder(R.drawable.error_image).error(R.drawable.error_image)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.imageView);
		
		// The tag is rewritten on every bind because the cell may now serve another position.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(images.get(position).selected);
		
		return convertView;
	}

	class ImageItemClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			
			int position = (Integer) v.getTag();
			// The new state is taken from the item's flag rather than from the button.
			boolean isChecked = !images.get(position).selected;
			images.get(position).setSelected(isChecked);
			
			// Counts incrementally, so it depends on selectedCount matching the flags: with 2
			// selected, tapping an unselected cell gives 3.
			selectedCount = isChecked?selectedCount+1:selectedCount-1;			
			selectionListener.onItemSelected(selectedCount);
			// Once every item is picked by hand, this becomes true and the next toggleSelectAll
			// clears all instead of selecting.
			allSelected = (selectedCount==totalCount);
		}
	}
}
