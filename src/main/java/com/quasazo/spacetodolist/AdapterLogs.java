/*
 * Feeds an ExpandableListView from a list of day strings and a map from each day to its logs.
 * Groups follow the order of days, and children are found by looking up the group's day string in
 * the map. Every day in days needs an entry in logs, or getChildrenCount and getChild throw
 * NullPointerException. Both collections are held by reference, and each row's delete button
 * passes the same days list and the row's positions to ActivityLog.delete.
 */
package com.quasazo.spacetodolist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

// the work log: a group a day, its children that day's logs
public class AdapterLogs extends BaseExpandableListAdapter {
    private Context context;
    private List<String> days;
    private HashMap<String, List<Log>> logs;

    public AdapterLogs(Context context, List<String> days, HashMap<String, List<Log>> logs) {
        this.context = context;
        this.days = days;
        this.logs = logs;
    }

    @Override
    public int getGroupCount() {
        return days.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return logs.get(days.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return logs.get(days.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; because hasStableIds returns false, the list does not rely on
        // them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // A new row is inflated only when no recycled one is given; the text of a reused row
            // is overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.row_log_group, parent, false);
        }
        TextView day = (TextView) convertView.findViewById(R.id.log_day);
        day.setText(days.get(groupPosition));
        day.setTypeface(ActivityLog.font);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_log, parent, false);
        }
        Log log = (Log) getChild(groupPosition, childPosition);
        // Integer division rounds down: 5,430,000 ms gives 90 minutes, shown as "1h 30m", and
        // anything under a minute shows "0h 0m".
        long minutes = log.getLoggedTimeMS() / (60 * 1000);
        setText(convertView, R.id.log_text, log.getText());
        setText(convertView, R.id.log_time, minutes / 60 + "h " + minutes % 60 + "m");
        setText(convertView, R.id.log_tag, log.getTag());
        // The listener is set on every bind and replaces the one on a recycled row, so the
        // positions it captures belong to the row as it is now shown.
        convertView.findViewById(R.id.log_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLog.delete(days, groupPosition, childPosition);
            }
        });
        return convertView;
    }

    /**
     * Used for all three child texts so each gets ActivityLog's shared font.
     */
    private void setText(View row, int id, String text) {
        TextView tv = (TextView) row.findViewById(id);
        tv.setText(text);
        tv.setTypeface(ActivityLog.font);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
