/*
 * Tracks one pressed TouchableSpan across a gesture. ACTION_DOWN presses and selects the span
 * under the finger. Moving off it, or any action other than down, move and up (a cancel, for
 * instance), releases it. ACTION_UP clicks it only if the finger is still on that same span. Each
 * event finds its span by mapping the touch point into layout coordinates, and touches that land
 * on no span go on to LinkMovementMethod.
 */
package com.cymevo.muds.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Presses the TouchableSpan under the finger, releases it when the finger leaves it, and clicks it
 * when the finger is lifted on it.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * The span pressed by the last ACTION_DOWN, or null; it carries state between the events of
     * one gesture and only release clears it.
     */
    private TouchableSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        final TouchableSpan span = getSpanAt(textView, spannable, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedSpan = span;
                if (span != null) {
                    span.setPressed(true);
                    Selection.setSelection(spannable, spannable.getSpanStart(span),
                            spannable.getSpanEnd(span));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once released, the span stays released even if the finger comes back over it,
                // because only ACTION_DOWN sets mPressedSpan.
                if (mPressedSpan != null && span != mPressedSpan) {
                    release(spannable);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPressedSpan != null) {
                    // Kept in a local because release nulls the field before the click runs.
                    TouchableSpan clicked = mPressedSpan;
                    release(spannable);
                    if (span == clicked) {
                        clicked.onClick(textView);
                    }
                }
                break;
            default:
                if (mPressedSpan != null) {
                    release(spannable);
                }
                break;
        }
        // Redraws so that updateDrawState paints the changed pressed background.
        textView.invalidate();
        // The event is consumed whenever a span lies under the finger; otherwise the superclass
        // gets it.
        return span != null || super.onTouchEvent(textView, spannable, event);
    }

    private void release(Spannable spannable) {
        mPressedSpan.setPressed(false);
        mPressedSpan = null;
        Selection.removeSelection(spannable);
    }

    private TouchableSpan getSpanAt(TextView textView, Spannable spannable, MotionEvent event) {
        // View coordinates become layout coordinates by removing the padding and adding the
        // scroll, so x = 50 with 10 left padding and no scroll maps to 40.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        TouchableSpan[] spans = spannable.getSpans(offset, offset, TouchableSpan.class);
        // Where spans overlap at the offset, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
