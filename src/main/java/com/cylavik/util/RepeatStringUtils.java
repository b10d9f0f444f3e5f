/*
 * Turns a RepeatInfo into a short English summary for day, week and month repeats. Each method
 * switches on the repeat method (endless, until a date, or a fixed count) and formats the step,
 * and throws RuntimeException for any other method. The weekly form can append the selected
 * weekday names, which come from short weekday symbols for the default locale, captured once when
 * the class loads.
 */
package com.cylavik.util;

import com.cylavik.database.model.RepeatInfo;
import com.cylavik.enums.WeekFlag;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.Iterator;

public class RepeatStringUtils {

    /**
     * getShortWeekdays is indexed by Calendar day numbers, SUNDAY = 1 to SATURDAY = 7, with index
     * 0 empty; because the array is captured once, a locale change after class load is not
     * reflected.
     */
    private static final String[] DAY_OF_WEEK_SYMBOLS;

    static {
        DateFormatSymbols symbols = new DateFormatSymbols();
        DAY_OF_WEEK_SYMBOLS = symbols.getShortWeekdays();
    }

    public static String monthlyToString(RepeatInfo info) {
        String s = "";

        // For example, METHOD_INFINITE with step 2 gives "Infinitely, 2 months step".
        switch(info.getRepeatMethod()) {
            case METHOD_INFINITE:
                s = String.format("Infinitely, %d months step", info.getStep());
                break;

            case METHOD_UNTIL:
                // The monthly end date is shown to month precision only, while the day and week
                // forms add the day of month.
                SimpleDateFormat df = new SimpleDateFormat("yyyy MMM");
                String untilStr = df.format(info.getUntilDate().getTime());
                s = String.format("Until %s, %d months step", untilStr, info.getStep());
                break;

            case METHOD_NTIMES:
                s = String.format("%d times, %d months step", info.getNTimes(), info.getStep());
                break;

            default:
                throw new RuntimeException("error occur");
        }

        return s;
    }

    /**
     * When includeDayOfWeek is true, the day list is appended in parentheses, so an empty day set
     * makes this throw through selectedDaysOfWeekToString.
     */
    public static String dayRepeatWeeklyToString(RepeatInfo info, boolean includeDayOfWeek) {
        String s = "";

        switch(info.getRepeatMethod()) {
            case METHOD_INFINITE:
                if (!includeDayOfWeek)
                    s = String.format("Infinitely, %d weeks step", info.getStep());
                else
                    s = String.format("Infinitely, %d weeks step (%s)",
                            info.getStep(), selectedDaysOfWeekToString(info));
                break;

            case METHOD_UNTIL:
                SimpleDateFormat df = new SimpleDateFormat("yyyy MMM d");
                String untilStr = df.format(info.getUntilDate().getTime());

                if (!includeDayOfWeek)
                    s = String.format("Until %s, %d weeks step", untilStr, info.getStep());
                else
                    s = String.format("Until %s, %d weeks step (%s)",
                            untilStr, info.getStep(), selectedDaysOfWeekToString(info));
                break;

            case METHOD_NTIMES:
                if (!includeDayOfWeek)
                    s = String.format("%d times, %d weeks step", info.getNTimes(), info.getStep());
                else
                    s = String.format("%d times, %d weeks step (%s)",
                            info.getNTimes(), info.getStep(), selectedDaysOfWeekToString(info));
                break;

            default:
                throw new RuntimeException("error occur");
        }

        return s;
    }

    public static String dayTypeToString(RepeatInfo info) {
        String s = "";

        switch(info.getRepeatMethod()) {
            case METHOD_INFINITE:
                s = String.format("Infinitely, %d days step", info.getStep());
                break;

            case METHOD_UNTIL:
                SimpleDateFormat df = new SimpleDateFormat("yyyy MMM d");
                String untilStr = df.format(info.getUntilDate().getTime());
                s = String.format("Until %s, %d days step", untilStr, info.getStep());
                break;

            case METHOD_NTIMES:
                s = String.format("%d times, %d days step", info.getNTimes(), info.getStep());
                break;

            default:
                throw new RuntimeException("error occur");
        }

        return s;
    }

    /**
     * Maps each flag's ordinal to ordinal + 1 in the symbol array, so ordinal 0 lands on
     * Calendar.SUNDAY's slot.
     */
    public static String selectedDaysOfWeekToString(RepeatInfo info) {

        // day flag values to array index
        EnumSet<WeekFlag> dayflag =info.getDayFlag();

        // An empty set is rejected with IllegalArgumentException instead of yielding an empty
        // string.
        if (dayflag.size() <= 0) {
            throw new IllegalArgumentException("No dayflag values");
        }

        StringBuilder sb = new StringBuilder();
        // EnumSet iterates in ordinal order, so the names follow enum declaration order, not the
        // order in which days were chosen.
        Iterator<WeekFlag> i = dayflag.iterator();
        WeekFlag flag;
        flag = i.next();

        // we want to output weekday names in the correct locale
        // e.g. Tuesday in English, vs. Mardi in French
        sb.append(DAY_OF_WEEK_SYMBOLS[flag.ordinal()+1]);

        // The first name has no separator and each later one is prefixed with ", "; ordinals 1 and
        // 3 give symbols 2 and 4, which is "Mon, Wed" in English.
        while (i.hasNext()) {
            flag = i.next();
            sb.append(", ");
            sb.append(DAY_OF_WEEK_SYMBOLS[flag.ordinal()+1]);
        }

        return sb.toString();
    }
}
