/*
 * Shows each Realm category as a drawer row with a coloured icon, a label and a checkbox, and
 * writes the category's enabled flag back to Realm when the row or its checkbox is toggled. The
 * adapter is itself the click listener for every row it inflates, while each bind installs a fresh
 * checkbox listener for that row's item. Both toggle paths end in notifyCategoryChanged, which
 * refreshes the list widget and tells content observers of the task and repeat-task provider
 * paths. setItems must be called before the RecyclerView queries the adapter, because getItemCount
 * and binding read items directly.
 */
package com.cylavik.category.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.provider.ProviderPaths;
import com.cylavik.provider.TaskProvider;
import com.cylavik.widget.TaskWidgetProvider;
import com.selvoria.component.iconfont.IconView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DrawerCategoryListRecylerAdapter extends RecyclerView.Adapter<DrawerCategoryListRecylerAdapter.ListItemViewHolder>
        implements View.OnClickListener {

    /**
     * Used in onClick to turn the tapped row view into a position by its index among this
     * RecyclerView's children.
     */
    private RecyclerView drawerCategory;
    /**
     * Supplies the ContentResolver and the widget update in notifyCategoryChanged.
     */
    private Context mContext;

    public void setItems(RealmResults<CategoryInfoVO> items) {
        this.items = items;
    }
    private RealmResults<CategoryInfoVO> items;

    public DrawerCategoryListRecylerAdapter(Context context, RecyclerView drawerCategory) {
        this.drawerCategory = drawerCategory;
        mContext = context;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_category, parent, false);
        itemView.setOnClickListener(this);
        return new ListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        // The bound item is final so the checkbox listener below writes to this exact Realm object
        // even if the list changes later.
        final CategoryInfoVO item = items.get(position);
        holder.iconView.setTextColor(item.getColor());
        holder.textView.setText(item.getLabel());
        // Clearing the listener first keeps setChecked on a recycled holder from firing the
        // previous item's listener and writing its state into Realm.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isEnabled());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // A default Realm instance is opened for this one write and closed after the latch
                // wait.
                Realm realm = Realm.getDefaultInstance();
                final CountDownLatch latch = new CountDownLatch(1);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        item.setEnabled(isChecked);
                        latch.countDown();
                    }
                });
                try {
                    // The wait is capped at one second, and an interruption is only printed, so
                    // the change notification below still runs.
                    latch.await(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                realm.close();
                notifyCategoryChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // The index comes from the view's place among the RecyclerView's current children and is
        // checked against the item count before use.
        int position = drawerCategory.indexOfChild(view);
        if (position < items.size()) {
            final CategoryInfoVO item = items.get(position);
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Flips the stored flag, so a tap on the row and a tap on its checkbox both
                    // toggle the same enabled field.
                    item.setEnabled(!item.isEnabled());
                }
            });
            realm.close();
            // Rebinding the row makes its checkbox show the new state; the listener is cleared
            // during the rebind, so the write is not repeated.
            notifyItemChanged(position);
            notifyCategoryChanged();
        }
    }

    /**
     * Each URI is built as scheme, then authority, then one path segment, so observers of the
     * tasks path and of the repeat-tasks path are both notified.
     */
    private void notifyCategoryChanged() {
        //for widget
        TaskWidgetProvider.updateListWidget(mContext);
        Uri notifyUri = new Uri.Builder().scheme(TaskProvider.SCHEME).authority(TaskProvider.AUTHORITY).appendPath(ProviderPaths.TASKS.path).build();
        mContext.getContentResolver().notifyChange(notifyUri, null);
        TaskWidgetProvider.updateListWidget(mContext);
        notifyUri = new Uri.Builder().scheme(TaskProvider.SCHEME).authority(TaskProvider.AUTHORITY).appendPath(ProviderPaths.REPEAT_TASKS.path).build();
        mContext.getContentResolver().notifyChange(notifyUri, null);
    }

    /**
     * Caches the icon, label and checkbox views found by id once per inflated row.
     */
    static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        IconView iconView;
        TextView textView;
        AppCompatCheckBox checkBox;

        ListItemViewHolder(View itemView) {
            super(itemView);
            iconView = (IconView) itemView.findViewById(R.id.icon);
            textView = (TextView) itemView.findViewById(R.id.text);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.category_selected);
        }
    }

}
