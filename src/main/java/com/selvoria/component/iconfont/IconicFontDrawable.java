/*
 * Renders an Icon's character in the icon's typeface and scales the text to the current bounds on
 * each draw. The setters for colour, alpha, filter, size and padding all request a redraw through
 * invalidateSelf.
 */
package com.selvoria.component.iconfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selvoria.component.iconfont.icon.Icon;

/**
 * Draws one font icon centred in its bounds, as large as the bounds less the padding allow.
 */
public class IconicFontDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private final String text;
    /**
     * -1 reports no intrinsic size until setSize is called.
     */
    private int size = -1;
    private int padding;

    public IconicFontDrawable( Context context, Icon icon ) {
        paint.setTypeface(icon.getTypeface().getTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
        // The code is cast to a single char, so it must fit in 16 bits.
        text = Character.toString((char) icon.getIconUtfValue());
    }

    public void setIconColor( int color ) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Sets the intrinsic width and height in px. */
    public void setSize( int size ) {
        this.size = size;
        invalidateSelf();
    }

    public void setIconPadding( int padding ) {
        this.padding = padding;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw( Canvas canvas ) {
        Rect b = getBounds();
        // Bounds of 48 by 40 with padding 4 give a text size of 40 - 8 = 32.
        paint.setTextSize(Math.min(b.width(), b.height()) - 2 * padding);
        paint.getTextBounds(text, 0, 1, textBounds);
        // drawText takes a baseline. Subtracting the glyph box's centre, which is measured from
        // the baseline, puts the glyph's middle on the bounds' middle; Align.CENTER handles the
        // horizontal centring.
        canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - textBounds.exactCenterY(), paint);
    }

    @Override
    public void setAlpha( int alpha ) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter( ColorFilter cf ) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
