/*
 * Checks that Color emits ANSI escape codes when colour is forced on and passes text through
 * unchanged otherwise. The @AfterEach reset turns the global switch off again so later tests start
 * with colour disabled.
 */
package com.calmetia.core.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ColorTest {

    @AfterEach
    void reset() {
        Color.setForceEnabled(false);
    }

    @Test
    void codesWhenEnabled() {
        Color.setForceEnabled(true);
        // Colour names ignore case. Red is foreground code 31 and "grey" maps to 90, while the
        // boolean argument selects background codes such as 41 and 104.
        assertEquals("\033[31mx\033[0m", Color.terColor("x", "Red"));
        assertEquals("\033[90mx\033[0m", Color.terColor("x", "grey"));
        assertEquals("\033[41mx\033[0m", Color.terColor("x", "red", true));
        assertEquals("\033[104mx\033[0m", Color.terColor("x", "bright_blue", true));
        // RGB uses the 24-bit "38;2;r;g;b" form, or "48;2" for background, and each component must
        // lie between 0 and 255.
        assertEquals("\033[38;2;1;2;255mx\033[0m", Color.terColor("x", 1, 2, 255));
        assertEquals("\033[48;2;0;0;0mx\033[0m", Color.terColor("x", 0, 0, 0, true));
        assertEquals("\033[1m\033[4mx\033[0m", Color.colorize("x", Color.BOLD, Color.UNDERLINE));
        assertThrows(IllegalArgumentException.class, () -> Color.terColor("x", "purple"));
        assertThrows(IllegalArgumentException.class, () -> Color.terColor("x", 0, 256, 0));
        assertThrows(IllegalArgumentException.class, () -> Color.terColor("x", -1, 0, 0));
    }

    @Test
    void plainTextWhenDisabled() {
        // Without forcing, colour is expected to be off in the test environment.
        assertFalse(Color.isEnabled());
        assertEquals("x", Color.terColor("x", "red"));
        assertEquals("x", Color.terColor("x", 1, 2, 3));
        assertEquals("x", Color.bold("x"));
        // A null text gives an empty string rather than an error.
        assertEquals("", Color.terColor(null, "red"));
    }
}
