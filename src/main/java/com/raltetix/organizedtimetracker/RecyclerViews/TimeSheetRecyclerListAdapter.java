/*
 * Renders the entries of the static TimeSheetHelper.timeSheets list. Each row shows an entry's
 * subject, work, time, timeFrom and timeTo. Reordering and removal change that shared list in
 * place and then notify the view, but nothing is saved here. Row taps and long presses go to a
 * static ClickListener shared by all instances. The short tap checks for a stale position, and the
 * long press does not. The drag-state callbacks leave the row's look unchanged.
 */
package com.raltetix.organizedtimetracker.RecyclerViews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.helper.ItemTouchHelperAdapter;
import com.raltetix.organizedtimetracker.helper.ItemTouchHelperViewHolder;
import com.raltetix.organizedtimetracker.helper.OnStartDragListener;

import java.util.Collections;

public class TimeSheetRecyclerListAdapter extends RecyclerView.Adapter<TimeSheetRecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Static, so the last listener set on any instance serves every row.
     */
    private static ClickListener clickListener;
    private final Context context;
    private final OnStartDragListener mDragStartListener;

    /**
     * The parameter type is the fragment itself, stored under its OnStartDragListener interface.
     */
    public TimeSheetRecyclerListAdapter(Context context, TimeSheetRecyclerListFragment dragListener) {
        mDragStartListener = dragListener;
        this.context = context;
    }

    @Override
    public TimeSheetRecyclerListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
        return new TimeSheetRecyclerListAdapter.ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimeSheetRecyclerListAdapter.ItemViewHolder holder, int position) {
        // Each field re-reads timeSheets.get(position). The list must not change during the bind.
        holder.subject.setText(TimeSheetHelper.timeSheets.get(position).subject);
        holder.work.setText(TimeSheetHelper.timeSheets.get(position).work);
        holder.time.setText(TimeSheetHelper.timeSheets.get(position).time);
        holder.timeFrom.setText(TimeSheetHelper.timeSheets.get(position).timeFrom);
        holder.timeTo.setText(TimeSheetHelper.timeSheets.get(position).timeTo);

    }

    @Override
    public void onItemDismiss(int position) {
        // Only the in-memory list changes. Saving is left to the caller, as the fragment's remove
        // menu does.
        TimeSheetHelper.timeSheets.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A swap, not a move. Dragging from 2 to 1 turns [A,B,C] into [A,C,B]. Returning true
        // accepts it.
        Collections.swap(TimeSheetHelper.timeSheets, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so outside changes show up only after a
        // notify call.
        return TimeSheetHelper.timeSheets.size();
    }

    public void setOnItemClickListener(TimeSheetRecyclerListAdapter.ClickListener aClickListener) {
        clickListener = aClickListener;
    }

    public interface ClickListener {
        public void onItemClick(int position, View v);

        public void onItemLongClick(int position, View v);

    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder, View.OnLongClickListener {
        public final TextView subject;
        public final TextView work;
        public final TextView timeFrom;
        public final TextView timeTo;
        public final TextView time;


        /**
         * The whole row is the click target for short and long presses.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            subject = itemView.findViewById(R.id.subject);
            work = itemView.findViewById(R.id.work);
            timeFrom = itemView.findViewById(R.id.timeFrom);
            timeTo = itemView.findViewById(R.id.timeTo);
            time = itemView.findViewById(R.id.time);
        }

        @Override
        public void onClick(View v) {
            // A row that has already left the adapter has no position (-1), and the tap is dropped.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            // Passes the position unchecked, so -1 can reach the listener. Returning false leaves
            // the long press unconsumed.
            clickListener.onItemLongClick(getAdapterPosition(), v);
            return false;
        }

        /**
         * No highlight for selection or clearing.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

}
