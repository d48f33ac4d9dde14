/*
 * Sizes text so that a given number of monospace columns fits the screen width, then shows a
 * MudDisplayInfo's styled text with clickable spans for three link types. The first instance fills
 * a static table of pixel sizes, one per column count from 50 to 100, by binary search on the
 * measured width of one monospace glyph; later instances reuse the table. setMudDisplayInfo picks
 * the table entry for the info's column count, then builds the spans, and a click on one forwards
 * its link item to the registered listener.
 */
package com.cymevo.muds.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cymevo.muds.R;
import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.data.model.WulinRegEx;
import com.cymevo.muds.data.model.links.GeneralLinkItem;

import java.util.List;

public class MudTextView extends TextView {

    private static final String TAG = "MudTextView";

    /**
     * Precision, in pixels, at which the size search stops.
     */
    private static final float DELTA_TEXT_SIZE_PX = 0.005f;
    private static final float DEFAULT_TEXT_SIZE_SP = 16.0f;
    private static final float MIN_TEXT_SIZE_SP = 4.0f;

    private static final float MAX_TEXT_SIZE_SP = 18.0f;

    /**
     * Static, so the size table is built once per process from the first instance's display
     * metrics and shared by every later instance.
     */
    private static boolean sIsTextSizeinitialized = false;
    private static float sTextSizeDefault;
    private static float sTextSize50;
    private static float sTextSize55;
    private static float sTextSize60;
    private static float sTextSize70;
    private static float sTextSize80;
    private static float sTextSize85;
    private static float sTextSize90;
    private static float sTextSize95;
    private static float sTextSize100;

    private int mLinkTextColor;
    private int mLinkBackgroundColor;
    private int mLinkPressedBackgroundColor;

    private OnLinkItemClickListener mOnLinkItemClickListener;

    public MudTextView(Context context) {
        super(context);
        init(context);
    }

    public MudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Binary search for the largest pixel size, between low and high, whose "X" glyph width does
     * not exceed targetWidth; it sets the given paint's size as it goes, so callers pass a paint
     * kept for this search. Example: 1080 px screen, 50 columns gives a 21.6 px target.
     */
    private float getAutofitTextSize(TextPaint paint, float targetWidth, float low, float high,
                                     float precision, DisplayMetrics displayMetrics) {
        final float mid = (low + high) / 2.0f;

        // With COMPLEX_UNIT_PX, applyDimension returns mid unchanged.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics)); //修改原始画笔

        final float maxCharWidth = paint.measureText("X", 0, 1); //measured = 字符个数 * maxCharWidth

        // Stops once the interval is narrower than precision; a 42 px range at 0.005 px ends after
        // 14 halvings. Returning low keeps the result at a size found not too wide, or at the
        // minimum if every size was too wide.
        if (high - low < precision) {
            return low;
        }

        // Too wide discards the upper half, too narrow the lower half; an exact match returns mid
        // at once.
        if (maxCharWidth > targetWidth) {
            return getAutofitTextSize(paint, targetWidth, low, mid, precision, displayMetrics);
        } else if (maxCharWidth < targetWidth) {
            return getAutofitTextSize(paint, targetWidth, mid, high, precision, displayMetrics);
        }

        return mid;
    }

    private void initTextSizeLevel() {

        if (sIsTextSizeinitialized) {
            return;
        }

        //创建一个画笔
        final TextPaint textPaint = new TextPaint();

        //设置字体
        textPaint.setTypeface(Typeface.MONOSPACE);

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        //获取设备宽度
        float screenWidth = displayMetrics.widthPixels;
        Log.d(TAG, "initTextSizeLevel: ========设备宽度： " + screenWidth);

        //默认
        sTextSizeDefault = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: 文本 默认尺寸：" + sTextSizeDefault);

        //文字尺寸下限
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: 文本最小尺寸：" + minTextSize);

        //文字尺寸上限
        float maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MAX_TEXT_SIZE_SP, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: 文本最大尺寸：" + maxTextSize);

        int charNumLinesMax = 50;
        // Per-glyph budget for this column count, e.g. 1080 px / 50 = 21.6 px; each tier below
        // repeats this with its own count.
        float targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize50 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize50);

