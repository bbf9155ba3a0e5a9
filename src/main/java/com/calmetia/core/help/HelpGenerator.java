/*
 * Renders a schema as plain-text help, as Markdown or as one-line JSON. text and markdown both
 * open with usageSynopsis, then list positionals and then options, skipping a section when it is
 * empty, and label options through formatOption; text aligns its columns with pad. json writes its
 * fields by hand and escapes strings through jsonString. A null command prints as "?" in text and
 * Markdown but as "" in JSON.
 */
package com.calmetia.core.help;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 从 SchemaParser.Schema 自动生成 --help 输出 / Markdown 帮助文档 / JSON 描述。
 */
public final class HelpGenerator {

    private HelpGenerator() {
    }

    /** 通用文本 help */
    public static String text(SchemaParser.Schema schema) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // For command "fetch", required positional url and option -t/--timeout <ms>, this prints
        // "用法: fetch <url> [-t/--timeout <ms>]".
        pw.println("用法: " + (schema.command == null ? "?" : schema.command) + " " + usageSynopsis(schema));
        pw.println();
        if (!schema.positionals.isEmpty()) {
            pw.println("位置参数:");
            for (PositionalSpec p : schema.positionals) {
                // The label is padded to 16 columns plus two spaces, so after the two-space indent
                // short labels line up their descriptions at column 20.
                pw.println("  " + pad(p.displayRequired(), 16) + (p.description == null ? "" : p.description));
            }
            pw.println();
        }
        if (!schema.options.isEmpty()) {
            pw.println("选项:");
            for (OptionSpec o : schema.options) {
                // Option labels get a wider 32-column slot, since they hold both names and a value
                // hint.
                pw.println("  " + pad(formatOption(o), 32) + (o.description == null ? "" : o.description));
            }
            pw.println();
        }
        return sw.toString();
    }

    /** Markdown 帮助 */
    public static String markdown(SchemaParser.Schema schema) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("# " + (schema.command == null ? "?" : schema.command));
        pw.println();
        pw.println("```");
        pw.println((schema.command == null ? "?" : schema.command) + " " + usageSynopsis(schema));
        pw.println("```");
        pw.println();
        if (!schema.positionals.isEmpty()) {
            pw.println("## 位置参数");
            pw.println();
            for (PositionalSpec p : schema.positionals) {
                // A null description still prints the dash, with nothing after it.
                pw.println("- `" + p.displayRequired() + "` — " + (p.description == null ? "" : p.description));
            }
            pw.println();
        }
        if (!schema.options.isEmpty()) {
            pw.println("## 选项");
            pw.println();
            for (OptionSpec o : schema.options) {
                pw.println("- `" + formatOption(o) + "` — " + (o.description == null ? "" : o.description));
            }
            pw.println();
        }
        return sw.toString();
    }

    /** JSON 描述 */
    public static String json(SchemaParser.Schema schema) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.print("{");
        pw.print("\"command\":");
        pw.print(jsonString(schema.command == null ? "" : schema.command));
        pw.print(",\"positionals\":[");
        for (int i = 0; i < schema.positionals.size(); i++) {
            PositionalSpec p = schema.positionals.get(i);
            if (i > 0) pw.print(",");
            pw.print("{\"name\":");
            pw.print(jsonString(p.name));
            pw.print(",\"required\":");
            // The boolean is printed bare as true or false, which is valid JSON.
            pw.print(p.required);
            pw.print(",\"description\":");
            pw.print(jsonString(p.description == null ? "" : p.description));
            pw.print("}");
        }
        pw.print("],\"options\":[");
        for (int i = 0; i < schema.options.size(); i++) {
            OptionSpec o = schema.options.get(i);
            if (i > 0) pw.print(",");
            pw.print("{");
            // Each name field ends with a comma because "takesValue" is always written next, so
            // the object never gets a trailing comma.
            if (o.shortName != null) {
                pw.print("\"short\":");
                pw.print(jsonString(o.shortName));
                pw.print(",");
            }
            if (o.longName != null) {
                pw.print("\"long\":");
                pw.print(jsonString(o.longName));
                pw.print(",");
            }
            pw.print("\"takesValue\":");
            pw.print(o.takesValue());
            if (o.argName != null) {
                pw.print(",\"argName\":");
                pw.print(jsonString(o.argName));
            }
            // choices, like argName and description, is written only when present, so readers must
            // treat these keys as optional.
            if (!o.choices.isEmpty()) {
                pw.print(",\"choices\":[");
                for (int j = 0; j < o.choices.size(); j++) {
                    if (j > 0) pw.print(",");
                    pw.print(jsonString(o.choices.get(j)));
                }
                pw.print("]");
            }
            if (o.description != null) {
                pw.print(",\"description\":");
                pw.print(jsonString(o.description));
            }
            pw.print("}");
        }
        // Closes the options array and the outer object; print adds no newline, so the output is
        // one line.
        pw.print("]}");
        return sw.toString();
    }

    /**
     * 构建 usage 行：{@code [positional] [options]}。
     */
    public static String usageSynopsis(SchemaParser.Schema schema) {
        StringBuilder sb = new StringBuilder();
        for (PositionalSpec p : schema.positionals) {
            // The space goes only between items, so a schema with no positionals gets no leading
            // space.
            if (sb.length() > 0) sb.append(' ');
            sb.append(p.displayRequired());
        }
        for (OptionSpec o : schema.options) {
            if (sb.length() > 0) sb.append(' ');
            sb.append('[');
            // With both names the form is "-t/--timeout"; with only a short name, only "-t" is
            // written below.
            if (o.shortName != null && o.longName != null) {
                sb.append('-').append(o.shortName).append('/');
            }
            if (o.longName != null) sb.append("--").append(o.longName);
            else if (o.shortName != null) sb.append('-').append(o.shortName);
            // valueHint gives choices joined with '|', or argName: e.g. "[-m/--method GET|POST]".
            if (o.takesValue()) sb.append(' ').append(o.valueHint());
            sb.append(']');
        }
        return sb.toString();
    }

    /** 选项展示形式：-t, --timeout <ms> */
    static String formatOption(OptionSpec o) {
        StringBuilder sb = new StringBuilder();
        if (o.shortName != null) {
            sb.append('-').append(o.shortName);
            // The comma appears only when both names exist, giving "-t, --timeout <ms>".
            if (o.longName != null) sb.append(", ");
        }
        if (o.longName != null) sb.append("--").append(o.longName);
        if (o.takesValue()) {
            String hint = o.valueHint();
            if (hint != null && !hint.isEmpty()) sb.append(' ').append(hint);
        }
        return sb.toString();
    }

    /** 左对齐右侧空格 padding。 */
    static String pad(String s, int width) {
        // A label at or past the width gets only the two-space gap, so its description is not
        // aligned, but the label is never cut.
        if (s.length() >= width) return s + "  ";
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < width) sb.append(' ');
        sb.append("  ");
        return sb.toString();
    }

    /** 极简 JSON 字符串 escape（保证 newline / quote / backslash 安全）。 */
    static String jsonString(String s) {
        // Null becomes the unquoted literal null, not an empty string.
        if (s == null) return "null";
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
        return out.toString();
    }
}
