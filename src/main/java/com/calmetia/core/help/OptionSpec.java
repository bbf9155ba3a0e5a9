/*
 * Describes one option through final fields: short and long names without dashes, an optional
 * argument name, allowed choices and a description. Whether it takes a value is derived: it is a
 * flag only when it has no argName and no choices. valueHint, displayShort and displayLong build
 * the strings that help and completion code print and match. The three factories build a flag, a
 * valued option and a choice option, all non-required.
 */
package com.calmetia.core.help;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项 ({@code -t} / {@code --timeout}) 规格。
 */
public final class OptionSpec {
    public final String shortName;     // "t"（不含 -），可空
    public final String longName;      // "timeout"（不含 --），可空
    public final String argName;       // "<ms>"，可空
    public final boolean required;
    public final List<String> choices; // ["GET","POST"]，空表示无候选
    public final String description;

    public OptionSpec(String shortName, String longName, String argName,
                      boolean required, List<String> choices, String description) {
        this.shortName = shortName;
        this.longName = longName;
        this.argName = argName;
        this.required = required;
        // Null choices becomes an empty list so isEmpty checks elsewhere need no null test; a
        // non-null list is kept as passed, not copied.
        this.choices = choices == null ? new ArrayList<>() : choices;
        this.description = description;
    }

    /** 是否 flag（无参数） */
    public boolean isFlag() {
        // The required field plays no part; only argName and choices decide.
        return argName == null && choices.isEmpty();
    }

    public boolean takesValue() {
        return !isFlag();
    }

    /** 用于匹配的精确名（"-t" 或 "--timeout"）。 */
    public String displayShort() {
        return shortName == null ? null : "-" + shortName;
    }

    public String displayLong() {
        return longName == null ? null : "--" + longName;
    }

    /** 推荐值占位提示（如 {@code <ms>} 或 {@code GET|POST}） */
    public String valueHint() {
        if (isFlag()) return "";
        // Choices win over argName: argName "<m>" with choices ["GET","POST"] gives "GET|POST".
        if (!choices.isEmpty()) return String.join("|", choices);
        return argName == null ? "VAL" : argName;
    }

    public static OptionSpec flag(String shortN, String longN, String desc) {
        return new OptionSpec(shortN, longN, null, false, new ArrayList<>(), desc);
    }

    public static OptionSpec opt(String shortN, String longN, String argName, String desc) {
        return new OptionSpec(shortN, longN, argName, false, new ArrayList<>(), desc);
    }

    public static OptionSpec choices(String shortN, String longN, List<String> ch, String desc) {
        // Copies the caller's list so later edits to it do not change this option; a null list
        // makes the ArrayList constructor throw NullPointerException.
        return new OptionSpec(shortN, longN, null, false, new ArrayList<>(ch), desc);
    }
}
