/*
 * Turns the light or dark theme choice and a transparency factor into the colours and drawable ids
 * that TaskWidgetProvider applies to the widget. Only the background and toolbar colours pass
 * through adjustAlpha. Text colours come unscaled from resources, and the icon getters return
 * drawable ids.
 */
package com.cylavik.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.cylavik.R;

class WidgetThemeManager {
   private final boolean lightTheme;
    private final float transparency;

    private final Context mContext;

    WidgetThemeManager(Context context, boolean lightTheme, float transparency) {
        this.lightTheme = lightTheme;
        this.transparency = transparency;
        mContext = context;
    }

    /**
     * Scales only the alpha channel and keeps RGB unchanged. For example, white with alpha 255 at
     * factor 0.75 gives round(191.25) = 191.
     */
    private int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * The light theme starts from opaque white and the dark theme from opaque dark grey, so the
     * result's alpha is 255 times the transparency factor.
     */
    int getBackgroundColor() {
        return lightTheme ?
                adjustAlpha(Color.WHITE, transparency) :
                adjustAlpha(Color.DKGRAY, transparency);
    }

    /**
     * Toolbar colours come from resources and are faded by the same factor as the background.
     */
    int getToolbarBackgroundColor() {
        if (lightTheme) {
            int bgColor = ContextCompat.getColor(mContext, R.color.widget_color_toolbar);
            return adjustAlpha(bgColor, transparency);
        } else {
            int bgColor = ContextCompat.getColor(mContext, R.color.widget_color_toolbar_dark);
            return adjustAlpha(bgColor, transparency);
        }
    }

    int getIconChecked() {
        return lightTheme ?
                R.drawable.icon_checked :
                R.drawable.icon_checked_white;
    }

    /**
     * Returns the same resource colours as getTextColor.
     */
    int getWidgetColorText() {
        return lightTheme ?
                ContextCompat.getColor(mContext, R.color.widget_color_text) :
                ContextCompat.getColor(mContext, R.color.widget_color_text_dark);
    }

    int getIconMultiply() {
        return lightTheme ?
                R.drawable.icon_mulitply :
                R.drawable.icon_mulitply_white;
    }

    int getWidgetColorTextFail() {
        return lightTheme ?
                ContextCompat.getColor(mContext, R.color.widget_color_text_fail) :
                ContextCompat.getColor(mContext, R.color.widget_color_text_fail_dark);
    }

    int getIconCheckbox() {
        return lightTheme ?
                R.drawable.icon_blank_box :
                R.drawable.icon_blank_box_white;
    }

    int getIconCheckboxDelayed() {
        return lightTheme ?
                R.drawable.icon_blank_box_red :
                R.drawable.icon_blank_box_red;
    }

    int getTextColorDelayed() {
        return lightTheme ?
                ContextCompat.getColor(mContext, R.color.widget_color_text_delay) :
                ContextCompat.getColor(mContext, R.color.widget_color_text_delay_dark);
    }

    int getTextColor() {
        return lightTheme ?
                ContextCompat.getColor(mContext, R.color.widget_color_text) :
                ContextCompat.getColor(mContext, R.color.widget_color_text_dark);
    }

    int getRepeatIcon() {
        return lightTheme ?
                R.drawable.icon_repeat_dark :
                R.drawable.icon_repeat;
    }
}
