/*
 * Binds HiderItem entries to rows of either a list or a grid layout, chosen by the static
 * layoutResId when the adapter is built. An entry can be a video, folder, image or text file. The
 * constructor derives thumbnail sizes from the screen and writes them into the shared
 * AppUtils.thumbSize and gridThumbSize. Selection lives in each item's checked flag: the toggle, a
 * touch on the row's main layout and selectItem all set it, while clearSelection, getSelectedItems
 * and getSelectedPaths reset or read it across the whole list. setCheckVisibility switches
 * selection mode, which takes effect as rows are bound again.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils;
import com.obremex.secretlock.calculatorvault.photovideo.hider.HiderItem;

import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HiderGridAdapter extends BaseAdapter {

	Activity activity;
	/**
	 * One checkVisibility value shows or hides both the toggle and the touch layout, and the popup
	 * button takes the opposite state.
	 */
	int screenWidth, screenHeight, checkVisibility = View.GONE;
	ArrayList<HiderItem> items;
	/**
	 * While this is false, getView inflates a new row even when it is handed a recycled one; the
	 * first inflation sets it to true. Because it is static and public, all instances share it,
	 * and resetting it forces rows to be rebuilt with the current layoutResId.
	 */
	public static boolean holderInitialized = false;
	private static LayoutInflater inflater = null;
	RelativeLayout.LayoutParams listParams;
	RelativeLayout.LayoutParams gridParams;
	RelativeLayout.LayoutParams folderParams;
	boolean gridMode, hidePopup;

	/**
	 * Read by the constructor to set gridMode and by getView on every inflation, so it must be set
	 * before the adapter is created.
	 */
	public static int layoutResId = R.layout.raw_item_list;

	@SuppressLint("WrongConstant")
	public HiderGridAdapter(Activity activity, ArrayList<HiderItem> files,
			boolean hidePopup) {
		screenWidth = AppUtils.screenWidth;
		screenHeight = AppUtils.screenHeight;
		checkVisibility = View.GONE;
		this.hidePopup = hidePopup;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.items = files;
		gridMode = (layoutResId == R.layout.raw_item_grid);
		// In landscape the sizes scale from the screen height, otherwise from the width, against a
		// 720-pixel reference: a 1080-pixel-wide portrait screen gives a thumbSize of 150 and a
		// gridThumbSize of 201.
		if (isLandscape(activity.getResources().getConfiguration().orientation)) {
			AppUtils.thumbSize = screenHeight * 100 / 720;
			AppUtils.gridThumbSize = screenHeight * 114 / 720;
		} else {
			AppUtils.thumbSize = screenWidth * 100 / 720;
			AppUtils.gridThumbSize = screenWidth * 134 / 720;
		}
		listParams = new RelativeLayout.LayoutParams(AppUtils.thumbSize,
				AppUtils.thumbSize);
		gridParams = new RelativeLayout.LayoutParams(AppUtils.gridThumbSize, AppUtils.gridThumbSize);
		folderParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centering is added only in portrait; in landscape the thumbnails keep RelativeLayout's
		// default top-left placement.
		if (!isLandscape(activity.getResources().getConfiguration().orientation)) {
			listParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			listParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
	}

	private boolean isLandscape(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	/**
	 * Does not call notifyDataSetChanged, so toggles already on screen keep their state until
	 * their rows are bound again.
	 */
	public void clearSelection() {
		Iterator<HiderItem> iterator = this.items.iterator();
		while (iterator.hasNext())
			iterator.next().checked = false;
	}

	/**
	 * Returns a new list in list order, which is empty when nothing is selected.
	 */
	public ArrayList<HiderItem> getSelectedItems() {
		ArrayList<HiderItem> selected = new ArrayList<HiderItem>();
		Iterator<HiderItem> iterator = this.items.iterator();
		while (iterator.hasNext()) {
			HiderItem item = iterator.next();
			if (item.isSelected())
				selected.add(item);
		}
		return selected;
	}

	/**
	 * Uses the same isSelected filter as getSelectedItems but collects only the paths.
	 */
	public ArrayList<String> getSelectedPaths() {
		ArrayList<String> selected = new ArrayList<String>();
		Iterator<HiderItem> iterator = this.items.iterator();
		while (iterator.hasNext()) {
			HiderItem item = iterator.next();
			if (item.isSelected())
				selected.add(item.path);
		}
		return selected;
	}

	public void selectItem(int position) {
		this.items.get(position).setChecked(true);
	}

	public void setCheckVisibility(int visibility) {
		this.checkVisibility = visibility;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		LinearLayout mainLayout;
		TextView titleView;
		ImageView thumb;
		ImageView maskView;
		ToggleButton checkBox;
		ImageView popupButton;

		private ViewHolder() {
		}
	}

	@SuppressLint("WrongConstant")
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		// Listeners are attached only here, once per inflated row; recycled rows keep them and
		// read the current position from their tags.
		if ((view == null) || (!holderInitialized)) {
			view = inflater.inflate(layoutResId, null);
			holder = new ViewHolder();
			holderInitialized = true;
			holder.mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
			holder.mainLayout.setOnTouchListener(new TouchListener());
			holder.titleView = (TextView) view.findViewById(R.id.textView1);

			holder.checkBox = (ToggleButton) view
					.findViewById(R.id.toggleButton1);
			holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.checkBox.setVisibility(checkVisibility);
		holder.mainLayout.setVisibility(checkVisibility);
		String label = (this.items.get(position)).name;
		// Grid labels keep 12 characters and list labels 20 before "..": in grid mode "Vacation
		// Photos" becomes "Vacation Pho..".
		if (this.gridMode) {
			if (label.length() > 12)
				label = label.substring(0, 12) + "..";
		} else if (label.length() > 20) {
			label = label.substring(0, 20) + "..";
		}
		holder.titleView.setText(label);
		holder.thumb = ((ImageView) view.findViewById(R.id.imageButton1));
		holder.maskView = ((ImageView) view.findViewById(R.id.ivMask));

		holder.popupButton = ((ImageView) view.findViewById(R.id.iv_popup));
		// The popup button is shown only outside selection mode and never when hidePopup is set;
		// its listener is replaced on each bind.
		holder.popupButton.setVisibility((checkVisibility == View.GONE) ? View.VISIBLE : View.GONE);
		if (hidePopup) {
			holder.popupButton.setVisibility(View.GONE);
		} else {
			holder.popupButton.setOnClickListener(new PopupClickListener(position));
		}

		// This border can be overwritten just below, because video rows always get the green
		// border instead.
		if (this.items.get(position).highlighted) {
			((RelativeLayout) holder.thumb.getParent())
					.setBackgroundResource(R.drawable.borderxml);
		} else {
			((RelativeLayout) holder.thumb.getParent())
					.setBackgroundResource(0);
		}
		String url = (this.items.get(position)).path;
		int thumbnailType = (this.items.get(position)).type;

		// Each type sets its own thumbnail size and mask state, since a recycled row may carry
		// another type's settings; a type that matches none of these branches keeps whatever the
		// recycled row had.
		if (thumbnailType == AppUtils.TYPE_VIDEO) {
			if (this.gridMode) {
				holder.thumb.setLayoutParams(gridParams);
			} else {
				holder.thumb.setLayoutParams(listParams);
			}
			// Videos show the mask view with the video_thumb overlay on top of the frame loaded
			// from the path.
			holder.maskView.setVisibility(View.VISIBLE);
			((RelativeLayout) holder.thumb.getParent())
					.setBackgroundResource(R.drawable.green_borderxml);

			holder.maskView.setImageResource(R.drawable.video_thumb);

			Glide.with(this.activity).load(url).centerCrop().placeholder(R.drawable.error_video)
					.error(R.drawable.error_video).into(holder.thumb);

		} else if (thumbnailType == AppUtils.TYPE_FOLDER) {
			holder.maskView.setVisibility(View.GONE);
			// Folder and text icons use wrap-content params, so they keep the drawable's own size
			// instead of the thumbnail square.
			holder.thumb.setLayoutParams(folderParams);
			Glide.with(this.activity).load("").dontAnimate()
					.placeholder(this.gridMode ? R.drawable.folder : R.drawable.folder)
					.into(holder.thumb);
		} else if (thumbnailType == AppUtils.TYPE_IMAGE) {
			holder.maskView.setVisibility(View.GONE);
			if (this.gridMode) {
				holder.thumb.setLayoutParams(gridParams);
			} else {
				holder.thumb.setLayoutParams(listParams);
			}
			Glide.with(this.activity).load(url).centerCrop()
					.placeholder(R.drawable.error_image)
					.centerCrop()
					.error(R.drawable.error_image)
					.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
					.into(holder.thumb);
		} else if (thumbnailType == AppUtils.TYPE_TEXT) {
			holder.maskView.setVisibility(View.GONE);
			holder.thumb.setLayoutParams(folderParams);
			Glide.with(this.activity)
					.load("")
					.dontAnimate()
					.placeholder(this.gridMode ? R.drawable.text_folder : R.drawable.text_folder)
					.into(holder.thumb);
		}

		// Tags are set before setChecked, so a CheckedChangeListener fired by it, and any later
		// touch, resolves to this row's item and not to the item the recycled row showed before.
		holder.checkBox.setTag(Integer.valueOf(position));
		holder.mainLayout.setTag(Integer.valueOf(position));
		holder.checkBox.setChecked(this.items.get(position).checked);

		return view;
	}

	class TouchListener implements View.OnTouchListener {
		TouchListener() {
		}

		/**
		 * Returning true consumes every touch event on the layout, not only the ACTION_UP that
		 * toggles the item.
		 */
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// A tap toggles the item, then the grid redraws.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				int pos = (Integer) view.getTag();
				items.get(pos).setChecked(!items.get(pos).checked);
				notifyDataSetChanged();
			}
			return true;
		}
	}

	class CheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		CheckedChangeListener() {
		}

		public void onCheckedChanged(CompoundButton compoundButton,
				boolean checked) {

			// Updates only the model; no redraw is needed because the toggle already shows the new
			// state.
			items.get((Integer) compoundButton.getTag()).setChecked(checked);
		}
	}

	class PopupClickListener implements View.OnClickListener {
		PopupClickListener(int pos) {
		}

		public void onClick(View view) {
		}
	}
}
