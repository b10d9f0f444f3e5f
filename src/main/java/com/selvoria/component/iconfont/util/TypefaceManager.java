/*
 * Enum of asset font files whose typefaces are created on first use and then cached per constant.
 */
package com.selvoria.component.iconfont.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon fonts in assets, each loaded once.
 */
public enum TypefaceManager {
    ICONIC("fonts/iconic.ttf");

    private final String path;
    private Typeface typeface;

    TypefaceManager( String path ) {
        this.path = path;
    }

    /**
     * Synchronized so two threads cannot both see null and create the typeface twice.
     */
    public synchronized Typeface getTypeface( Context context ) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
        }
        return typeface;
    }
}
