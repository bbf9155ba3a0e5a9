/*
 * Captures standard output while a warning and an error with a cause are logged, then strips ANSI
 * colour codes. It checks the layout: timestamp, level, plugin name, memory figure and message,
 * followed by the stack trace of the cause.
 */
package com.calmetia.plugin.api;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PluginLoggerTest {

    @Test
    void lineHoldsLevelPluginNameAndMessage() {
        String out = PluginTemplateTest.captureOut(() -> {
            new PluginLogger("Demo").warn("磁盘不足");
            new PluginLogger("Demo").error("失败", new IllegalStateException("原因"));
        });
        String plain = out.replaceAll("\u001B\\[[0-9;]*m", "");
        assertTrue(plain.matches("(?s)\\[\\d{4}-\\d\\d-\\d\\d [\\d:.]+\\] \\[WARN\\] \\[Demo\\] \\[MEM \\d+/\\d+MB\\] 磁盘不足\\R.*"), plain);
        assertTrue(plain.contains("[ERROR] [Demo]"), plain);
        assertTrue(plain.contains("java.lang.IllegalStateException: 原因"), plain);
    }
}
