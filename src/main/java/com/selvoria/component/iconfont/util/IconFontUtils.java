package com.selvoria.component.iconfont.util;

import com.selvoria.component.iconfont.icon.EntypoIcon;
import com.selvoria.component.iconfont.icon.EntypoSocialIcon;
import com.selvoria.component.iconfont.icon.FontAwesomeIcon;
import com.selvoria.component.iconfont.icon.Icon;
import com.selvoria.component.iconfont.icon.IconicIcon;

public class IconFontUtils {

    /**
     * Finds an icon by its enum name in the font named by its class's simple name (the Iconic font
     * when null), as IconView does; null for an unknown font.
     */
    public static Icon loadIconFromString( String iconName, String iconFont ) {
        if (iconFont == null || IconicIcon.class.getSimpleName().equals(iconFont)) {
            return IconicIcon.valueOf(iconName);
        } else if (FontAwesomeIcon.class.getSimpleName().equals(iconFont)) {
            return FontAwesomeIcon.valueOf(iconName);
        } else if (EntypoIcon.class.getSimpleName().equals(iconFont)) {
            return EntypoIcon.valueOf(iconName);
        } else if (EntypoSocialIcon.class.getSimpleName().equals(iconFont)) {
            return EntypoSocialIcon.valueOf(iconName);
        }
        return null;
    }
}
