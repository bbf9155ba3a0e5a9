/*
 * Checks how Progress draws bars: filled cells, a head character, clamped percentages, and the
 * builder's prefix, suffix and colour.
 */
package com.calmetia.core.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProgressTest {

    @Test
    void renderFillsHeadAndClamps() {
        // At 5 of 10 with width 10, five cells fill, the head takes the sixth and four stay blank.
        assertEquals("[#####>    ] [50%]", Progress.render(5, 10, Progress.Style.HASH, 10));
        // Progress above the total clamps to 100%, and the head then occupies the last cell.
        assertEquals("[#########>] [100%]", Progress.render(12, 10, Progress.Style.HASH, 10));
        // Negative progress with a zero total gives 0% and shows only the head.
        assertEquals("[>    ] [0%]", Progress.render(-3, 0, Progress.Style.HASH, 2));
        assertEquals("[---C------] [33%]", Progress.render(1, 3, Progress.Style.CIRCLE, 10));
    }

    @Test
    void unicodeBlockDrawsPartialCells() {
        // 9/16 of 2 cells is 1.125 cells, drawn as one full block plus an eighth block; the
        // percentage 56.25 is shown as 56.
        assertEquals("[█▏] [56%]", Progress.unicodeBlock(9, 16, 2));
        assertEquals("[▊] [75%]", Progress.unicodeBlock(3, 4, 1));
        assertEquals("[██] [100%]", Progress.unicodeBlock(4, 4, 2));
    }

    @Test
    void builderInstanceAddsPrefixSuffixAndColour() {
        Progress.Instance bar = Progress.builder().style(Progress.Style.EQ).width(10)
                .prefix("下载").suffix("3/10").build();
        assertEquals("下载 [===>      ] [30%] 3/10", bar.render(3, 10));
        Color.setForceEnabled(true);
        try {
            // With colour forced on, the colour code wraps only the bracketed bar, and
            // showPercent(false) drops the percentage.
            assertEquals("\033[32m[=>   ]\033[0m",
                    Progress.builder().style(Progress.Style.EQ).width(5).showPercent(false).color("green").build().render(1, 5));
        } finally {
            Color.setForceEnabled(false);
        }
    }
}
