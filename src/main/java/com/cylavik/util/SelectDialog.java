/*
 * A titleless dialog from dialog_list_chooser that shows a given icon and a list of strings in
 * white text. The close icon cancels it. Item clicks reach the caller only through
 * setOnItemClickListener, which forwards to the list built in the constructor.
 */
package com.cylavik.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylavik.R;
import com.selvoria.component.iconfont.IconView;
import com.selvoria.component.iconfont.icon.IconicIcon;

public class SelectDialog extends Dialog {

    private ListView listView;

    public SelectDialog(Context context, IconicIcon iconicIcon, String[] items) {
        super(context);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_list_chooser);

        IconView iconView = findViewById(R.id.close);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() notifies any cancel listener and then dismisses the dialog.
                cancel();
            }
        });

        IconView titleIcon = findViewById(R.id.title_icon);
        titleIcon.setIcon(iconicIcon);
        listView = findViewById(R.id.list_view);
        // ArrayAdapter's three-argument form needs the row layout to be a TextView; the getView
        // override then finds it by android.R.id.text1 to force white text, so that id must be on
        // the row, or findViewById returns null.
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.row_simple_list_item, items){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.WHITE);
                return view;
            }
        });
    }

    /**
     * Picking an item does not dismiss the dialog by itself; the listener must do so if needed.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        listView.setOnItemClickListener(clickListener);
    }
}
