/*
 * Binds intruder records to a RecyclerView, where each row shows a message naming the app, the
 * capture time and a Glide thumbnail of the image path. Tapping a thumbnail starts
 * ExpandIntruderActivity with the record's path, time, app name and the row position as extras.
 * The list lives in a static field that each constructor replaces, so it is shared with the
 * caller, which changes it and then calls refresh or removeItem.
 */
package com.obremex.secretlock.calculatorvault.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ExpandIntruderActivity;

import java.util.ArrayList;

public class IntruderAdapter extends RecyclerView.Adapter<IntruderAdapter.IntruderViewHolder> {

    private Context context;
    /**
     * Because the field is static, every instance and any other class reads the list most recently
     * passed to a constructor.
     */
    public static ArrayList<IntruderRecord> items;

    public IntruderAdapter(Context context, ArrayList<IntruderRecord> list) {
        this.context = context;
        items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(IntruderViewHolder holder, final int position) {
        // The click listener captures both the record and the position at bind time; a later
        // rebind replaces it with current values.
        final IntruderRecord record = items.get(position);

        holder.titleView.setText("This guy is trying to break in your " + record.appName + " security. we catch him.");
        holder.timeView.setText(record.time);

        com.bumptech.glide.Glide.with(this.context).load(record.getPath()).placeholder(R.mipmap.ic_launcher).into(holder.thumbnailView);

        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ExpandIntruderActivity.class);
                // The activity is started from the application context, which is not an activity,
                // so FLAG_ACTIVITY_NEW_TASK is required.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("path", record.path); intent.putExtra("time", record.time);
                intent.putExtra("appName", record.appName); intent.putExtra("pos", position);
                context.getApplicationContext().startActivity(intent);
            }
        });

    }

    @Override
    public IntruderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so layout attributes on the row's root element
        // are not applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.intr_rawitem, null, false);
        return new IntruderViewHolder(itemView, this.context);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The list is shared with the caller, which has already removed the record: only refreshes.
     */
    public void removeItem(int position) {
        // A full refresh rebinds every row, so each click listener picks up its shifted position.
        notifyDataSetChanged();
    }

    public class IntruderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, timeView;
        ImageView thumbnailView;

        public IntruderViewHolder(View itemView, Context context) {
            super(itemView);

            this.titleView = (TextView)itemView.findViewById(R.id.tvTitle);
            this.timeView = (TextView)itemView.findViewById(R.id.tvTime);
            this.thumbnailView = (ImageView)itemView.findViewById(R.id.imageView);

        }

    }

}
