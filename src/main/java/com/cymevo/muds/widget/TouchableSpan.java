package com.cymevo.muds.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span drawn in its own text and background colours, with another background while a
 * finger presses it (LinkTouchMovementMethod sets that state).
 */
public abstract class TouchableSpan extends ClickableSpan {

    private final int mTextColor;
    private final int mBackgroundColor;
    private final int mPressedBackgroundColor;
    private final boolean mUnderline;
    /**
     * setPressed is package-private, so only classes in this package change this.
     */
    private boolean mIsPressed;

    public TouchableSpan(int textColor, int backgroundColor, int pressedBackgroundColor,
                         boolean underline) {
        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
        mPressedBackgroundColor = pressedBackgroundColor;
        mUnderline = underline;
    }

    @Override
    public abstract void onClick(View widget);

    void setPressed(boolean pressed) {
        mIsPressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mTextColor);
        // The pressed background shows on the next draw; LinkTouchMovementMethod invalidates the
        // view after every touch event.
        ds.bgColor = mIsPressed ? mPressedBackgroundColor : mBackgroundColor;
        ds.setUnderlineText(mUnderline);
    }
}
