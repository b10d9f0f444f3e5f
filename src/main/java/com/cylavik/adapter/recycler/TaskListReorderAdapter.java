/*
 * Shows tasks in a RecyclerView for manual reordering: each row gets the task title and a category
 * icon whose visibility and color come from the Realm CategoryInfoVO record matching the task's
 * category. Pressing a row's handle hands the holder to OnStartDragListener so a drag begins. Each
 * move then arrives in onItemMove, which swaps entries in the task list it was given and passes
 * that list to OnCustomerListChangedListener before animating. The view holder highlights a row
 * while it is dragged and clears the highlight on release.
 */
package com.cylavik.adapter.recycler;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.adapter.listener.OnCustomerListChangedListener;
import com.cylavik.database.model.TaskBase;
import com.cylavik.model.vo.CategoryInfoVO;
import com.selvoria.component.dragndroplistview.ItemTouchHelperAdapter;
import com.selvoria.component.dragndroplistview.ItemTouchHelperViewHolder;
import com.selvoria.component.dragndroplistview.OnStartDragListener;
import com.selvoria.component.iconfont.IconView;

import io.realm.Realm;

import java.util.Collections;
import java.util.List;

public class TaskListReorderAdapter
        extends RecyclerView.Adapter<TaskListReorderAdapter.ItemViewHolder> implements
        ItemTouchHelperAdapter {

    /**
     * Held by reference, so swaps in onItemMove reorder the caller's list itself and positions
     * here always match adapter positions.
     */
    private List<TaskBase> mTaskList;
    private OnStartDragListener mDragStartListener;
    private OnCustomerListChangedListener mListChangedListener;

    public TaskListReorderAdapter(
            List<TaskBase> taskList,
            Context context,
            OnStartDragListener dragLlistener,
            OnCustomerListChangedListener listChangedListener) {
        mTaskList = taskList;
        mDragStartListener = dragLlistener;
        mListChangedListener = listChangedListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_task_reorder, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(rowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        TaskBase taskItem = mTaskList.get(position);
        holder.title.setText(taskItem.getTitle());

        // The drag starts on ACTION_DOWN, as soon as the handle is touched; returning false leaves
        // the event unconsumed for other touch handling.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        // A Realm instance is opened per bind and closed only after the category values are read,
        // since a managed record must not be read after close.
        Realm realm = Realm.getDefaultInstance();
        CategoryInfoVO infoVO = realm.where(CategoryInfoVO.class)
                .equalTo("categoryId", Long.valueOf(taskItem.getCategory())).findFirst();


        // Order 0 hides the icon with INVISIBLE rather than GONE, so it keeps its space in the row
        // layout.
        if(infoVO.getOrder() == 0){
            holder.categoryView.setVisibility(View.INVISIBLE);
        }else{
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setTextColor(infoVO.getColor());
        }
        realm.close();
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps just the two positions, e.g. moving 1 to 2 exchanges those entries; the listener
        // sees the list after the swap, then notifyItemMoved animates it.
        Collections.swap(mTaskList, fromPosition, toPosition);
        mListChangedListener.onNoteListChanged(mTaskList);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        public final TextView title;
        public final IconView categoryView;
        public final View handleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.task_title);
            categoryView = (IconView) itemView.findViewById(R.id.category);
            handleView = itemView.findViewById(R.id.handle_view);
        }

        @Override
        public void onItemSelected() {
            // Gray while selected; onItemClear sets color 0, which is fully transparent, removing
            // the highlight.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.lighter_gray));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
