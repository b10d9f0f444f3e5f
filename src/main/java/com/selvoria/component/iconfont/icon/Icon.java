package com.selvoria.component.iconfont.icon;

import com.selvoria.component.iconfont.util.TypefaceManager;

/**
 * A glyph of an icon font: its character code and the font that holds it.
 */
public interface Icon {

    int getIconUtfValue();

    TypefaceManager getTypeface();
}
