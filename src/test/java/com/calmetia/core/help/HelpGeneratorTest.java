/*
 * Renders one schema as plain text, Markdown and JSON, and checks exact fragments, including
 * column padding and JSON escaping.
 */
package com.calmetia.core.help;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HelpGeneratorTest {

    /**
     * A fresh schema is built on each call because the positional added below mutates its list.
     * The optional "note" carries quotes, a newline and a trailing backslash to exercise escaping.
     */
    private static SchemaParser.Schema schema() {
        SchemaParser.Schema s = SchemaParser.parse(String.join("\n",
                "usage: scan <url>",
                "  <url>  目标地址",
                "  -t, --timeout <ms>  超时",
                "  --mode fast|slow  模式",
                "  --verbose  详细输出"));
        s.positionals.add(new PositionalSpec("note", false, "说 \"你好\"\n第二行\\"));
        return s;
    }

    @Test
    void textAndMarkdown() {
        String text = HelpGenerator.text(schema());
        // The usage line is rebuilt from the schema: optional positionals are bracketed, value
        // options show "-t/--timeout ms" and choices are joined with "|".
        assertTrue(text.startsWith("用法: scan <url> [note] [-t/--timeout ms] [--mode fast|slow] [--verbose]\n\n位置参数:\n"), text);
        assertTrue(text.contains("\n  <url>             目标地址\n"), text);
        // Positionals and options are padded to different widths, so columns line up within a
        // section only.
        assertTrue(text.contains("\n选项:\n  -t, --timeout ms                  超时\n"), text);
        assertTrue(text.contains("\n  --verbose                         详细输出\n"), text);

        String md = HelpGenerator.markdown(schema());
        assertTrue(md.startsWith("# scan\n\n```\nscan <url> [note]"), md);
        assertTrue(md.contains("## 位置参数\n\n- `<url>` — 目标地址\n"), md);
        assertTrue(md.contains("- `--mode fast|slow` — 模式\n"), md);
    }

    @Test
    void jsonEscapesQuotesAndNewlines() {
        // "short", "argName" and "choices" appear only where declared; quote, newline and
        // backslash become \", \n and \\.
        assertEquals("{\"command\":\"scan\",\"positionals\":["
                + "{\"name\":\"url\",\"required\":true,\"description\":\"目标地址\"},"
                + "{\"name\":\"note\",\"required\":false,\"description\":\"说 \\\"你好\\\"\\n第二行\\\\\"}],"
                + "\"options\":["
                + "{\"short\":\"t\",\"long\":\"timeout\",\"takesValue\":true,\"argName\":\"ms\",\"description\":\"超时\"},"
                + "{\"long\":\"mode\",\"takesValue\":true,\"choices\":[\"fast\",\"slow\"],\"description\":\"模式\"},"
                + "{\"long\":\"verbose\",\"takesValue\":false,\"description\":\"详细输出\"}]}",
                HelpGenerator.json(schema()));
    }
}
