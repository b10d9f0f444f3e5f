package com.selvoria.component.dragndroplistview;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from {@link ItemTouchHelper.Callback}.
 *   ItemTouchHelper 在拖动和侧划的时候需要用到回调
 * @see ItemTouchHelper
 * @see ItemTouchHelper.Callback
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and <strong>not</strong> at the end of a "drop" event.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
     * adjusting the underlying data to reflect this move.
     *
     * @param fromPosition The start position of the moved item.
     *
     * @param toPosition   Then resolved position of the moved item.
     */
    void onItemMove( int fromPosition, int toPosition );

    /**
     * Called when an item has been dismissed by a swipe.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemRemoved(int)} after
     * adjusting the underlying data to reflect this removal.
     *
     * @param position The position of the item dismissed.
     *
     + @see android.support.v7.widget.helper.ItemTouchHelper.Callback#onSwiped(ViewHolder, int)
     */
    void onItemDismiss( int position );
}
