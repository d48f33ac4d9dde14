package com.cymevo.muds;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns one line received from the MUD, text with ANSI SGR escape sequences, into the HTML that
 * MudContentFormatter renders: every run of text in a span whose style carries its colours, bold
 * and underline. Other escape sequences are dropped; spaces that Html.fromHtml would fold (a run
 * of them, or one at the start) become non-breaking spaces, so map lines keep their columns.
 */
public final class JniWrapper {

    private static final char ESC = 0x1B;

    /**
     * Indexes into each palette row: 0 to 15 are the ANSI colours, 16 and 17 the defaults.
     */
    private static final int DEFAULT_FG = 16;
    private static final int DEFAULT_BG = 17;

    /**
     * One palette per colour scheme (the values of the colour-scheme preference): the eight ANSI
     * colours, their bright forms, then the default text and background colours.
     */
    private static final String[][] PALETTES = {
            // 0: black background
            {"#000000", "#AA0000", "#00AA00", "#AA5500", "#0000AA", "#AA00AA", "#00AAAA", "#AAAAAA",
                    "#555555", "#FF5555", "#55FF55", "#FFFF55", "#5555FF", "#FF55FF", "#55FFFF", "#FFFFFF",
                    "#C0C0C0", "#000000"},
            // 1: white background
            {"#000000", "#CD0000", "#008000", "#808000", "#0000CD", "#8B008B", "#008B8B", "#696969",
                    "#555555", "#FF0000", "#00A000", "#B8860B", "#0000FF", "#C000C0", "#00A0A0", "#404040",
                    "#000000", "#FFFFFF"},
    };

    /**
     * Volatile, so a scheme set on one thread is seen by conversions running on another.
     */
    private static volatile int sScheme = 0;

    private JniWrapper() {
    }

    /**
     * Converts one line; a line without text gives "".
     */
    public static String JWC6D36E9E69171FAA31D54CA641BD32B8(String line) {
        // The palette is read once, so a scheme change during a conversion cannot mix two palettes
        // in one line.
        final String[] palette = PALETTES[sScheme];
        final List<String> styles = new ArrayList<>();
        final List<StringBuilder> runs = new ArrayList<>();
        final StringBuilder plain = new StringBuilder();

        // -1 stands for the scheme's default colour, not a palette index.
        int fg = -1;
        int bg = -1;
        boolean bold = false;
        boolean underline = false;
        boolean blink = false;
        String current = style(palette, fg, bg, bold, underline, blink);
        // Starts as null so the first text character always opens a run.
        String style = null;

        final int length = line.length();
        int i = 0;
        while (i < length) {
            char c = line.charAt(i);
            if (c != ESC) {
                // A new span opens only when the style really changes; a repeated ESC[1m does not
                // split the text.
                if (!current.equals(style)) {
                    style = current;
                    styles.add(style);
                    runs.add(new StringBuilder());
                }
                runs.get(runs.size() - 1).append(c);
                plain.append(c);
                i++;
                continue;
            }
            // ESC not followed by '[' skips itself and the next character; at the end of the line
            // this steps past length and the loop ends.
            if (i + 1 >= length || line.charAt(i + 1) != '[') {
                // a two-character escape sequence, or a lone ESC at the end
                i += 2;
                continue;
            }
            int end = i + 2;
            // Scans to the final byte, the first character in 0x40 to 0x7E.
            while (end < length && (line.charAt(end) < 0x40 || line.charAt(end) > 0x7E)) {
                end++;
            }
            // Only SGR ('m') changes the style. Other CSI sequences are dropped, and an
            // unterminated one drops the rest of the line.
            if (end < length && line.charAt(end) == 'm') {
                String params = line.substring(i + 2, end);
                // ESC[m means ESC[0m. An empty middle parameter ("1;;4") also resets, but split
                // drops trailing empty strings, so "1;" is just 1.
                for (String param : params.isEmpty() ? new String[]{"0"} : params.split(";")) {
                    int code;
                    try {
                        code = param.isEmpty() ? 0 : Integer.parseInt(param);
                    } catch (NumberFormatException e) {
                        // Non-numeric parameters and numbers too large for an int are skipped.
                        // Codes not listed below, such as 22 or 39, are ignored.
                        continue;
                    }
                    if (code == 0) {
                        fg = -1;
                        bg = -1;
                        bold = false;
                        underline = false;
                        blink = false;
                    } else if (code == 1) {
                        bold = true;
                    } else if (code == 4) {
                        underline = true;
                    } else if (code == 5) {
                        blink = true;
                    } else if (code >= 30 && code <= 37) {
                        // The bright form is chosen later in style(); ESC[1;31m gives palette
                        // index 9.
                        fg = code - 30;
                    } else if (code >= 40 && code <= 47) {
                        bg = code - 40;
                    }
                }
                current = style(palette, fg, bg, bold, underline, blink);
            }
            i = end + 1;
        }

        final StringBuilder html = new StringBuilder();
        // pos indexes plain, which holds the same characters in the same order as the runs joined
        // together.
        int pos = 0;
        for (int r = 0; r < runs.size(); r++) {
            html.append("<span style=\"").append(styles.get(r)).append("\">");
            StringBuilder run = runs.get(r);
            for (int k = 0; k < run.length(); k++, pos++) {
                char c = run.charAt(k);
                switch (c) {
                    case '<':
                        html.append("&lt;");
                        break;
                    case '>':
                        html.append("&gt;");
                        break;
                    case '&':
                        html.append("&amp;");
                        break;
                    case ' ':
                        // A space becomes &nbsp; at the line start or next to another space; "a
                        // b" gets two, "a b" keeps its plain space so the line can still wrap.
                        boolean folded = pos == 0 || plain.charAt(pos - 1) == ' '
                                || (pos + 1 < plain.length() && plain.charAt(pos + 1) == ' ');
                        html.append(folded ? "&nbsp;" : " ");
                        break;
                    default:
                        html.append(c);
                }
            }
            html.append("</span>");
        }
        // With no text there are no runs, so this returns "".
        return html.toString();
    }

    /**
     * Selects the colour scheme that later conversions use; an unknown value selects the first.
     */
    public static void JWA38ABDB86FDB50A7F490B6995E241120(int scheme) {
        sScheme = scheme >= 0 && scheme < PALETTES.length ? scheme : 0;
    }

    private static String style(String[] palette, int fg, int bg, boolean bold, boolean underline,
                                boolean blink) {
        // Bold brightens only an explicit foreground (fg + 8); the default foreground and the
        // background are never brightened.
        StringBuilder style = new StringBuilder("color:")
                .append(palette[fg < 0 ? DEFAULT_FG : (bold ? fg + 8 : fg)])
                .append(";background-color:")
                .append(palette[bg < 0 ? DEFAULT_BG : bg]);
        if (bold) {
            style.append(";font-weight:bold");
        }
        // Only one text-decoration is written, so underline wins over blink.
        if (underline) {
            style.append(";text-decoration:underline");
        } else if (blink) {
            style.append(";text-decoration:blink");
        }
        return style.toString();
    }
}
