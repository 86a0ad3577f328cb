/*
 * Shows the time sheets in a RecyclerView that serves as the fragment's root view. A tap on a row
 * opens a popup menu with two actions. Edit launches EditTimeActivity with the row's index. Remove
 * deletes the entry and saves the whole list for the current day. An ItemTouchHelper with
 * SimpleItemTouchHelperCallback handles drag and swipe. Every onResume rebinds all rows, so
 * changes made to the shared list while this fragment was hidden show up on return.
 */
package com.raltetix.organizedtimetracker.RecyclerViews;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.raltetix.organizedtimetracker.Helpers.ProgressHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeHelper;
import com.raltetix.organizedtimetracker.Helpers.TimeSheetHelper;
import com.raltetix.organizedtimetracker.R;
import com.raltetix.organizedtimetracker.Screens.EditTimeActivity;
import com.raltetix.organizedtimetracker.helper.OnStartDragListener;
import com.raltetix.organizedtimetracker.helper.SimpleItemTouchHelperCallback;

public class TimeSheetRecyclerListFragment extends Fragment implements OnStartDragListener {

    /**
     * One adapter per fragment instance, created with the fragment and reused whenever the view is
     * rebuilt.
     */
    final TimeSheetRecyclerListAdapter adapter = new TimeSheetRecyclerListAdapter(getActivity(),this);
    private ItemTouchHelper mItemTouchHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated. onViewCreated casts this root back to RecyclerView.
        RecyclerView recyclerView = new RecyclerView(container.getContext());
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only a short tap acts. The long press is taken and ignored.
        adapter.setOnItemClickListener(new TimeSheetRecyclerListAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                showPopupMenu(position,v);
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }

        });
        // Unlike the goal fragment, this uses SimpleItemTouchHelperCallback, not the long-press
        // variant.
        ItemTouchHelper.Callback callback = new  SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * The position is fixed when the row is tapped and used unchanged when a menu item is chosen
     * later.
     */
    private void showPopupMenu(final int position,View view) {
        // inflate menu
        PopupMenu popup = new PopupMenu(getActivity(), view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.daily_progress_menu_items, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Menu ids not listed here fall through with no action but still count as handled.
                switch (item.getItemId()) {
                    case R.id.edit:
                       editTimeSheet(position);
                        break;

                    case R.id.remove:
                        // Removes the entry from the shared list first, then writes the whole list
                        // under the file date computed from
                        // TimeHelper.currentDayDailyProgressList.
                        adapter.onItemDismiss(position);
                        ProgressHelper.saveSelectedDay(getActivity(), TimeHelper.getFileDate(TimeHelper.currentDayDailyProgressList),
                                TimeSheetHelper.timeSheets);

                        break;


                }
                // Returning true marks the menu click as handled.
                return true;
            }
        });
        popup.show();
    }

    private void editTimeSheet(int position){
        Intent i = new Intent(getActivity(), EditTimeActivity.class);
        // The row index travels under "editPosition", with "addManually" set to false.
        i.putExtra("editPosition", position);
        i.putExtra("addManually",false);
        startActivity(i);

    }

    /**
     * Rebinds every row. Callers use it after changing TimeSheetHelper.timeSheets from outside the
     * adapter.
     */
    public void updateAdapter(){
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        super.onResume();

        // A full refresh, since the list may have changed while another screen, such as
        // EditTimeActivity, was in front.
        adapter.notifyDataSetChanged();

    }
}
