/*
 * Formats one line per call with a timestamp, level, plugin name and JVM heap use, wraps each
 * field in ANSI escape sequences, and prints it to standard output. Every public level method
 * routes through log, which picks the level colour by name and the memory colour by used
 * megabytes.
 */
package com.calmetia.plugin.api;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 插件日志工具 - 提供简单的日志输出（ANSI 彩色 + 内存信息）
 *
 * <p>输出格式：
 * <pre>
 *   [yyyy-MM-dd HH:mm:ss.SSS] [级别] [插件名] [MEM 已用/总量MB] 消息
 * </pre>
 *
 * <h3>颜色说明</h3>
 * <ul>
 *   <li>时间戳：暗灰色</li>
 *   <li>INFO：绿色</li>
 *   <li>WARN：黄色加粗</li>
 *   <li>ERROR：红色加粗</li>
 *   <li>DEBUG：蓝色</li>
 *   <li>插件名：青色</li>
 *   <li>内存信息：内存使用量小于 256MB 为紫色，达到 256MB 为黄色，达到 512MB 则为红色</li>
 * </ul>
 */
public final class PluginLogger {

    private final String pluginName;
    /**
     * Local time with millisecond precision. DateTimeFormatter is immutable, so one instance can
     * serve concurrent calls.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /* ANSI 颜色转义序列 */
    private static final String RESET   = "\u001B[0m";
    private static final String DIM     = "\u001B[90m";
    private static final String RED    = "\u001B[31m";
    private static final String GREEN   = "\u001B[32m";
    private static final String YELLOW  = "\u001B[33m";
    private static final String BLUE    = "\u001B[34m";
    private static final String MAGENTA  = "\u001B[35m";
    private static final String CYAN    = "\u001B[36m";
    private static final String WHITE   = "\u001B[37m";
    private static final String BOLD    = "\u001B[1m";


    /* 内存警戒阈值 */
    private static final long MEM_WARN_MB  = 256;   
    /**
     * Inclusive thresholds in megabytes, compared against used heap in memoryColor.
     */
    private static final long MEM_DANGER_MB = 512;   

    private static final Runtime RT = Runtime.getRuntime();

    public PluginLogger(String pluginName) {
        this.pluginName = pluginName;
    }

    public PluginLogger(PluginContext context) {
        // The plugin name is read once here and not refreshed later.
        this(context.getPluginName());
    }

    public void info(String message) {
        log("INFO", message);
    }

    public void warn(String message) {
        log("WARN", message);
    }

    public void error(String message) {
        log("ERROR", message);
    }

    public void error(String message, Throwable t) {
        // Joins the message and stack trace into one string so the whole trace prints as a single
        // entry under one prefix. t is dereferenced, so it must not be null.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println(message);
        t.printStackTrace(pw);
        log("ERROR", sw.toString());
    }

    public void debug(String message) {
        log("DEBUG", message);
    }

    /** 格式化内存信息为友好字符串 */
    private static String formatMemory() {
        long total = RT.totalMemory();
        // Used heap is total minus free, integer-divided to megabytes with truncation. For
        // example, 300,000,000 bytes becomes 286.
        long used = (total - RT.freeMemory())/(1024*1024);
        long totalMb = total/(1024*1024);
        return String.format("%d/%dMB",
                used,
                totalMb
                );
    }

    /** 根据内存使用量返回对应的颜色 */
    private static String memoryColor(long usedMb) {
        // Examples: 255 maps to MAGENTA, 256 and 511 map to YELLOW, and 512 maps to RED.
        if (usedMb >= MEM_DANGER_MB) {
            return RED;
        } else if (usedMb >= MEM_WARN_MB) {
            return YELLOW;
        } else {
            return MAGENTA;
        }
    }

    /** 根据日志级别返回对应的颜色 */
    private static String levelColor(String level) {
        return switch (level) {
            case "INFO"    -> GREEN;
            case "WARN"    -> YELLOW + BOLD;
            case "ERROR"   -> RED + BOLD;
            case "DEBUG"   -> BLUE;
            // Unknown level names fall back to WHITE; the public methods only pass the four listed
            // names.
            default     -> WHITE;
        };
    }

    private void log(String level, String message) {
        String timestamp = LocalDateTime.now().format(timeFormatter);
        // Heap is read separately from formatMemory, so the colour can come from a slightly
        // different reading than the printed figure.
        long usedMb = (RT.totalMemory() - RT.freeMemory())/(1024*1024);
        String mem = formatMemory();

        // message.length() is dereferenced here, so message must not be null.
        StringBuilder sb = new StringBuilder(96 + message.length());

        // Each coloured segment ends with RESET so its colour does not bleed into the next field.
        sb.append(DIM).append('[').append(timestamp).append(']').append(RESET).append(' ');

        sb.append('[').append(levelColor(level)).append(level).append(RESET).append(']').append(' ');

        sb.append('[').append(CYAN).append(pluginName).append(RESET).append(']').append(' ');

        sb.append('[')
                .append(memoryColor(usedMb))
                .append("MEM ").append(mem)
                .append(RESET).append(']').append(' ');

        sb.append(message);

        // The whole line is built first, so each entry goes out in one println call.
        System.out.println(sb);
    }

}
