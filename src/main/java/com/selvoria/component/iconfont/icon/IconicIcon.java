/*
 * Enum of the Iconic font's glyphs, with each constant holding its character code.
 * IconFontUtils.loadIconFromString matches the constant names with valueOf, so renaming one breaks
 * any layout that names it.
 */
package com.selvoria.component.iconfont.icon;

import com.selvoria.component.iconfont.util.TypefaceManager;

/**
 * Icons of the Iconic font (assets/fonts/iconic.ttf), by name as layouts give them.
 */
public enum IconicIcon implements Icon {
    ion_ios_baseball(0x25CD),
    ion_android_checkbox_outline_blank(0x2610),
    ion_ios_checkmark_empty(0x2713),
    ion_ios_checkmark_outline(0x2611),
    ion_ios_close_empty(0x2715),
    ion_ios_plus_empty(0x002B),
    ion_ios_calendar_outline(0x25A6),
    ion_ios_arrow_left(0x276E),
    ion_ios_arrow_right(0x276F),
    ion_ios_keypad(0x28FF),
    ion_ios_circle_outline(0x25CB),
    ion_record(0x25CF);

    private final int iconUtfValue;

    IconicIcon( int iconUtfValue ) {
        this.iconUtfValue = iconUtfValue;
    }

    @Override
    public int getIconUtfValue() {
        return iconUtfValue;
    }

    @Override
    public TypefaceManager getTypeface() {
        // Every constant shares the one ICONIC typeface, which is loaded only once.
        return TypefaceManager.ICONIC;
    }
}
