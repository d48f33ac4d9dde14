/*
 * Formats a span that names a colour the formatter does not know together with bold weight, and
 * checks that the text stays "x" with exactly one bold StyleSpan, so the unknown colour drops
 * nothing else.
 */
package com.cymevo.muds.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MudContentFormatterTest {

    @Test
    public void aColourItDoesNotKnowLeavesTheTextWithItsOtherStyles() {
        Spanned text = MudContentFormatter.format("<span style=\"color:nosuchcolour;font-weight:bold\">x</span>");

        assertEquals("x", text.toString());
        // The range 0 to 1 covers the single character.
        StyleSpan[] bold = text.getSpans(0, 1, StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
    }
}
