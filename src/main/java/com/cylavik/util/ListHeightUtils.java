/*
 * Gives a RecyclerView a fixed height of 20 pixels plus rowHeight per adapter item, doing nothing
 * when the view or its adapter is null.
 */
package com.cylavik.util;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ListHeightUtils {

    public static void setStaticHeight(RecyclerView rView, int rowHeight, int divideHeight) {
        if (rView == null) {
            return;
        }

        ViewGroup.LayoutParams params = rView.getLayoutParams();

        RecyclerView.Adapter rAdapter = rView.getAdapter();
        if (rAdapter == null) return;

        int height = 20;

        int rowCount = rAdapter.getItemCount();
        height += rowHeight * rowCount;

        // With rowHeight 48 and 3 items the height is 20 + 144 = 164; it falls to 10 or less only
        // if rowHeight * count is -10 or lower, and then 100 is used.
        if (height <= 10) height = 100;

        params.height = height;
        rView.setLayoutParams(params);
        rView.requestLayout();
    }
}
