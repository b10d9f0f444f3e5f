package com.selvoria.component.iconfont;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.selvoria.component.iconfont.icon.IconicIcon;

/**
 * Convenience class to generate bitmap from a given IconicIcon
 * 直接通过字体的书法来绘制 Bitmap 图形
 */
public class IconicFontBitmap {
    /**
     * Returns Bitmap for the given IconicIcon
     */
    public static Bitmap get(Context context, IconicIcon icon, int color, int fontSizePixel) {
        //Reasonable padding
        final int pad = fontSizePixel / 9; // Icon 图标显示的内边距是 size / 9

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(icon.getTypeface().getTypeface(context));
        paint.setColor(color);
        paint.setTextSize(fontSizePixel);

        String iconText = Character.toString((char) icon.getIconUtfValue());

        // The width is the glyph width plus padding on both sides. With size 36, pad is 4, and a
        // 30 px glyph gives 38 px.
        final int bitmapWidth = (int) (paint.measureText(iconText) + (2 * pad));
        // Size 36 gives a height of 48.
        final int bitmapHeight = (int) (fontSizePixel / 0.75);

        //4444 比 8888 节省一半的内存
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap); //Canvas 将 bitmap 图像作为画布

        float xOriginal = pad; //原始的 X 坐标点， pad 是一个内边距
        // The baseline sits at y = size, which leaves size/3 (12 px at size 36) below it for
        // descenders.
        canvas.drawText(iconText, xOriginal, fontSizePixel, paint);
        return bitmap;
    }
}
