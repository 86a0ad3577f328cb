package com.raltetix.organizedtimetracker.helper;

/**
 * The same callback, but a long press on a row starts its drag.
 */
public class SimpleItemTouchHelperCallbackWithLongPress extends SimpleItemTouchHelperCallback {

    public SimpleItemTouchHelperCallbackWithLongPress(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
