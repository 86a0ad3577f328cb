/*
 * Shows each goal as a row, reading two static lists in GoalHelper that are paired by index:
 * goalList holds the text and checkedGoals holds the checked flag. Every removal and swap changes
 * both lists at the same index so that they stay paired. All taps go to one static ClickListener
 * that every instance shares. The holders call it directly, so it must be set before any row is
 * tapped. Checked rows get a strike background, and drag state swaps the row's border drawable.
 */
package com.raltetix.organizedtimetracker.RecyclerViews;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.helper.ItemTouchHelperAdapter;
import com.raltetix.organizedtimetracker.helper.ItemTouchHelperViewHolder;
import com.raltetix.organizedtimetracker.helper.OnStartDragListener;

import java.util.Collections;

import mehdi.sakout.fancybuttons.FancyButton;

public class GoalRecyclerListAdapter extends RecyclerView.Adapter<GoalRecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Static, so a call to setOnItemClickListener on any adapter of this class replaces the
     * listener for every instance and every holder.
     */
    private static ClickListener clickListener;
    private final Context context;
    private final OnStartDragListener mDragStartListener;

    public GoalRecyclerListAdapter(Context context, OnStartDragListener dragListener) {
        mDragStartListener = dragListener;
        this.context = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goal, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // position indexes both lists, so checkedGoals must be at least as long as goalList, which
        // alone sets getItemCount.
        holder.textView.setText(GoalHelper.goalList.get(position));
        holder.checkBox.setChecked(GoalHelper.checkedGoals.get(position));
        // Both branches set a background, so a recycled view never keeps the strike from the row
        // it showed before.
        if (GoalHelper.checkedGoals.get(position)) {
            holder.textView.setBackgroundResource(R.drawable.strike);
        } else {
            holder.textView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from both lists at the same index. For [A,B,C], removing 1 leaves [A,C], and C
        // moves up to position 1, which notifyItemRemoved animates.
        GoalHelper.goalList.remove(position);
        GoalHelper.checkedGoals.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A swap, not a move. Dragging from 0 to 1 turns [A,B,C] into [B,A,C].
        Collections.swap(GoalHelper.goalList, fromPosition, toPosition);
        // Keep the checked states aligned with their goals
        Collections.swap(GoalHelper.checkedGoals, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Returning true accepts the move.
        return true;
    }

    @Override
    public int getItemCount() {
        return GoalHelper.goalList.size();
    }

    public void setOnItemClickListener(GoalRecyclerListAdapter.ClickListener aClickListener){
        clickListener = aClickListener;
    }
    public interface ClickListener {
        public void onItemClick(int position, View v);
        public void onItemLongClick(int position, View v);
        void onCheckboxClick(int position, View v);
        void onTrashClick(int position, View v);

    }


    /**
     * Positions are read at tap time through getAdapterPosition, not captured at bind, so they
     * follow later removals and moves.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder,View.OnLongClickListener {
        public final TextView textView;
        public final CheckBox  checkBox;
        public final FancyButton trashcan;


        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            textView =   itemView.findViewById(R.id.text);
            checkBox =   itemView.findViewById(R.id.checkBox);
            trashcan =   itemView.findViewById(R.id.trash);

            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The listener runs first (the fragment flips the stored flag there). The
                    // background then follows the box's new state without a rebind.
                    // A row that has left the adapter has no position, and only the box changes.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.onCheckboxClick(getAdapterPosition(), view);
                    if (checkBox.isChecked()) {
                        textView.setBackgroundResource(R.drawable.strike);
                    } else {
                        textView.setBackgroundColor(Color.TRANSPARENT);
                    }

                }
            });
            trashcan.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // getAdapterPosition() is -1 (NO_POSITION) when the row is no longer in the
                    // adapter, and the tap is dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.onTrashClick(getAdapterPosition(), view);
                    // A removed row is reset so that, if this view is reused, it does not start
                    // out checked and struck. A row that the fragment kept stays as it is.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        checkBox.setChecked(false);
                        textView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Passes the position unchecked, so the listener gets -1 when the row has already left
            // the adapter.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returns false, so the long press is not marked as consumed.
            return false;
        }

        @Override
        public void onItemSelected() {
            // Shows the pressed border while the row is selected; onItemClear puts the normal
            // border back.
            itemView.setBackgroundResource(R.drawable.item_borders_down);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundResource(R.drawable.item_borders);

        }
    }

}
