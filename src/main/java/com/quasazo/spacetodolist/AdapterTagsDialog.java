/*
 * Reuses AdapterTags' binding, then switches to ActivityMain's font and colours the row at the
 * static ActivityMain.selectedPosition yellow and every other row white. The selection lives in
 * that static field, shared with ActivityMain, not in the adapter.
 */
package com.quasazo.spacetodolist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.List;

// the tag chips of the task and log dialogs: a tap selects a tag in ActivityMain.selectedPosition, a second tap clears it
public class AdapterTagsDialog extends AdapterTags {
    private final Context context;

    public AdapterTagsDialog(List<String> tags, Context context) {
        super(tags);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.name.setTypeface(ActivityMain.font);
        int color = position == ActivityMain.selectedPosition ? R.color.app_color_yellow : R.color.app_color_white;
        holder.name.setBackgroundColor(ContextCompat.getColor(context, color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // items may have moved since the row was bound.
                int position = holder.getAdapterPosition();
                if(ActivityMain.selectedPosition == position) {
                    ActivityMain.selectedPosition = ActivityMain.NO_POSITION;
                } else {
                    ActivityMain.selectedPosition = position;
                }
                // A full refresh repaints both the old and the new selected row.
                notifyDataSetChanged();
            }
        });
    }
}
