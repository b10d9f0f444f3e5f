/*
 * Shows a dialog that lists every CategoryInfoVO stored in the default Realm, in a vertical
 * RecyclerView. Tapping a row stores that category in result, sets chosen and dismisses the
 * dialog. The caller should read checkChoosen() and getResult() after dismissal. If the dialog
 * closes any other way, chosen stays false and result stays null. The window wraps its content
 * with no dimming behind it, and the list height is fixed from the row dimension.
 */
package com.cylavik.activity.item;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.model.vo.CategoryInfoVO;
import com.cylavik.util.ListHeightUtils;
import com.selvoria.component.iconfont.IconView;

import io.realm.Realm;
import io.realm.RealmResults;

public class TaskCategoryDialog extends Dialog {
    private RealmResults<CategoryInfoVO> categories;
    private RecyclerView categoryListView;
    private CategorySelectListRecylerAdapter categoryListAdapter;
    /**
     * Stays null until a row is tapped, so check chosen before using it.
     */
    private CategoryInfoVO result;
    private boolean chosen = false;

    public boolean checkChoosen(){
        return chosen;
    }
    public CategoryInfoVO getResult(){
        return result;
    }
    public TaskCategoryDialog(Context context) {
        // requestWindowFeature must run before setContentView, because Android rejects window
        // feature requests once content has been added.
        super(context);
        // 타이틀 보이지 않게
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.category_dialog);

        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Clears only the FLAG_DIM_BEHIND bit with AND-NOT, so all other window flags are kept.
        wlmp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; // remove dim
        getWindow().setAttributes(wlmp);

        categoryListView = (RecyclerView)findViewById(R.id.drawer_category);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        ((LinearLayoutManager) layoutManager).scrollToPosition(0);
        categoryListView.setLayoutManager(layoutManager);
        categoryListView.setHasFixedSize(true);
        categoryListView.setItemAnimator(new DefaultItemAnimator());
        Realm realm = Realm.getDefaultInstance();
        // The query has no filter and no sort, so rows appear in the order Realm returns them.
        categories = realm.where(CategoryInfoVO.class).findAll();
        categoryListAdapter = new CategorySelectListRecylerAdapter(categories);
        categoryListView.setAdapter(categoryListAdapter);

        // getDimension returns pixels as a float, and the cast truncates it, so 48.7 px becomes
        // 48.
        int rowHeight = (int)getContext().getResources().getDimension(R.dimen.row_category_item);

        ListHeightUtils.setStaticHeight(categoryListView, rowHeight, 0);
    }

    final class CategorySelectListRecylerAdapter extends RecyclerView.Adapter<ListItemViewHolder> implements View.OnClickListener {

        private RealmResults<CategoryInfoVO> items;

        public CategorySelectListRecylerAdapter(RealmResults<CategoryInfoVO> items) {
            this.items = items;

        }

        @Override
        public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_select, parent, false);
            // This one adapter instance is the click listener for every row, so onClick must map
            // the clicked view back to an item.
            v.setOnClickListener(this);
            return new ListItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ListItemViewHolder holder, int position) {
            // Populate the textview in each row with the string
            CategoryInfoVO item = items.get(position);
            // The category's colour tints the icon glyph, and the label fills the text.
            holder.iconView.setTextColor(item.getColor());
            holder.textView.setText(item.getLabel());

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View view) {
            // Takes the row's index among the RecyclerView's currently attached child views and
            // uses it directly as the index into items.
            int itemPosition = categoryListView.indexOfChild(view);
            CategoryInfoVO categoryInfoVO = items.get(itemPosition);
            chosen = true;
            result = categoryInfoVO;
            dismiss();
        }
    }


    /**
     * Looks up the icon and text views once per inflated row so that binding does not search the
     * view tree again.
     */
    static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        IconView iconView;
        TextView textView;

        ListItemViewHolder(View itemView) {
            super(itemView);
            iconView = (IconView)itemView.findViewById(R.id.icon);
            textView = (TextView) itemView.findViewById(R.id.text);
        }

    }

}
