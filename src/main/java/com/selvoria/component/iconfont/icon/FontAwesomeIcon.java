package com.selvoria.component.iconfont.icon;

import com.selvoria.component.iconfont.util.TypefaceManager;

/**
 * Named by the font attribute of IconView; it has no icons yet, so its methods are never called.
 */
public enum FontAwesomeIcon implements Icon {
    ;

    @Override
    public int getIconUtfValue() {
        return 0;
    }

    @Override
    public TypefaceManager getTypeface() {
        return null;
    }
}
