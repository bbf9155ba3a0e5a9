/*
 * Renders text progress bars as strings and prints them, either through static helpers or through
 * an Instance configured by Builder. render clamps its inputs and draws fill, head and done
 * characters inside brackets; spinner and Instance build on it, while unicodeBlock and
 * unicodeBraille draw sub-cell fills on their own. When isTty() holds, each printed update starts
 * with a carriage return and overwrites the same line, so a done call is needed to end it;
 * otherwise every update gets its own line. Instance adds a prefix, a suffix and optional color
 * from Color.
 */
package com.calmetia.core.util;

import java.io.PrintStream;

public final class Progress {

    /**
     * Each style gives the fill for completed cells, the head at the current position and the done
     * character for the last cell at 100%; the two-argument constructor reuses head as done.
     */
    public enum Style {
        LINE('-', '>'),
        HASH('#', '>'),
        DOT('.', '>'),
        AT('@', '>'),
        EQ('=', '>'),
        STAR('*', '>'),
        PIPE('|', '>'),
        PLUS('+', '>'),
        CIRCLE('-', 'C', '@'),
        SPARSE('░', '▓', '▓');

        final char fill, head, done;
        Style(char fill, char head) { this.fill = fill; this.head = head; this.done = head; }
        Style(char fill, char head, char done) { this.fill = fill; this.head = head; this.done = done; }
    }

    public static final int DEFAULT_WIDTH = 20;

    /**
     * Color.isEnabled already includes the terminal check, so this is true on a real terminal or
     * whenever color is forced, which also switches printing to carriage-return overwrites.
     */
    private static boolean isTty() {
        return Color.isTty() || Color.isEnabled();
    }

    private Progress() {}

    public static String render(int current, int total, Style style, int width) {
        return render(current, total, style.fill, style.head, style.done, width, true);
    }

    public static String render(int current, int total,
                                 char fillChar, char headChar, char doneChar,
                                 int width, boolean showPercent) {
        // Inputs are clamped rather than rejected: a non-positive total becomes 1, current is
        // pinned into 0..total and width becomes at least 5.
        if (total <= 0) total = 1;
        if (current < 0) current = 0;
        if (current > total) current = total;
        if (width < 5) width = 5;

        // Products are taken in long so current times 100 or times width cannot overflow int; for
        // 5 of 10 at width 20, percent is 50 and filled is 10.
        int percent = (int) ((long) current * 100 / total);
        int filled = (int) ((long) current * width / total);
        if (filled >= width) filled = width - 1; // 完成时最后一格画完成字符

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // With Style.LINE at 5 of 10, width 20: cells 0-9 are '-', cell 10 is '>', and cells 11-19
        // stay '-' because blanks are dashes only when the fill is '-'. At 10 of 10, filled is
        // capped to 19, so cell 19 shows the done character.
        for (int i = 0; i < width; i++) {
            if (i < filled) {
                sb.append(fillChar);
            } else if (i == filled && current < total) {
                sb.append(headChar);
            } else if (i == filled && current >= total) {
                sb.append(doneChar);
            } else {
                sb.append(fillChar == '-' ? '-' : ' ');
            }
        }
        sb.append(']');

        if (showPercent) {
            sb.append(" [").append(percent).append("%]");
        }
        return sb.toString();
    }

    public static void print(int current, int total, Style style, int width) {
        printTo(System.out, current, total, style, width);
    }

    public static void printTo(PrintStream ps, int current, int total, Style style, int width) {
        String bar = render(current, total, style, width);
        if (isTty()) {
            ps.print("\r" + bar);
        } else {
            ps.println(bar);
        }
        ps.flush();
    }

    public static void print(int current, int total, Style style, int width, String suffix) {
        printTo(System.out, current, total, style, width, suffix);
    }

    public static void printTo(PrintStream ps, int current, int total, Style style, int width, String suffix) {
        String base = render(current, total, style, width);
        String line = suffix != null && !suffix.isEmpty() ? base + " " + suffix : base;
        if (isTty()) {
            ps.print("\r" + line);
        } else {
            ps.println(line);
        }
        ps.flush();
    }

    public static void done() {
        // Not on a terminal, each update already ended with a newline, so nothing more is printed.
        if (isTty()) System.out.println();
    }

    public static void done(String message) {
        // The carriage return moves to the line start so the message is written over the bar; the
        // message itself is printed in both modes.
        if (isTty()) System.out.print('\r');
        System.out.println(message);
    }

    public static String line(int current, int total) {
        return render(current, total, Style.LINE, DEFAULT_WIDTH);
    }

    public static String hash(int current, int total) {
        return render(current, total, Style.HASH, DEFAULT_WIDTH);
    }

    public static String dot(int current, int total) {
        return render(current, total, Style.DOT, DEFAULT_WIDTH);
    }

    public static String at(int current, int total) {
        return render(current, total, Style.AT, DEFAULT_WIDTH);
    }

    public static String block(int current, int total) {
        return unicodeBlock(current, total, DEFAULT_WIDTH);
    }

    public static String braille(int current, int total) {
        return unicodeBraille(current, total, DEFAULT_WIDTH);
    }

    public static String circle(int current, int total) {
        return render(current, total, Style.CIRCLE, DEFAULT_WIDTH);
    }

    /**
     * Indexed by how many of a cell's eight dots are filled, from 0 for empty to 8 for full.
     */
    private static final char[] BRAILLE_CHARS = {
            '⠀', '⢀', '⣀', '⣠', '⣰', '⣸', '⣼', '⣾', '⣿'
    };

