/*
 * Shows a task status as a font icon that cycles on each tap. The constructor reads an optional
 * status attribute and builds an IconicFontDrawable from that status's icon and color. A click
 * advances the status, shrinks the view to nothing, swaps the drawable when that animation ends,
 * grows it back, and then reports the new status to the listener. The status, color and drawable
 * fields are shared by the constructor, setStatus, setIconColor and the click path.
 */
package com.selvoria.component.franklinbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.selvoria.component.R;
import com.selvoria.component.iconfont.IconicFontDrawable;

/**
 * Button that changes its icon and color following defined rules.
 *
 */
public class FranklinButton extends ImageView implements View.OnClickListener {

    private static final int ANIM_DURATION = 100;

    /**
     * Field initializers run after the ImageView constructor returns, so resources are already
     * available; this padding is reapplied to every rebuilt drawable.
     */
    private final int margin = getResources().getDimensionPixelOffset(R.dimen.franklin_button_margin);

    private OnStatusChangeListener statusChangeListener;

    private TaskStatus status = TaskStatus.NONE;
    private int iconColor;
    private IconicFontDrawable drawable;


    public FranklinButton( Context context, AttributeSet attrs ) {
        super(context, attrs);
        //TypedArray 自定义的属性控件
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FranklinButton);
        String statusStr = a.getString(R.styleable.FranklinButton_status);
        //valueOf 将一个字符串转换成为一个枚举类型的值  name() 返回一个枚举类型的名字
        if (statusStr != null)
            status = TaskStatus.valueOf(statusStr);
        a.recycle(); //回收资源

        iconColor = ContextCompat.getColor(getContext(), status.getColor());
        drawable = new IconicFontDrawable(context, status.getIcon());//字体Drawable  状态.图标
        drawable.setIconColor(iconColor); //图标着色
        drawable.setIconPadding(margin); //设置 Padding
        setBackgroundColor(Color.TRANSPARENT);//透明背景
        setScaleType(ScaleType.CENTER_INSIDE); //中间的缩放
        setImageDrawable(drawable); //设置 Drawable

        // Registered through super because the override below throws for every caller.
        super.setOnClickListener(this); //this自己实现了一个点击事件，所以要将框架的
    }


    @Override
    public void setOnClickListener( OnClickListener l ) {
        throw new IllegalStateException("Can't set onClickListener");
    }


    /**
     * 设置当前状态
     * @param s TaskStatus
     */
    public void setStatus( TaskStatus s ) {
        status = s;
        drawable = new IconicFontDrawable(getContext(), status.getIcon());
        drawable.setIconPadding(margin);
        // Setting a status resets any color given through setIconColor; no animation runs and the
        // listener is not called.
        iconColor = ContextCompat.getColor(getContext(), status.getColor());
        drawable.setIconColor(iconColor);
        setImageDrawable(drawable);
    }


    /**
     *  设置图标颜色
     * @param color 颜色
     */
    public void setIconColor( int color ) {
        iconColor = color;
        // Only the current drawable is recolored; iconColor keeps the value so the rebuild after a
        // click reuses it until the next setStatus.
        drawable.setIconColor(iconColor);
        drawable.setIconPadding(margin);
        invalidate();// 无效  重绘Canvas
    }


    /**
     * 设置状态改变监听器  由自己持有一个接口的对象
     * @param l OnStatusChangeListener
     */
    public void setStatusChangeListener( OnStatusChangeListener l ) {
        statusChangeListener = l;
    }


    @Override
    public void onClick( final View v ) {
        status = status.nextStatus(); //当前状态获取下一个状态的对象

        //设置一个缩放的动画
        // fromXScale / toXScale / fromYScale / toYScale  / 动画基准点X轴的类型 / 动画X轴基准 / 动画基准点Y轴的类型/  动画Y轴基准
        ScaleAnimation a = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from full size to zero around the view centre (0.5 of its own width and height)
        // over 100 ms, so the icon swap at the end is hidden.
        a.setDuration(ANIM_DURATION);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation ) {

            }


            @Override
            public void onAnimationRepeat( Animation animation ) {

            }


            @Override
            public void onAnimationEnd( Animation animation ) {
                drawable = new IconicFontDrawable(getContext(), status.getIcon());
                drawable.setIconPadding(margin);
                // The color comes from iconColor, not from the new status, so a color set by
                // setIconColor survives the click.
                drawable.setIconColor(iconColor); //图标着色
                setImageDrawable(drawable);

                ScaleAnimation a = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                a.setDuration(ANIM_DURATION);
                startAnimation(a);

                // Runs after the grow-back animation has started, passing this button and the
                // status already stored before the animation.
                if (statusChangeListener != null) //状态变更回调
                    statusChangeListener.onStatusChanged(FranklinButton.this, status);
            }
        });

        startAnimation(a);
    }


    @Override
    protected void onDraw( Canvas canvas ) {
        // ImageView.onDraw is skipped, so the drawable paints straight onto the canvas with its
        // own bounds.
        drawable.draw(canvas);
    }


    // 定义 FranklinButton 的状态改变的接口,当状态发生改变的时候的监听

    /**
     * 接口类
     */
    public interface OnStatusChangeListener {

        void onStatusChanged( View v, TaskStatus newStatus );
    }
}
