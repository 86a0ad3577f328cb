/*
 * Shows a list of strings that the caller supplies, one text per row. Each row has a trash button
 * and, when enabled, a restore button. The adapter keeps the caller's ArrayList reference, so
 * onItemDismiss removes from the caller's own list. Button taps go by adapter position to a static
 * ClickListener shared by all instances. A tap on the row itself does nothing.
 */
package com.raltetix.organizedtimetracker.RecyclerViews;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.helper.ItemTouchHelperViewHolder;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class SubjectRecyclerListAdapter extends RecyclerView.Adapter {
    private ArrayList<String> list;
    /**
     * Static, so the listener set last on any instance serves every row of every
     * SubjectRecyclerListAdapter.
     */
    private static ClickListener clickListener;
    /**
     * Fixed at construction and passed to each holder. It decides once per holder whether the
     * restore button is wired.
     */
    private boolean showRecycleButton;
    public SubjectRecyclerListAdapter(ArrayList<String> list,boolean showRecycleButton) {
        this.list = list;
        this.showRecycleButton = showRecycleButton;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent,false);
        // Every holder gets the same flag, so all rows of one adapter look alike.
        return new ItemViewHolder(itemView,showRecycleButton);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The position argument, since the holder's adapter position is unknown while updates
        // are pending.
        ((ItemViewHolder) holder).subjectText.setText(list.get(position));


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(SubjectRecyclerListAdapter.ClickListener aClickListener){
        clickListener = aClickListener;
    }
    public interface ClickListener {

        void onTrashClick(int position, View v);
        void onRestoreClick(int position, View v);
    }

    /**
     * Removes from the shared list and animates only that row. Nothing is saved here.
     */
    public void onItemDismiss(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        private boolean showRecycleButton;
        public final TextView subjectText;
        public final FancyButton trashcan,recycle;

        public ItemViewHolder(View itemView,boolean showRecycleButton) {
            super(itemView);
            this.showRecycleButton= showRecycleButton;
            itemView.setOnClickListener(this);
            subjectText =   itemView.findViewById(R.id.text);
            trashcan =   itemView.findViewById(R.id.trash);
            recycle =   itemView.findViewById(R.id.restore);

            trashcan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // A row that has left the adapter has no position, and the tap is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.onTrashClick(getAdapterPosition(),view);

                }
            });
            // INVISIBLE keeps the button's space in the row, unlike GONE, and no click listener is
            // attached in this case.
            if (showRecycleButton == false) {//Hide restore button
                recycle.setVisibility(View.INVISIBLE);

            } else {
                recycle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            clickListener.onRestoreClick(getAdapterPosition(), view);

                    }
                });
            }
        }


        /**
         * A tap on the row is taken but does nothing. Only the buttons act.
         */
        @Override
        public void onClick(View v) {

        }

        /**
         * No highlight while selected, but onItemClear still resets the border drawable.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundResource(R.drawable.item_borders);

        }
    }
}
