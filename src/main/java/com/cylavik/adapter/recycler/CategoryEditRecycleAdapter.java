/*
 * Lets the user edit a list of categories in place: each row shows a label field, a colour icon,
 * an enabled checkbox and a delete button. Every edit is written straight into the CategoryInfoVO
 * held in the list, and that list is the caller's own object, so the caller sees changes through
 * its reference or getItems. Row 0 is fixed: its label is read-only, it has no delete button and
 * no colour picker. A delete goes through a confirmation dialog and then removeData, which changes
 * the list and notifies RecyclerView in that order.
 */
package com.cylavik.adapter.recycler;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylavik.R;
import com.cylavik.model.vo.CategoryInfoVO;
import com.selvoria.component.iconfont.IconButton;
import com.thebluealliance.spectrum.SpectrumDialog;

import java.util.List;

public class CategoryEditRecycleAdapter extends RecyclerView.Adapter<CategoryEditRecycleAdapter.ListItemViewHolder> {
    /**
     * Held by reference, not copied, so addData and removeData change the caller's list directly.
     */
    private List<CategoryInfoVO> items;
    private FragmentManager fragmentManager;

    /**
     * A null list is rejected because every callback indexes into it; fragmentManager is not
     * checked and is only used when the colour picker opens.
     */
    public CategoryEditRecycleAdapter(FragmentManager fragmentManager, List<CategoryInfoVO> modelData) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        items = modelData;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Appends at the end and reports the insert at the new last index; for example a list of 3
     * becomes 4 and position 3 is announced.
     */
    public void addData(CategoryInfoVO newModelData) {
        this.items.add(newModelData);
        this.notifyItemInserted(items.size() - 1);
    }

    /**
     * The item is removed before notifying so the count RecyclerView reads back is already
     * smaller; position must be a current adapter position.
     */
    private void removeData(int position) {
        this.items.remove(position);
        this.notifyItemRemoved(position);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_category_edit, viewGroup, false);
        return new ListItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder viewHolder, final int position) {
        // The listeners below capture vo itself, so edits reach this object even if the row later
        // moves.
        final CategoryInfoVO vo = items.get(position);

        // A recycled holder still carries the watcher of the item it showed before
        if (viewHolder.labelWatcher != null) {
            viewHolder.label.removeTextChangedListener(viewHolder.labelWatcher);
            viewHolder.labelWatcher = null;
        }

        // Row 0 is shown but disabled and gets no watcher, so its label can't change here.
        if (position == 0) {
            viewHolder.label.setEnabled(false);
            viewHolder.label.setText(vo.getLabel());
        } else {
            viewHolder.label.setEnabled(true);
            viewHolder.label.setText(vo.getLabel());
            // setText runs before this watcher is attached, so binding does not write the label
            // back; only later typing updates vo.
            viewHolder.labelWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    vo.setLabel(editable.toString());
                }
            };
            viewHolder.label.addTextChangedListener(viewHolder.labelWatcher);
        }

        // With the button gone, row 0 cannot be deleted from this screen.
        if (position == 0) {
            viewHolder.trashButton.setVisibility(View.GONE);
        } else {
            viewHolder.trashButton.setVisibility(View.VISIBLE);
            viewHolder.trashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(context);
                    alert_confirm.setTitle(R.string.delete_confirm);
                    alert_confirm.setMessage(context.getString(R.string.delete_category_confirm)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The live position is read instead of the bound one because rows may
                            // have shifted since bind; the contains check and the
                            // negative-position guard skip the delete when the item is already
                            // gone or the holder is detached.
                            int position = viewHolder.getAdapterPosition();
                            if (items.contains(vo) && position >= 0) {
                                removeData(position);
                            }
                        }
                    }).setNegativeButton(android.R.string.no, null);
                    AlertDialog alert = alert_confirm.create();
                    alert.show();

                }
            });
        }

        // Every row shows its colour, including row 0, but only the later rows get a colour
        // picker; a recycled holder bound to row 0 drops the picker of the row it showed before.
        viewHolder.iconButton.setTextColor(items.get(position).getColor());
        if (position != 0) {
            viewHolder.iconButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SpectrumDialog.Builder(view.getContext())
                            .setColors(R.array.task_category_color_more)
                            .setSelectedColor(vo.getColor())
                            .setDismissOnColorSelected(true)
                            .setOutlineWidth(2)
                            .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                                @Override
                                public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                                    // Only a confirmed choice updates both the icon and the stored
                                    // colour; a cancel leaves both unchanged.
                                    if(positiveResult) {
                                        viewHolder.iconButton.setTextColor(color);
                                        vo.setColor(color);
                                    }
                                }
                            }).build().show(fragmentManager, "dialog_color");
                }
            });
        } else {
            viewHolder.iconButton.setOnClickListener(null);
        }

        // The old listener is cleared first, because setChecked would otherwise fire the listener
        // of the row this holder showed before and overwrite that object's enabled flag.
        viewHolder.enableCheckbox.setOnCheckedChangeListener(null);
        viewHolder.enableCheckbox.setChecked(vo.isEnabled());
        viewHolder.enableCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                vo.setEnabled(b);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<CategoryInfoVO> getItems() {
        return items;
    }

    static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        IconButton trashButton;
        IconButton iconButton;
        AppCompatCheckBox enableCheckbox;
        /**
         * The watcher currently attached to label, kept so the next bind can detach it before
         * adding a new one.
         */
        TextWatcher labelWatcher;

        ListItemViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.edit_label);
            trashButton = itemView.findViewById(R.id.button_trash);
            iconButton = itemView.findViewById(R.id.buton_icon);
            enableCheckbox = itemView.findViewById(R.id.category_selected);
        }


    }
}
