/*
 * A vertical LinearLayout acting as a two-state button with a font icon above a text label. init
 * reads colors, border sizes, size weights and the starting state from XML, inflates the child
 * views and applies the colors for the current state; onLayout later scales icon and label text to
 * the measured height. A click either flips the state or, when a ToggleButton.OnClickListener is
 * set, takes the state that listener returns, and OnChangeListener is told only when the state
 * really changes. updateColorStatus is the one place that maps the state to icon, label, border
 * and fill colors.
 */
package com.selvoria.component.togglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvoria.component.R;
import com.selvoria.component.iconfont.IconView;
import com.selvoria.component.iconfont.icon.Icon;
import com.selvoria.component.iconfont.util.IconFontUtils;

public class ToggleButton extends LinearLayout implements View.OnClickListener {


    private static final String TAG = "ToggleButton";

    private OnChangeListener changeListener;
    /**
     * Typed as the nested ToggleButton.OnClickListener, which shadows View.OnClickListener inside
     * this class; when set, it decides the new state on each click.
     */
    private OnClickListener clickListener;

    private IconView iconView;
    private TextView labelView;


    private int borderStrokeSize;

    private int borderRadiusSize;
    private int colorBgCheck;
    private int colorBgUncheck;

    private int borderColor;
    private int borderColorUncheck;


    /**
     * true means checked, and it picks which color set updateColorStatus applies.
     */
    private boolean status;
    private int iconColor;
    private int iconColorUncheck;

    private int labelColor;
    private int labelColorUncheck;

