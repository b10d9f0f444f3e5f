/*
 * Seven plain constants with no fields or methods.
 */
package com.cylavik.enums;

public enum DisplayOption {
    CANCEL,
    GO_BUTTONS,
    SAVE,
    ADD,
    LEFT,
    RIGHT,
    TODAY
}
