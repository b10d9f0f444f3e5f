/*
 * Turns a pager position into a focus period by declaration order, so position 0 is YEAR and
 * position 3 is DAY.
 */
package com.cylavik.activity.home.enums;

public enum FocusType {

    YEAR,
    MONTH,
    WEEK,
    DAY,
    ;

    public static FocusType fromPosition(int position){
        return FocusType.values()[position];
    }

}
