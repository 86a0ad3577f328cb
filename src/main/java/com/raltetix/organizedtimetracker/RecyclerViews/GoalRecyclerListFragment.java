/*
 * Hosts the goal list in a RecyclerView built in code, with no inflated layout. It wires the
 * adapter's click listener so that a checkbox tap flips the goal's stored flag and a trash tap
 * deletes the goal, and both save the goals right away. An ItemTouchHelper with the long-press
 * callback handles reordering. onStartDrag relies on that helper, so it works only after
 * onViewCreated has run.
 */
package com.raltetix.organizedtimetracker.RecyclerViews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltetix.organizedtimetracker.Helpers.GoalHelper;
import com.raltetix.organizedtimetracker.helper.OnStartDragListener;
import com.raltetix.organizedtimetracker.helper.SimpleItemTouchHelperCallbackWithLongPress;

public class GoalRecyclerListFragment extends Fragment implements OnStartDragListener {

    final GoalRecyclerListAdapter adapter = new GoalRecyclerListAdapter(getActivity(), this);
    private ItemTouchHelper mItemTouchHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView is the fragment's root view, which onViewCreated casts back.
        RecyclerView recyclerView = new RecyclerView(container.getContext());
        return recyclerView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setOnItemClickListener(new GoalRecyclerListAdapter.ClickListener() {
            @Override
            public void onItemClick(int position, View v) {
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }

            @Override
            public void onCheckboxClick(int position, View v) {
                // Flips the stored flag at this position, then saves. The adapter's checkbox
                // handler calls this before it restyles the row, so no notify is needed.
                GoalHelper.checkedGoals.set(position, !GoalHelper.checkedGoals.get(position));
                GoalHelper.saveGoals(getActivity());

            }

            @Override
            public void onTrashClick(int position, View v) {
               // A trash tap that comes while the list is still animating is ignored, not queued,
               // and the goal stays. Otherwise both paired lists lose the entry, and the result is
               // saved.
               if(!recyclerView.isAnimating()){
                   adapter.onItemDismiss(position);
                   GoalHelper.saveGoals(getActivity());
               }
            }

        });
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallbackWithLongPress(adapter);
        mItemTouchHelper= new ItemTouchHelper(callback);
        // This sets mItemTouchHelper, which onStartDrag needs.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
}