    /**
     * Percent of the measured height that onLayout uses as the text size of the icon and of the
     * label.
     */
    private int iconSizeRatio;
    private int labelSizeRatio;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ToggleButton(Context  context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Get the custom attributes from the xml
     */
    private void init(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        /** Get the icon name and font that associated the icon **/
        String iconName, iconFont, labelName;


        try {


            iconSizeRatio = typedArray.getInt(R.styleable.ToggleButton_iconWeight, 80);


            iconName = typedArray.getString(R.styleable.ToggleButton_iconName);
            iconFont = typedArray.getString(R.styleable.ToggleButton_iconFont);
            labelName = typedArray.getString(R.styleable.ToggleButton_label);


            labelSizeRatio = typedArray.getInt(R.styleable.ToggleButton_labelWeight, 20);


            /**
             * Default value for the border
             */
            int defBorderSize = getResources().getDimensionPixelSize(R.dimen.toggle_button_stroke);
            int defRadius = getResources().getDimensionPixelSize(R.dimen.toggle_button_radius);

            /* Init the border size and radius of the border */
            borderStrokeSize = typedArray.getDimensionPixelSize(R.styleable.ToggleButton_borderStrokeSize, defBorderSize);
            borderRadiusSize = typedArray.getDimensionPixelSize(R.styleable.ToggleButton_borderRadius, defRadius);

//        Status of the button
            status = typedArray.getBoolean(R.styleable.ToggleButton_checked, true);

//        Color for the button
            colorBgCheck = typedArray.getColor(R.styleable.ToggleButton_backgroundColor, 0);
            colorBgUncheck = typedArray.getColor(R.styleable.ToggleButton_backgroundColorUncheck, 0);


            iconColor = typedArray.getColor(R.styleable.ToggleButton_iconColor, Color.DKGRAY);
            iconColorUncheck = typedArray.getColor(R.styleable.ToggleButton_iconColorUncheck, Color.LTGRAY);


            // Label and border colors default to the matching icon color for each state.
            labelColor = typedArray.getColor(R.styleable.ToggleButton_labelColor, iconColor);
            labelColorUncheck = typedArray.getColor(R.styleable.ToggleButton_labelColorUncheck, iconColorUncheck);

            borderColor = typedArray.getColor(R.styleable.ToggleButton_borderColor, iconColor);
            borderColorUncheck = typedArray.getColor(R.styleable.ToggleButton_borderColorUncheck, iconColorUncheck);


        } finally {

            typedArray.recycle();

        }


        /* Set View */
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.toggle_button, this);


        labelView = (TextView) findViewById(R.id.label);
        labelView.setText(labelName);
        // Bottom padding is three times the stroke width; for example, a 2px stroke gives 6px.
        labelView.setPadding(borderStrokeSize, 0, borderStrokeSize, borderStrokeSize * 3);

        iconView = (IconView) findViewById(R.id.icon);

        iconView.setIcon(IconFontUtils.loadIconFromString(iconName, iconFont));


        // Needs iconView and labelView looked up first, since it sets their colors.
        updateColorStatus();

        setClickable(true);
        // Resolves to View.setOnClickListener, because this class implements View.OnClickListener
        // and not the nested interface; the public overload below only stores a
        // ToggleButton.OnClickListener, so taps reach onClick here.
        setOnClickListener(this);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Text sizes are recomputed only when the bounds changed, not on every layout pass.
        if (changed) {

            float sizeHeight = getMeasuredHeight();
            // For example, a height of 200px with iconWeight 80 gives a 160px icon, and
            // labelWeight 20 gives a 40px label.
            float iconSize = sizeHeight * ((float) iconSizeRatio/100);

            iconView = (IconView) findViewById(R.id.icon);

            iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);


            float labelSize = sizeHeight * ((float) labelSizeRatio/100);

            labelView = (TextView) findViewById(R.id.label);

            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        }
    }

    @Override
    public void onClick(View v) {
        boolean oldStatus = ToggleButton.this.status;
        /* onClick callback */
        if (ToggleButton.this.clickListener != null) {
            // The listener returns the state to keep, so returning the old state vetoes the
            // toggle, and colors are redrawn only when the state differs.
            ToggleButton.this.status = clickListener.onClick(this, oldStatus);
            if (ToggleButton.this.status != oldStatus) {
                updateColorStatus();
            }
        } else {
            ToggleButton.this.status = !oldStatus;
            updateColorStatus();
        }

        /* On change callback */
        if (ToggleButton.this.changeListener != null && oldStatus != status) {
            ToggleButton.this.changeListener.onChange(this, ToggleButton.this.status);
        }
    }


    private void updateColorStatus() {
        if (ToggleButton.this.status) {
            iconView.setTextColor(iconColor);
            labelView.setTextColor(labelColor);
            // Builds a new drawable on each call rather than recoloring the old one.
            ToggleButton.this.setBackground(generateBackground(borderColor, colorBgCheck));
        } else {
            iconView.setTextColor(iconColorUncheck);
            labelView.setTextColor(labelColorUncheck);
            ToggleButton.this.setBackground(generateBackground(borderColorUncheck, colorBgUncheck));
        }

    }

    /**
     * Fills with the platform transparent color, so only the border stroke shows.
     */
    private Drawable generateBackground(int borderColor) {
        int fillColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
        return generateBackground(borderColor, fillColor);
    }

    private Drawable generateBackground(int borderColor, int bgColor) {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);

        // The same stroke width also sets the label padding in init.
        drawable.setStroke(borderStrokeSize, borderColor);
        drawable.setCornerRadius(borderRadiusSize);
        return drawable;
    }


    /**
     * Stores the listener that decides the state; the View click listener set in init stays in
     * place.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }


    public interface OnClickListener {
        boolean onClick(ToggleButton view, boolean status);
    }

    public interface OnChangeListener {
        void onChange(ToggleButton view, boolean status);
    }


    public boolean getStatus() {
        return status;
    }

    /**
     * Redraws the colors but notifies neither listener.
     */
    public void setStatus(boolean status) {
        this.status = status;
        updateColorStatus();
    }

    public void setIconColor(int iconColor) {
        // Changes only the current color; the next state change reapplies iconColor or
        // iconColorUncheck.
        this.iconView.setTextColor(iconColor);
    }

    public void setIcon(Icon icon) {
        this.iconView.setIcon(icon);
    }

    public void setLabel(String label) {
        this.labelView.setText(label);
    }


}