    /**
     * Unlike render, current and width are not clamped here. filled counts whole cells and subFill
     * the eighths of the next one: for 1 of 3 at width 20, filled is 6, subFill is 53 % 8 = 5, so
     * cell 6 gets a five-eighths block and percent is 33.
     */
    public static String unicodeBlock(int current, int total, int width) {
        if (total <= 0) total = 1;
        int percent = (int) ((long) current * 100 / total);
        int filled = (int) ((long) current * width / total);
        int subFill = (int) (((long) current * width * 8 / total) % 8);

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < width; i++) {
            if (i < filled) {
                sb.append('█');
            } else if (i == filled && subFill > 0) {
                // partial block: one eighth steps counting down from '▏'
                sb.append((char) ('▏' - subFill + 1));
            } else {
                sb.append(' ');
            }
        }
        sb.append("] [").append(percent).append("%]");
        return sb.toString();
    }

    /**
     * Splits the bar into width times 8 dots; cell i gets filledDots minus 8i, clamped to 0..8.
     * For 7 of 40 at width 20, filledDots is 28, so cells 0-2 are full, cell 3 has 4 dots and the
     * rest are empty.
     */
    public static String unicodeBraille(int current, int total, int width) {
        if (total <= 0) total = 1;
        int percent = (int) ((long) current * 100 / total);
        int filledDots = (int) ((long) current * (width * 8) / total);

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < width; i++) {
            int cellDots = Math.max(0, Math.min(8, filledDots - i * 8));
            sb.append(BRAILLE_CHARS[cellDots]);
        }
        sb.append("] [").append(percent).append("%]");
        return sb.toString();
    }

    public static String spinner(int current, int total, int tick) {
        return spinner(current, total, tick, DEFAULT_WIDTH);
    }

    public static String spinner(int current, int total, int tick, int width) {
        // Draws a HASH bar with a space as head, then appends the frame at tick modulo 4, so ticks
        // 0 to 4 give |, /, -, \ and | again.
        String[] spins = {"|", "/", "-", "\\"};
        String bar = render(current, total, Style.HASH.fill, ' ', Style.HASH.fill, width, true);
        return bar + " " + spins[tick % spins.length];
    }

    public static Builder builder() { return new Builder(); }

    /**
     * Defaults are HASH style, width 20, percent shown and System.out; nothing is checked here,
     * and render later raises widths below 5.
     */
    public static final class Builder {
        private Style style = Style.HASH;
        private int width = DEFAULT_WIDTH;
        private String colorName;
        private Integer cR, cG, cB;
        private boolean showPercent = true;
        private String prefix;
        private String suffix;
        private PrintStream out = System.out;

        private Builder() {}

        public Builder style(Style s) { style = s; return this; }
        public Builder width(int w) { width = w; return this; }
        public Builder color(String name) { colorName = name; return this; }
        public Builder color(int r, int g, int b) { cR = r; cG = g; cB = b; return this; }
        public Builder showPercent(boolean show) { showPercent = show; return this; }
        public Builder prefix(String p) { prefix = p; return this; }
        public Builder suffix(String s) { suffix = s; return this; }
        public Builder output(PrintStream ps) { out = ps; return this; }

        public Instance build() {
            return new Instance(style, width, colorName, cR, cG, cB, showPercent, prefix, suffix, out);
        }
    }

    public static final class Instance {
        private final Style style;
        private final int width;
        private final String colorName;
        private final Integer cR, cG, cB;
        private final boolean showPercent;
        private final String prefix;
        private final String suffix;
        private final PrintStream out;

        Instance(Style style, int width, String colorName,
                 Integer cR, Integer cG, Integer cB,
                 boolean showPercent, String prefix, String suffix, PrintStream out) {
            this.style = style;
            this.width = width;
            this.colorName = colorName;
            this.cR = cR; this.cG = cG; this.cB = cB;
            this.showPercent = showPercent;
            this.prefix = prefix;
            this.suffix = suffix;
            this.out = out;
        }

        /**
         * Prefix and suffix are joined with single spaces, and the whole line, not just the bar,
         * gets colored. A named color wins over RGB; a bad name or RGB value throws from Color
         * only while color is enabled, at render time rather than in build.
         */
        public String render(int current, int total) {
            String bar = Progress.render(current, total, style.fill, style.head, style.done, width, showPercent);
            StringBuilder sb = new StringBuilder();
            if (prefix != null) sb.append(prefix).append(' ');
            sb.append(bar);
            if (suffix != null) sb.append(' ').append(suffix);
            String line = sb.toString();

            if (colorName != null) {
                return Color.terColor(line, colorName);
            } else if (cR != null) {
                return Color.terColor(line, cR, cG, cB);
            }
            return line;
        }

        public void print(int current, int total) {
            String bar = render(current, total);
            if (isTty()) {
                out.print("\r" + bar);
            } else {
                out.println(bar);
            }
            out.flush();
        }

        public void print(int current, int total, String extraSuffix) {
            String bar = render(current, total);
            // The extra suffix follows any RESET from render, so it prints uncolored.
            String line = extraSuffix != null && !extraSuffix.isEmpty()
                    ? bar + " " + extraSuffix : bar;
            if (isTty()) {
                out.print("\r" + line);
            } else {
                out.println(line);
            }
            out.flush();
        }

        public void done() { if (isTty()) out.println(); }

        public void done(String msg) {
            if (isTty()) out.print('\r');
            out.println(msg);
        }
    }
}
