/*
 * Lets a row ask its owner to start dragging its view holder.
 */
package com.raltetix.organizedtimetracker.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
