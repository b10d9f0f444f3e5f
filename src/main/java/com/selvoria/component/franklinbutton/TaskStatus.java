package com.selvoria.component.franklinbutton;

import com.selvoria.component.R;
import com.selvoria.component.iconfont.icon.IconicIcon;

/**
 * Enum for mapping list of possible states of FranklinButton.
 *   声明一个枚举类  状态   状态字符  颜色
 */
public enum TaskStatus {
    /** 从 空状态到目标状态到完成到失败状态 */
    NONE(IconicIcon.ion_ios_baseball, R.color.utils_darker_gray_more),
    GOAL(IconicIcon.ion_android_checkbox_outline_blank, R.color.utils_darker_gray_more),
    DONE(IconicIcon.ion_ios_checkmark_empty, R.color.utils_darker_gray_more),
    FAIL(IconicIcon.ion_ios_close_empty, R.color.utils_lighter_gray);

    private IconicIcon icon;
    private int color;


    TaskStatus( IconicIcon icon, int color ) {
        this.icon = icon;
        this.color = color;
    }


    public IconicIcon getIcon() {
        return icon;
    }


    public int getColor() {
        return color;
    }


    /**
     * Helper method for rotating states.
     *
     * @return Next TaskStatus on the rotation list
     */
    public TaskStatus nextStatus() {
        TaskStatus next;
        // The rotation is GOAL to DONE to FAIL and back to GOAL. NONE has no successor and throws.
        switch ( this ) {
            case GOAL:
                next = DONE;
                break;
            case DONE:
                next = FAIL;
                break;
            case FAIL:
                next = GOAL;
                break;
            default:
                throw new IllegalArgumentException("Unknown status");
        }

        return next;
    }


    /**
     * Converts int to TaskStatus (makes casting easier)
     *
     * @param v
     *         int representation of TaskStatus
     *
     * @return TaskStatus value for corresponding int
     */
    public static TaskStatus fromInt( int v ) {
        // The index follows declaration order: 0 is NONE, 1 GOAL, 2 DONE, 3 FAIL. Reordering the
        // constants changes this mapping, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return TaskStatus.values()[v];
    }
}
