package com.quasazo.spacetodolist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Binds Task rows. ActivityMain's static displaySize, cardSize, font and dateFormat must be set
 * before any binding.
 */
public class AdapterTasks extends RecyclerView.Adapter<AdapterTasks.ViewHolder> {
    //declare dataset
    private List<Task> mDataset;
    private int layoutMargin = 5;
    private Task tmp;
    private final Context context;

    public AdapterTasks(List<Task> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
    }

    //this function creates a new RecyclerView.ViewHolder and initializes it
    @Override
    public AdapterTasks.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);

        return new ViewHolder(v);
    }

    //called by RecyclerView to display the data at the specified position
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //get element from your dataset at this position
        tmp = mDataset.get(position);
        //replace the contents of the view with that element
        holder.title.setText(tmp.getText());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(holder.itemView.getLayoutParams());

        // The extra space above the first card and below the last lets either card reach the
        // vertical centre: half the screen minus 1.5 cards. For example, height 1920 and cardSize
        // 200 give 960 - 300 = 660 px.
        int bigMarginBottom = ActivityMain.displaySize.y / 2 - ActivityMain.cardSize * 3 / 2;
        int bigMarginTop = ActivityMain.displaySize.y / 2 - ActivityMain.cardSize * 3 / 2;

        if(tmp.isFirst() && !tmp.isLast())
            layoutParams.setMargins((int) tmp.getLeftMargin(), bigMarginTop, 0, layoutMargin);
        else if (tmp.isLast() && !tmp.isFirst())
            layoutParams.setMargins((int) tmp.getLeftMargin(), layoutMargin, 0, bigMarginBottom);
        else if(tmp.isFirst() && tmp.isLast())
            layoutParams.setMargins((int) tmp.getLeftMargin(), bigMarginTop, 0, bigMarginBottom);
        else
            layoutParams.setMargins((int) tmp.getLeftMargin(), layoutMargin, 0, layoutMargin);

        holder.itemView.setLayoutParams(layoutParams);

        TextView tv = (TextView) holder.itemView.findViewById(R.id.title);
        tv.setTypeface(ActivityMain.font);

        //change color of the card
        CardView card = (CardView)holder.itemView.findViewById(R.id.card);
        // Only priorities 0 to 3 set a color. Any other value keeps the color a recycled card last
        // had.
        if(card != null) {
            //0 priority means white == no priority
            if (tmp.getPriority() == 0)
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.app_color_white));
            if (tmp.getPriority() == 1)
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.app_color_yellow));
            if (tmp.getPriority() == 2)
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.app_color_orange));
            if (tmp.getPriority() == 3)
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.app_color_red));
        }

        //change duedate
        TextView dd = (TextView) holder.itemView.findViewById(R.id.duedate_text);
        dd.setText(ActivityMain.dateFormat.format(tmp.getEndDate()).toUpperCase());
        dd.setTypeface(ActivityMain.font);

        ImageView label = (ImageView) holder.itemView.findViewById(R.id.duedate);
        // A card whose left margin is below marginDatesLeft gets the red label.
        if(tmp.getLeftMargin() < ActivityMain.marginDatesLeft) {
            label.setImageResource(R.drawable.label_red);
            dd.setTextColor(ContextCompat.getColor(context, R.color.app_color_white));
        } else {
            label.setImageResource(R.drawable.label_grey);
            dd.setTextColor(ContextCompat.getColor(context, R.color.colorText));
        }
        
        //find the clicked task by text, due date and priority and open its dialog
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v.findViewById(R.id.title);
                //there is only one similar task due a specific day
                VerticalTextView vtv = (VerticalTextView) v.findViewById(R.id.duedate_text);
                CardView cv = (CardView)v.findViewById(R.id.card);
                // Only indices 1 to size-2 are searched, so the first and last entries never open
                // a dialog from here.
                for(int i=1; i<mDataset.size()-1; i++)
                    if((mDataset.get(i).getText().compareTo(tv.getText().toString()) == 0)) {
                        String dateString = ActivityMain.dateFormat.format(mDataset.get(i).getEndDate()).toUpperCase();
                        // The first match on text and date ends the search, even if its priority
                        // differs and no dialog opens.
                        if (dateString.compareTo(vtv.getText().toString()) == 0) {
                            int priority = ActivityMain.color2Priority(context, cv.getCardBackgroundColor().getDefaultColor());
                            if(mDataset.get(i).getPriority() == priority)
                                ((ActivityMain)context).openTaskDialog(i);
                            break;
                        }
                    }
            }
        });


        RelativeLayout myRow = holder.itemView.findViewById(R.id.row_layout);
        // The animation starts or clears only when the blinking state changes, so rebinding a
        // blinking row does not restart it.
        if(tmp.getBlinking() && myRow.getAnimation() == null) {
            holder.anim.cancel();
            holder.anim.reset();
            myRow.startAnimation(holder.anim);
        }
        else if(!tmp.getBlinking() && myRow.getAnimation() != null) {
            holder.anim.cancel();
            holder.anim.reset();
            myRow.clearAnimation();
        }
        
        // INVISIBLE keeps the row's space in the layout.
        if(tmp.getVisibility())
            holder.itemView.setVisibility(View.VISIBLE);
        else
            holder.itemView.setVisibility(View.INVISIBLE);
    }

    //return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    //provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        //each row blinks with its own animation
        private Animation anim;

        //a ViewHolder describes a list item view. Can be reused for another item view and it is managed by the LayoutManager
        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);

            // Fades between 50% and full opacity, 200 ms each way, reversing forever.
            anim = new AlphaAnimation(0.50f, 1.0f);
            anim.setDuration(200); //You can manage the blinking time with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
        }
    }
}
