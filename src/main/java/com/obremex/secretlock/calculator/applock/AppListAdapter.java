/*
 * Feeds the app-lock rows to a ListView. The constructor starts LoadAppsTask at once; off the main
 * thread it reads the locked names from AppLockHelper and the installed launcher activities.
 * onPostExecute then swaps in the new list, redraws and tells the callback. Until then getCount is
 * 0.
 */
package com.obremex.secretlock.calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.util.AppLockItem;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of the app lock list: row 0 is a header that can't be selected, rows 1 and 2 are the
 * Wi-Fi and Bluetooth switches, then the installed launchable apps by name. The apps are loaded
 * in the background; the callback hears when they are there.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Called on the main thread once loading ends: onLoadingChanged(false) first, then hideStatus.
     */
    public interface AppListCallback {
        void hideStatus();

        void onLoadingChanged(boolean isLoading);
    }

    Activity activity;
    LayoutInflater inflater;
    AppListCallback callback;
    /**
     * Starts empty and is replaced whole, not edited, when loading ends; a row's id is its
     * position.
     */
    List<AppLockItem> items = new ArrayList<AppLockItem>();

    public AppListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // The callback is read only in onPostExecute, which runs on the main thread later, so a
        // setCallback made right after construction, in the same main-thread step, still gets the
        // notice.
        new LoadAppsTask().execute();
    }

    public void setCallback(AppListCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old state, so every view property set below is set in both
        // branches.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.applist_item, parent, false);
        }
        AppLockItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.applist_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.applist_item_name);
        ImageView lockImage = (ImageView) convertView.findViewById(R.id.applist_item_image);
        name.setText(item.name);
        name.setTypeface(AppLockUtils.typeface);
        // The header is the only unselectable item built here, so it shows text alone; a recycled
        // row gets its icon and lock image made visible again.
        if (item.isSelectable()) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(item.icon);
            lockImage.setVisibility(View.VISIBLE);
            lockImage.setImageResource(item.locked ? R.drawable.locked : R.drawable.unlock);
        } else {
            icon.setVisibility(View.GONE);
            lockImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class LoadAppsTask extends AsyncTask<Void, Void, List<AppLockItem>> {

        @Override
        protected List<AppLockItem> doInBackground(Void... params) {
            PackageManager packageManager = activity.getPackageManager();
            // Read once before the items are built, so each locked flag reflects the table at load
            // time.
            ArrayList<String> lockedPackages = new AppLockHelper(activity).getLockedPackages();
            List<AppLockItem> list = new ArrayList<AppLockItem>();
            list.add(new AppLockItem(null, activity.getString(R.string.applist_header), null, false, false));
            // Wi-Fi and Bluetooth use the fixed keys com.wifi and com.bt, so their lock state sits
            // in the same table as the apps.
            list.add(new AppLockItem("com.wifi", activity.getString(R.string.applist_wifi),
                    activity.getResources().getDrawable(R.drawable.wifi), lockedPackages.contains("com.wifi"), true));
            list.add(new AppLockItem("com.bt", activity.getString(R.string.applist_bluetooth),
                    activity.getResources().getDrawable(R.drawable.bluetooth), lockedPackages.contains("com.bt"), true));

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<AppLockItem> apps = new ArrayList<AppLockItem>();
            List<String> seen = new ArrayList<String>();
            for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
                String packageName = info.activityInfo.packageName;
                // The locker itself is left out, and an app with several launcher entries is
                // listed once.
                if (packageName.equals(activity.getPackageName()) || seen.contains(packageName)) {
                    continue;
                }
                seen.add(packageName);
                apps.add(new AppLockItem(packageName, info.loadLabel(packageManager).toString(),
                        info.loadIcon(packageManager), lockedPackages.contains(packageName), true));
            }
            // Only the apps are sorted, by label and ignoring case, and they are added after the
            // three fixed rows, which stay on top. Example: maps, Camera, Zoom sort to Camera,
            // maps, Zoom.
            Collections.sort(apps, new Comparator<AppLockItem>() {
                public int compare(AppLockItem a, AppLockItem b) {
                    return a.name.compareToIgnoreCase(b.name);
                }
            });
            list.addAll(apps);
            return list;
        }

        @Override
        protected void onPostExecute(List<AppLockItem> result) {
            // Runs on the main thread, so swapping the list and notifying here keeps the
            // ListView's count and rows in step.
            items = result;
            notifyDataSetChanged();
            if (callback != null) {
                callback.onLoadingChanged(false);
                callback.hideStatus();
            }
        }
    }
}
