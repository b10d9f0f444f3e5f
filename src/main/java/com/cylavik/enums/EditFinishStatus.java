/*
 * Three plain constants with no fields or methods.
 */
package com.cylavik.enums;

public enum EditFinishStatus {
    DONE,
    CANCEL,
    DELETE
}
