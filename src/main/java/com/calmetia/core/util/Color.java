/*
 * Builds ANSI SGR escape strings and wraps text in them for terminal styling. Each wrapping call
 * asks enabled(), which combines a terminal check made once at class load with a flag callers can
 * set at runtime; when it is false, non-null text comes back unchanged. Named colors pass through
 * resolveColorName, which normalizes the name, looks it up in NAMED_COLORS and, for backgrounds,
 * derives the code with bgFromFg. Wrapped results end with RESET so the styling stops after the
 * text.
 */
package com.calmetia.core.util;

import java.util.Locale;
import java.util.Map;

public final class Color {

    /**
     * Computed once in the static block: true only when the JVM has a console and TERM is set to
     * something other than "dumb"; later changes to either are not seen.
     */
    private static final boolean TTY;
    /**
     * Volatile so a value set by setForceEnabled on one thread is seen by rendering calls on other
     * threads; when true, codes are emitted even without a terminal.
     */
    private static volatile boolean forceEnabled;

    static {
        TTY = System.console() != null
                && System.getenv("TERM") != null
                && !"dumb".equals(System.getenv("TERM"));
    }

    private Color() {}

    private static boolean enabled() { return forceEnabled || TTY; }

    public static void setForceEnabled(boolean enabled) { forceEnabled = enabled; }

    public static boolean isEnabled() { return enabled(); }

    public static boolean isTty() { return TTY; }

    /**
     * These constants hold escape codes whether or not color is enabled; colorize checks enabled()
     * itself, so passing them while disabled still yields plain text.
     */
    public static final String RESET = esc("0");
    public static final String BOLD = esc("1");
    public static final String DIM = esc("2");
    public static final String ITALIC = esc("3");
    public static final String UNDERLINE = esc("4");
    public static final String BLINK = esc("5");
    public static final String REVERSE = esc("7");
    public static final String HIDDEN = esc("8");
    public static final String STRIKE = esc("9");

    public static final String BLACK = esc("30");
    public static final String RED = esc("31");
    public static final String GREEN = esc("32");
    public static final String YELLOW = esc("33");
    public static final String BLUE = esc("34");
    public static final String MAGENTA = esc("35");
    public static final String CYAN = esc("36");
    public static final String WHITE = esc("37");

    public static final String BRIGHT_BLACK = esc("90");
    public static final String BRIGHT_RED = esc("91");
    public static final String BRIGHT_GREEN = esc("92");
    public static final String BRIGHT_YELLOW = esc("93");
    public static final String BRIGHT_BLUE = esc("94");
    public static final String BRIGHT_MAGENTA = esc("95");
    public static final String BRIGHT_CYAN = esc("96");
    public static final String BRIGHT_WHITE = esc("97");

    public static final String BG_BLACK = esc("40");
    public static final String BG_RED = esc("41");
    public static final String BG_GREEN = esc("42");
    public static final String BG_YELLOW = esc("43");
    public static final String BG_BLUE = esc("44");
    public static final String BG_MAGENTA = esc("45");
    public static final String BG_CYAN = esc("46");
    public static final String BG_WHITE = esc("47");

    public static final String BG_BRIGHT_BLACK = esc("100");
    public static final String BG_BRIGHT_RED = esc("101");
    public static final String BG_BRIGHT_GREEN = esc("102");
    public static final String BG_BRIGHT_YELLOW = esc("103");
    public static final String BG_BRIGHT_BLUE = esc("104");
    public static final String BG_BRIGHT_MAGENTA = esc("105");
    public static final String BG_BRIGHT_CYAN = esc("106");
    public static final String BG_BRIGHT_WHITE = esc("107");

    /**
     * Wraps an SGR parameter as ESC [ code m, so esc("31") gives "\033[31m", the form that
     * bgFromFg parses back.
     */
    private static String esc(String code) { return "\033[" + code + "m"; }

    /**
     * Must stay below the color constants: static fields initialize in textual order, so entries
     * naming constants declared further down would still be null here.
     */
    private static final Map<String, String> NAMED_COLORS = Map.ofEntries(
            Map.entry("black", BLACK),
            Map.entry("red", RED),
            Map.entry("green", GREEN),
            Map.entry("yellow", YELLOW),
            Map.entry("blue", BLUE),
            Map.entry("magenta", MAGENTA),
            Map.entry("cyan", CYAN),
            Map.entry("white", WHITE),
            Map.entry("bright_black", BRIGHT_BLACK),
            Map.entry("bright_red", BRIGHT_RED),
            Map.entry("bright_green", BRIGHT_GREEN),
            Map.entry("bright_yellow", BRIGHT_YELLOW),
            Map.entry("bright_blue", BRIGHT_BLUE),
            Map.entry("bright_magenta", BRIGHT_MAGENTA),
            Map.entry("bright_cyan", BRIGHT_CYAN),
            Map.entry("bright_white", BRIGHT_WHITE)
    );

