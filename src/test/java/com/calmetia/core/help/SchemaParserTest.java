/*
 * Checks how SchemaParser reads a usage line and free declaration lines into one Schema of
 * positionals and options.
 */
package com.calmetia.core.help;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class SchemaParserTest {

    @Test
    void firstLineGivesPositionalsOptionValuesAndFlags() {
        // "<url>" is a required positional, "[-t <ms>]" names a value, "fast|slow" gives choices,
        // and a bare bracketed long name is a flag.
        SchemaParser.Schema s = SchemaParser.parse("usage: scan <url> [-t <ms>] [--mode fast|slow] [--verbose]");
        assertEquals("scan", s.command);
        assertEquals(1, s.positionals.size());
        assertEquals("url", s.positionals.get(0).name);
        assertTrue(s.positionals.get(0).required);
        assertEquals("ms", s.findByShort("t").argName);
        assertEquals(List.of("fast", "slow"), s.findByLong("mode").choices);
        assertTrue(s.findByLong("verbose").isFlag());
        assertEquals(3, s.options.size());
    }

    @Test
    void freeLineDeclarationsMergeIntoOneSchema() {
        // A leading title line does not stop the command name from being taken from the localized
        // usage line.
        SchemaParser.Schema s = SchemaParser.parse(String.join("\n",
                "扫描工具",
                "用法: scan <url> [-t <ms>] [target]",
                "  <url>  目标地址",
                "  -t, --timeout <ms>  超时",
                "  -s, --long <arg>  短长并存",
                "  --a, --b  双长名",
                "  -m, --mode A|B  模式",
                "  <name>  名称"));
        assertEquals("scan", s.command);
        // Positionals keep first-seen order. A later "<url>" line fills in the existing entry
        // instead of adding one, "[target]" stays optional, and "<name>" declared on a free line
        // is required.
        assertEquals(List.of("url", "target", "name"), s.positionals.stream().map(p -> p.name).toList());
        assertEquals("目标地址", s.positionals.get(0).description);
        assertFalse(s.positionals.get(1).required);
        assertTrue(s.positionals.get(2).required);

        // The usage-line "-t <ms>" and the free line "-t, --timeout <ms>" merge into a single
        // OptionSpec, so lookups by either name return the same object.
        OptionSpec t = s.findByShort("t");
        assertSame(t, s.findByLong("timeout"));
        assertEquals("ms", t.argName);
        assertEquals("超时", t.description);
        assertEquals("arg", s.findByLong("long").argName);
        assertEquals("s", s.findByLong("long").shortName);
        // Both names on the "--a, --b" line can be looked up by long name, and --b takes no value.
        assertEquals("双长名", s.findByLong("a").description);
        assertTrue(s.findByLong("b").isFlag());
        assertEquals(List.of("A", "B"), s.findByShort("m").choices);
        assertEquals(5, s.options.size());

        // findValueOwner matches a separate "-t" and an attached "-t500". It returns null for --a
        // because --a takes no value.
        assertSame(t, s.findValueOwner("-t"));
        assertSame(t, s.findValueOwner("-t500"));
        assertNull(s.findValueOwner("--a"));
    }
}
