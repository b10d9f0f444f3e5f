package com.selvoria.component.dragndroplistview;

/**
 * Interface for an {@link RecyclerView.ViewHolder} to make it
 * respond to item drags.
 *   ItemTouchHelper 需要的回调接口之一
 *
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();


    /**
     * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear();


}
