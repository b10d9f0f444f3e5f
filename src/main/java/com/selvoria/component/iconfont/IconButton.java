/*
 * Renders one glyph from an icon font as the button's text, chosen by the name and font layout
 * attributes. init matches the font against each icon enum's class name without regard to case,
 * using the Iconic set when no font is given. It then applies that family's typeface and the
 * glyph's character.
 */
package com.selvoria.component.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.selvoria.component.R;
import com.selvoria.component.iconfont.icon.EntypoIcon;
import com.selvoria.component.iconfont.icon.EntypoSocialIcon;
import com.selvoria.component.iconfont.icon.FontAwesomeIcon;
import com.selvoria.component.iconfont.icon.Icon;
import com.selvoria.component.iconfont.icon.IconicIcon;

/**
 * Button that shows a font icon as its text.
 */
public class IconButton extends Button {
    private static final String TAG = IconButton.class.getName();


    /**
     * Skips init, so a button built in code shows no icon.
     */
    public IconButton( Context context ) {
        super(context);
    }


    public IconButton( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init(attrs);
    }


    public IconButton( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        init(attrs);
    }


    protected void init( AttributeSet attrs ) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconView);

        String iconName = a.getString(R.styleable.IconView_name);
        String iconFont = a.getString(R.styleable.IconView_font);

        // Without a name nothing is set, but the attributes are still recycled on this path.
        if (iconName == null) {
            Log.e(TAG, "IconButton. name is required!");
            a.recycle();
        } else {
            Icon icon = null;
            // Without a font attribute the Iconic font is used
            if (iconFont == null || IconicIcon.class.getSimpleName().equalsIgnoreCase(iconFont)) {
                // valueOf throws IllegalArgumentException for a name absent from the enum, so icon
                // stays null only when the font names none of the four families.
                icon = IconicIcon.valueOf(iconName);
            } else if (FontAwesomeIcon.class.getSimpleName().equalsIgnoreCase(iconFont)) {
                icon = FontAwesomeIcon.valueOf(iconName);
            } else if (EntypoIcon.class.getSimpleName().equalsIgnoreCase(iconFont)) {
                icon = EntypoIcon.valueOf(iconName);
            } else if (EntypoSocialIcon.class.getSimpleName().equalsIgnoreCase(iconFont)) {
                icon = EntypoSocialIcon.valueOf(iconName);
            }

            // In the layout editor the glyph is never applied, and the same error is logged.
            if (icon == null || isInEditMode()) {
                Log.e(TAG, "Could not find icon in font file!");
            } else {
                Typeface typeface = icon.getTypeface().getTypeface(getContext());
                setTypeface(typeface);
                // The cast keeps only the low 16 bits of the code value, giving a single UTF-16
                // char.
                setText(Character.toString((char) icon.getIconUtfValue()));
            }

            a.recycle();
        }
    }

}
