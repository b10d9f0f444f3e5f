package com.cylavik.util;

import com.cylavik.enums.WeekFlag;

import java.util.EnumSet;

/**
 * Week flags as a bit mask: bit n is the flag with ordinal n (bit 0 = Sunday).
 */
public class EnumUtils {

    public static int encodeEnumSet(EnumSet<WeekFlag> set) {
        int value = 0;
        for (WeekFlag flag : set) {
            value |= 1 << flag.ordinal();
        }
        return value;
    }

    public static EnumSet<WeekFlag> decodeWeekEnumSet(int value) {
        EnumSet<WeekFlag> set = EnumSet.noneOf(WeekFlag.class);
        for (WeekFlag flag : WeekFlag.values()) {
            if ((value & (1 << flag.ordinal())) != 0) {
                set.add(flag);
            }
        }
        return set;
    }
}
