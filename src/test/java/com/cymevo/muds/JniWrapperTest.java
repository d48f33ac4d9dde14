/*
 * Exercises JniWrapper's line converter, which the assertions show turning text with ANSI escape
 * sequences into HTML spans styled with colour, background and weight or decoration, and the
 * setter that picks its palette. Each test builds the expected markup with span and compares whole
 * strings. After every test, defaultScheme passes 0 back to the palette setter so that a palette
 * picked in one test does not carry into the next.
 */
package com.cymevo.muds;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class JniWrapperTest {

    /**
     * The style the assertions expect for unstyled text under palette 0.
     */
    private static final String DEFAULT = "color:#C0C0C0;background-color:#000000";

    private static String convert(String line) {
        return JniWrapper.JWC6D36E9E69171FAA31D54CA641BD32B8(line);
    }

    private static String span(String style, String text) {
        return "<span style=\"" + style + "\">" + text + "</span>";
    }

    @After
    public void defaultScheme() {
        JniWrapper.JWA38ABDB86FDB50A7F490B6995E241120(0);
    }

    @Test
    public void everyRunOfTextStandsInASpanWithItsStyle() {
        assertEquals(span(DEFAULT, "hello world"), convert("hello world"));
        // SGR 1;31 yields bold #FF5555, while plain 31 further down yields #AA0000; 0 returns to
        // DEFAULT.
        assertEquals(span("color:#FF5555;background-color:#000000;font-weight:bold", "red")
                        + span(DEFAULT, " plain"),
                convert("\u001b[1;31mred\u001b[0m plain"));
        assertEquals(span("color:#C0C0C0;background-color:#00AA00;text-decoration:underline", "u")
                        + span("color:#00AAAA;background-color:#000000;text-decoration:blink", "b"),
                convert("\u001b[4;42mu\u001b[0m\u001b[5;36mb"));
    }

    @Test
    public void otherEscapeSequencesAreDroppedAndALineWithoutTextIsEmpty() {
        // The clear-screen, save-cursor and lone trailing escapes are removed and leave only their
        // text.
        assertEquals(span(DEFAULT, "xy"), convert("\u001b[2Jx\u001b7y\u001b"));
        assertEquals("", convert("\u001b[0m"));
        assertEquals("", convert(""));
    }

    @Test
    public void markupIsEscapedAndSpacesThatHtmlFoldsBecomeNonBreaking() {
        assertEquals(span(DEFAULT, "&lt;a &amp; b&gt;"), convert("<a & b>"));
        // A space that is leading or next to another space becomes &nbsp;, while a single space
        // between words, and the trailing one, stays literal.
        assertEquals(span(DEFAULT, "&nbsp;&nbsp;a&nbsp;&nbsp;b c "), convert("  a  b c "));
        // a run of spaces split by a colour change still counts as one run
        assertEquals(span(DEFAULT, "a&nbsp;") + span("color:#AA0000;background-color:#000000", "&nbsp;b"),
                convert("a \u001b[31m b"));
    }

    @Test
    public void theColourSchemePicksThePalette() {
        JniWrapper.JWA38ABDB86FDB50A7F490B6995E241120(1);
        assertEquals(span("color:#000000;background-color:#FFFFFF", "x")
                        + span("color:#696969;background-color:#FFFFFF", "y"),
                convert("x\u001b[37my"));

        JniWrapper.JWA38ABDB86FDB50A7F490B6995E241120(7);
        // An argument of 7 gives the same output as palette 0.
        assertEquals(span(DEFAULT, "x"), convert("x"));
    }
}