    public static String terColor(String text, String colorName) {
        return terColor(text, colorName, false);
    }

    /**
     * Null text yields "" and disabled color returns the text before colorName is resolved, so an
     * unknown name throws only while color is enabled.
     */
    public static String terColor(String text, String colorName, boolean background) {
        if (text == null) return "";
        if (!enabled()) return text;
        String code = resolveColorName(colorName, background);
        return code + text + RESET;
    }

    public static String terColor(String text, int r, int g, int b) {
        return terColor(text, r, g, b, false);
    }

    /**
     * Emits a 24-bit sequence, 38;2 for foreground or 48;2 for background: r=255, g=128, b=0 gives
     * the prefix "\033[38;2;255;128;0m". The range check runs after the enabled check, so
     * out-of-range values pass silently while color is off.
     */
    public static String terColor(String text, int r, int g, int b, boolean background) {
        if (text == null) return "";
        if (!enabled()) return text;
        if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
            throw new IllegalArgumentException("RGB 值必须在 0-255 之间, 当前: r=" + r + " g=" + g + " b=" + b);
        }
        int code = background ? 48 : 38;
        return "\033[" + code + ";2;" + r + ";" + g + ";" + b + "m" + text + RESET;
    }

    /**
     * Codes are applied in the given order, so colorize("x", BOLD, RED) gives
     * "\033[1m\033[31mx\033[0m"; a null or empty codes array returns the text with no RESET.
     */
    public static String colorize(String text, String... codes) {
        if (text == null) return "";
        if (!enabled()) return text;
        if (codes == null || codes.length == 0) return text;
        StringBuilder sb = new StringBuilder();
        for (String c : codes) sb.append(c);
        sb.append(text).append(RESET);
        return sb.toString();
    }

    public static String bold(String s) { return colorize(s, BOLD); }
    public static String dim(String s) { return colorize(s, DIM); }
    public static String italic(String s) { return colorize(s, ITALIC); }
    public static String underline(String s) { return colorize(s, UNDERLINE); }
    public static String strike(String s) { return colorize(s, STRIKE); }

    public static String red(String s) { return terColor(s, "red"); }
    public static String green(String s) { return terColor(s, "green"); }
    public static String yellow(String s) { return terColor(s, "yellow"); }
    public static String blue(String s) { return terColor(s, "blue"); }
    public static String magenta(String s) { return terColor(s, "magenta"); }
    public static String cyan(String s) { return terColor(s, "cyan"); }
    public static String white(String s) { return terColor(s, "white"); }

    public static String brightRed(String s) { return terColor(s, "bright_red"); }
    public static String brightGreen(String s) { return terColor(s, "bright_green"); }
    public static String brightYellow(String s) { return terColor(s, "bright_yellow"); }
    public static String brightBlue(String s) { return terColor(s, "bright_blue"); }
    public static String brightMagenta(String s) { return terColor(s, "bright_magenta"); }
    public static String brightCyan(String s) { return terColor(s, "bright_cyan"); }

    /**
     * Lowercases with Locale.ROOT so the default locale cannot change the keys, trims spaces, and
     * treats "grey" and "gray" as bright_black. A null or unknown name throws
     * IllegalArgumentException listing the supported keys.
     */
    private static String resolveColorName(String name, boolean background) {
        if (name == null) throw new IllegalArgumentException("颜色名不能为 null");
        String key = name.toLowerCase(Locale.ROOT).trim();
        if ("grey".equals(key) || "gray".equals(key)) key = "bright_black";

        String fg = NAMED_COLORS.get(key);
        if (fg == null) {
            throw new IllegalArgumentException(
                    "未知颜色名: \"" + name + "\". 支持的颜色: " + NAMED_COLORS.keySet());
        }
        if (background) {
            return bgFromFg(fg);
        }
        return fg;
    }

    // Background codes are the foreground SGR codes shifted by 10.
    private static String bgFromFg(String fgCode) {
        if (!enabled()) return "";
        if (fgCode.isEmpty()) return "";
        // Strips the leading ESC [ and the trailing m: "\033[31m" yields 31 and becomes 41,
        // "\033[91m" yields 91 and becomes 101; any other code comes back unchanged.
        int code = Integer.parseInt(fgCode.substring(2, fgCode.length() - 1));
        if (code >= 30 && code <= 37) return esc(String.valueOf(code + 10));
        if (code >= 90 && code <= 97) return esc(String.valueOf(code + 10));
        return fgCode;
    }

    /**
     * Returns only the map keys, without the grey and gray aliases, in the unspecified iteration
     * order of a Map.ofEntries map.
     */
    public static String[] listColorNames() { return NAMED_COLORS.keySet().toArray(new String[0]); }
}