        charNumLinesMax = 55;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize55 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize55);

        charNumLinesMax = 60;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize60 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize60);

        charNumLinesMax = 70;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize70 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize70);

        charNumLinesMax = 80;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize80 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize80);

        charNumLinesMax = 85;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize85 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize85);

        charNumLinesMax = 90;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize90 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize90);

        charNumLinesMax = 95;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize95 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize95);

        charNumLinesMax = 100;
        targetCharWidth = screenWidth / charNumLinesMax;
        sTextSize100 = getAutofitTextSize(textPaint, targetCharWidth, minTextSize, maxTextSize, DELTA_TEXT_SIZE_PX, displayMetrics);
        Log.d(TAG, "initTextSizeLevel: " + charNumLinesMax + "个字符宽带最大TextSize = " + sTextSize100);

        // Set only after every size is filled, so the early return never sees a partial table.
        sIsTextSizeinitialized = true;
    }

    private void init(Context context) {
        mLinkTextColor = ContextCompat.getColor(context, R.color.textColorSecondary);
        mLinkBackgroundColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mLinkPressedBackgroundColor = ContextCompat.getColor(context, R.color.focusBackgroundColor);

        // Runs on every construction but rebuilds nothing after the first.
        initTextSizeLevel();
    }

    private void addTouchableSpan(SpannableString spannable, final GeneralLinkItem linkItem) {
        // The listener field is read at click time, so a listener set after the text still
        // receives clicks.
        final TouchableSpan touchableSpan = new TouchableSpan(mLinkTextColor, mLinkBackgroundColor, mLinkPressedBackgroundColor, false) {
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "onClick: ==== 点击链接 " + linkItem.getMatchedText());
                if (mOnLinkItemClickListener != null) {
                    Log.d(TAG, "onClick: 调用 onLinkItemClicked ");
                    mOnLinkItemClickListener.onLinkItemClicked(linkItem);
                }
            }
        };

        // Apply the TouchableSpan to the matched text
        spannable.setSpan(touchableSpan, linkItem.getStart(), linkItem.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setMudDisplayInfo(MudDisplayInfo mudDisplayInfo) {

        // Size is applied before the text so the new text is laid out once at the column-fitting
        // size.
        adjustTextSize(mudDisplayInfo.getMaxColSize());

        SpannableString spannable = new SpannableString(mudDisplayInfo.getSpanned());
        final List<GeneralLinkItem> linkItems = mudDisplayInfo.getAllLinkItems();

        // Only these link types are made clickable
        for (GeneralLinkItem linkItem : linkItems) {
            // All other link types stay plain text.
            switch (linkItem.getLinkType()) {
                case WulinRegEx.LINK_TYPE_SMALL_MAP:
                case WulinRegEx.LINK_TYPE_REGISTER:
                case WulinRegEx.LINK_TYPE_CONTINUE_CONFIRM:
                    addTouchableSpan(spannable, linkItem);
                    break;
                default:
                    break;
            }
        }

        setText(spannable);
        // A movement method is what lets the TextView pass touches on the text to its spans.
        setMovementMethod(new LinkTouchMovementMethod());
    }

    /**
     * @param maxColSize 最大列数
     */
    private void adjustTextSize(int maxColSize) {
        // Picks the smallest column tier that holds maxColSize, e.g. 72 falls to the 80-column
        // size; zero or negative uses the 16 sp default, and anything over 95 shares the
        // 100-column size.
        Log.d(TAG, "adjustTextSize: ======= maxColSize = " + maxColSize);

        float targetTextSize;
        if (maxColSize <= 0) {
            targetTextSize = sTextSizeDefault;
        } else if (maxColSize <= 50) {
            targetTextSize = sTextSize50;
        } else if (maxColSize <= 55) {
            targetTextSize = sTextSize55;
        } else if (maxColSize <= 60) {
            targetTextSize = sTextSize60;
        } else if (maxColSize <= 70) {
            targetTextSize = sTextSize70;
        } else if (maxColSize <= 80) {
            targetTextSize = sTextSize80;
        } else if (maxColSize <= 85) {
            targetTextSize = sTextSize85;
        } else if (maxColSize <= 90) {
            targetTextSize = sTextSize90;
        } else if (maxColSize <= 95) {
            targetTextSize = sTextSize95;
        } else {
            targetTextSize = sTextSize100;
        }
        // Table values are already pixels, hence COMPLEX_UNIT_PX.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
    }

    public OnLinkItemClickListener getOnLinkItemClickListener() {
        return mOnLinkItemClickListener;
    }

    public void setOnLinkItemClickListener(OnLinkItemClickListener onLinkItemClickListener) {
        this.mOnLinkItemClickListener = onLinkItemClickListener;
    }

    public interface OnLinkItemClickListener {
        void onLinkItemClicked(GeneralLinkItem linkItem);
    }

}
