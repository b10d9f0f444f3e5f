/*
 * Three plain constants with no fields or methods.
 */
package com.cylavik.enums;

public enum RepeatMethod {
    METHOD_INFINITE,
    METHOD_UNTIL,
    METHOD_NTIMES
}
