/*
 * Deprecated set of category constants, each holding the label its toString returns. get looks a
 * constant up by ordinal in a cached values array and throws ArrayIndexOutOfBoundsException
 * outside 0 to 6.
 */
package com.cylavik.enums;

@Deprecated
public enum TaskCategory {
    INHERIT("INHERIT"),
    NONE("NO CATEGORY"),
    GRAY("GRAY"),
    BLUE("BLUE"),
    GREEN("GREEN"),
    ORANGE("ORANGE"),
    RED("RED");

    private final String name;
    private static final TaskCategory[] all = values();

    TaskCategory(String categoryName) {
        name = categoryName;
    }

    @Override
    public String toString() {
        return name;
    }

    public static TaskCategory get(int index) {
        return all[index];
    }
}
