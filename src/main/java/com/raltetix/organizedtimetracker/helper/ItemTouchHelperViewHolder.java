package com.raltetix.organizedtimetracker.helper;

/**
 * A view holder that is told when a drag picks it up and when it is put down.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
