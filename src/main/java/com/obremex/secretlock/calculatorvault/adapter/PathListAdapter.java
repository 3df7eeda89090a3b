/*
 * Lists pairs of title and path strings as two-line rows, reusing a ViewHolder kept in the row
 * tag. titles and paths are parallel lists matched by index. The row count comes from titles, so
 * paths needs at least as many entries, or binding the last rows throws IndexOutOfBoundsException.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obremex.secretlock.R;

import java.util.ArrayList;

public class PathListAdapter extends BaseAdapter {
	ArrayList<String> titles, paths;
	LayoutInflater inflater;

	public PathListAdapter(ArrayList<String> titles, ArrayList<String> paths, Context context) {
		this.titles = titles;
		this.paths = paths;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.titles.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView titleView;
		TextView pathView;

	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		// Only new rows are inflated and have their lookups cached; recycled rows just have their
		// text replaced.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_with_path_layout, null);

			holder.titleView = (TextView) view.findViewById(R.id.textView1);
			holder.pathView = (TextView) view.findViewById(R.id.textView2);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.titleView.setText(this.titles.get(position));
		holder.pathView.setText(this.paths.get(position));

		return view;
	}

}
