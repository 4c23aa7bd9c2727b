/*
 * Shows each string of the list it was given in row_tag's tag_name view, in ActivityTag's font.
 * The list is kept by reference, so changes to it appear once the adapter is notified.
 */
package com.quasazo.spacetodolist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

// one cell a tag, showing its name
public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {
    private List<String> mDataset;

    public AdapterTags(List<String> tags) {
        mDataset = tags;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tag, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(mDataset.get(position));
        holder.name.setTypeface(ActivityTag.font);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The holder finds the TextView once per inflated row, so binding does not have to search the
     * view again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.tag_name);
        }
    }
}
