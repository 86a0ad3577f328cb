package com.raltetix.organizedtimetracker.helper;

/**
 * An adapter whose items can be dragged to a new place or dismissed.
 */
public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
