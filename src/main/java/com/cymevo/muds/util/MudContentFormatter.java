/*
 * Turns MUD-styled HTML into styled text by riding on Html.fromHtml through MudContentParser,
 * acting on span tags only. When a span opens, it records the output length and the style
 * attribute on two stacks. When the matching span closes, it pops both and applies the style's
 * declarations as spans over the text in between. Returning false for every tag leaves all tags,
 * spans included, to the platform's own handling as well.
 */
package com.cymevo.muds.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.xml.sax.Attributes;

import java.util.LinkedList;

public final class MudContentFormatter implements MudContentParser.MudTagHandler {
    private static final String TAG = "MudContentFormatter";

    private static final String TAG_SPAN = "span";

    private static final String TAG_STYLE = "style";
    private static final String TAG_COLOR = "color";
    private static final String TAG_BACKGROUND_COLOR = "background-color";
    private static final String TAG_FONT_WEIGHT = "font-weight";
    private static final String TAG_TEXT_DECORATION = "text-decoration";

    private static final String COLOR_PINK = "pink";

    private static final String COLOR_DIMGREY = "dimgray";

    /**
     * These three hold the values of the most recently closed span only; open spans live on the
     * stacks below.
     */
    private String mStyleContent;
    private int mStart;
    private int mEnd;
    /**
     * The starts and styles of the spans still open, innermost first.
     */
    private final LinkedList<Integer> mStarts = new LinkedList<>();
    /**
     * Pushed and popped in step with mStarts, so both lists always have the same size.
     */
    private final LinkedList<String> mStyleContents = new LinkedList<>();

    private MudContentFormatter() {
    }

    /**
     * Each call gets a fresh formatter, since its stacks carry state across the tags of one parse.
     */
    public static Spanned format(String html) {
        MudContentFormatter formatter = new MudContentFormatter();
        return MudContentParser.buildSpannedText(html, formatter);
    }

    @Override
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if (TextUtils.equals(tag, TAG_SPAN)) {
            if (opening) {
                // Each span keeps its own start and style until its closing, so nested spans
                // are styled each over its own text.
                mStarts.push(output.length());
                mStyleContents.push(MudContentParser.getValue(attributes, TAG_STYLE));
            } else {
                // The closing tag arrives after the enclosed text is written, so the length here
                // is the span's end; e.g. with text "ab", a span opened at 2 that encloses "cd"
                // closes at 4 and is styled over [2,4).
                mEnd = output.length();
                mStart = mStarts.pop();
                mStyleContent = mStyleContents.pop();
                // A span with no style attribute gives null, which counts as empty and adds no
                // styling.
                if (!TextUtils.isEmpty(mStyleContent)) {
                    handleStyle(mStyleContent, mStart, mEnd, output);
                }
            }
        }
        return false;
    }

    /**
     * Maps the two names handled here to hex first; other strings go straight to Color.parseColor,
     * which throws on values it does not know (handleStyle then leaves that declaration out).
     */
    private int parseColor(String colorString) {
        String colorVal;
        if (TextUtils.equals(COLOR_PINK, colorString)) {
            colorVal = "#FFC0CB";
        } else if (TextUtils.equals(COLOR_DIMGREY, colorString)) {
            colorVal = "#696969";
        } else {
            colorVal = colorString;
        }
        return Color.parseColor(colorVal);
    }

    private void handleStyle(String styleContent, int start, int end, Editable output) {
        // Declarations are split on ";" and then ":" with no trimming, so keys must match exactly;
        // e.g. "color:#FF0000;font-weight:bold" yields a red foreground and bold, while an entry
        // with no colon or with a second colon is skipped.
        String[] styleValues = styleContent.split(";");
        for (String msg : styleValues) {
            String[] keyAndValue = msg.split(":");
            if (keyAndValue == null || keyAndValue.length != 2) {
                continue;
            }

            String key = keyAndValue[0];
            String value = keyAndValue[1];

            try {
                switch (key) {
                    case TAG_COLOR:
                        int colorVal = parseColor(value);
                        ForegroundColorSpan foreSpan = new ForegroundColorSpan(colorVal);
                        // Exclusive at both ends, so text later inserted at either edge does not
                        // take the style.
                        output.setSpan(foreSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case TAG_BACKGROUND_COLOR:
                        int bgColorVal = parseColor(value);
                        BackgroundColorSpan bgSpan = new BackgroundColorSpan(bgColorVal);
                        output.setSpan(bgSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;

                    case TAG_FONT_WEIGHT:
                        // Only the exact value "bold" adds a span; any other weight leaves the
                        // text as it is.
                        boolean isBold = TextUtils.equals("bold", value);
                        if (isBold) {
                            StyleSpan weightSpan = new StyleSpan(Typeface.BOLD);
                            output.setSpan(weightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;

                    case TAG_TEXT_DECORATION:
                        // Only the exact value "underline" adds a span here.
                        boolean isUnderline = TextUtils.equals("underline", value);
                        if (isUnderline) {
                            UnderlineSpan underlineSpan = new UnderlineSpan();
                            output.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            boolean isBlink = TextUtils.equals("blink", value);
                            //TODO: blink
                        }
                        break;
                }
            } catch (IllegalArgumentException e) {
                // a colour that Color.parseColor does not know: the text keeps its other styles
            }
        }
    }
}
