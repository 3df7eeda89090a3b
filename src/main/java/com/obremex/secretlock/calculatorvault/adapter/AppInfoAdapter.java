/*
 * Shows installed apps from a list of ApplicationInfo, each row as an icon and a label loaded
 * through the given PackageManager every time the row is bound. Rows keep a ViewHolder in the view
 * tag, so recycled views skip the findViewById lookups.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.secretlock.R;

import java.util.List;

public class AppInfoAdapter extends BaseAdapter{
	private Context context;
	private List<ApplicationInfo> apps;
	private PackageManager packageManager;
	
	public AppInfoAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
		this.context = context;
		this.apps = apps;
		this.packageManager = packageManager;
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and get a holder attached; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_appinfo, null);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ApplicationInfo app = this.apps.get(position);
		
		// The icon and label are loaded again on every bind, and nothing is cached between calls.
		holder.icon.setImageDrawable(app.loadIcon(this.packageManager));
		holder.name.setText(app.loadLabel(this.packageManager));
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView icon;
		TextView name;
	}

}
