/*
 * Displays one font icon as a TextView's text, picked from XML by the name and font attributes.
 * init reads both attributes and loadIconFromString maps the font name to one of four icon enums,
 * using Iconic when font is absent. The view then takes that font's typeface before setIcon writes
 * the glyph.
 */
package com.selvoria.component.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.selvoria.component.R;
import com.selvoria.component.iconfont.icon.EntypoIcon;
import com.selvoria.component.iconfont.icon.EntypoSocialIcon;
import com.selvoria.component.iconfont.icon.FontAwesomeIcon;
import com.selvoria.component.iconfont.icon.Icon;
import com.selvoria.component.iconfont.icon.IconicIcon;

public class IconView extends TextView {

    private static final String XMLNS         = "http://schemas.android.com/apk/res-auto";
    private static final String TAG           = IconView.class.getName();
    /** 字体普通旋转 */
    public static        int    ROT_LEFT_NORMAL = 0;
    /** 字体间隔旋转  */
    public static       int    ROT_LEFT_STEPS  = 1;

    /** 间隔旋转的Icon 数组 */
    protected final String[] icons_rot_left_1 = {
            "ion_refreshing",
            "ion_looping",
            "ion_loading_b",
            "ion_loading_c",
            "ion_loading_d",
            "ion_ios_reloading"
    };


    /**
     * No attributes are read here, so the view stays empty until setIcon is called with a matching
     * typeface already set.
     */
    public IconView( Context context ) {
        super(context);
    }


    public IconView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(attrs);
    }


    public IconView( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    protected void init( AttributeSet attrs ) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconView);

        String iconName = a.getString(R.styleable.IconView_name);
        String iconFont = a.getString(R.styleable.IconView_font);

        // A missing name only logs; each branch recycles the TypedArray exactly once.
        if (iconName != null) {
            Icon    icon     = loadIconFromString(iconName, iconFont);

            if (icon != null) {
                Typeface typeface = icon.getTypeface().getTypeface(getContext());
                setTypeface(typeface);
                setIcon(icon);
            } else {
                Log.e(TAG, "Could not find icon in font file!");
            }

            a.recycle();
        } else {
            Log.e(TAG, "IconView. name is required!");
            a.recycle();
        }
    }


    /**
     * Loads icon based on string name
     *
     * @param iconName
     * 		String name of icon (to find it in enum)
     *
     * @return Icon or null, if not found
     */
    private Icon loadIconFromString( String iconName, String iconFont ) {
        // Unlike IconButton, the font must equal the enum class name exactly, case included, for
        // example FontAwesomeIcon; any other value leaves icon null.
        Icon icon = null;

        // Without a font attribute the Iconic font is used
        if (iconFont == null || IconicIcon.class.getSimpleName().equals(iconFont)) {
            // valueOf throws IllegalArgumentException when the name is not an enum constant, so an
            // unknown name ends init with an exception rather than the log message.
            icon = IconicIcon.valueOf(iconName);
        } else if (FontAwesomeIcon.class.getSimpleName().equals(iconFont)) {
            icon = FontAwesomeIcon.valueOf(iconName);
        } else if (EntypoIcon.class.getSimpleName().equals(iconFont)) {
            icon = EntypoIcon.valueOf(iconName);
        } else if (EntypoSocialIcon.class.getSimpleName().equals(iconFont)) {
            icon = EntypoSocialIcon.valueOf(iconName);
        }
        return icon;
    }


    /**
     * Sets the icon character as the text of the view
     *
     */
    public void setIcon( Icon icon ) {
            // Only the text changes: the glyph shows correctly only if the typeface already
            // belongs to the icon's font, as init sets before calling this. The char cast keeps
            // the low 16 bits of the code value.
            setText(Character.toString((char) icon.getIconUtfValue()));
    }

}
