/*
 * Presents an int array of colors as round swatches, building a fresh RelativeLayout with a tinted
 * circle and an overlay arrow for every position. The arrow appears only at the position equal to
 * the static AppLockUtils.selectedColorPosition, so a change there shows once the list is redrawn.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ColorAdapter extends BaseAdapter {
	Context context;
	int[] colors;
	static ArrayList<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();
	ImageView colorView;
	ImageView arrowView;
	GradientDrawable circleDrawable;
	RelativeLayout container;

	public ColorAdapter(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call creates new views and overwrites the container,
		// circle and arrow fields with them.
		container = new RelativeLayout(context);
		container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		container.setPadding(10, 10, 10, 10);

		colorView = new ImageView(context);
		arrowView = new ImageView(context);
		// mutate gives this circle its own state, so the color set below stays on this circle
		// and does not go to every drawable loaded from the resource.
		circleDrawable = (GradientDrawable) context.getResources().getDrawable(
				R.drawable.circle_shape).mutate();

		// Only the row matching the shared selected position gets the arrow drawable; every other
		// arrow is removed from the layout.
		if (AppLockUtils.selectedColorPosition == position) {
			arrowView.setBackgroundResource(R.drawable.select_arrow);
		} else {
			arrowView.setVisibility(View.GONE);
		}

		// getItem boxes the array entry as an Integer, which is unboxed here to the color int the
		// circle takes.
		circleDrawable.setColor(((Integer) getItem(position)).intValue());

		colorView.setBackgroundDrawable(circleDrawable);

		// Both views share one centered 70 by 70 pixel params object, so the arrow sits exactly
		// over the circle, and adding it second draws it on top.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(70, 70);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		arrowView.setLayoutParams(params);
		colorView.setLayoutParams(params);

		container.addView(colorView);
		container.addView(arrowView);

		return container;
	}

}
