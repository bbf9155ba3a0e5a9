/*
 * Exercises the static HelpCommandRegistry: lookup by name or alias ignoring case, removal that
 * also drops aliases, and the split into CLI and GUI commands. The registry is global, so the
 * @BeforeEach method clears it before registering the same two entries for each test.
 */
package com.calmetia.core.help;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HelpCommandRegistryTest {

    private final CommandSpec scan = new CommandSpec("Scan", List.of("S", "sc"), false);
    /**
     * CommandSpec turns a null alias list into an empty one.
     */
    private final CommandSpec gui = new CommandSpec("scan-gui", null, true);

    @BeforeEach
    void register() {
        HelpCommandRegistry.clear();
        HelpCommandRegistry.register(scan);
        HelpCommandRegistry.register(gui);
    }

    @Test
    void lookupByNameOrAliasIgnoringCase() {
        assertSame(scan, HelpCommandRegistry.get("SCAN"));
        assertSame(scan, HelpCommandRegistry.get("Sc"));
        assertSame(scan, HelpCommandRegistry.get("s"));
        assertSame(gui, HelpCommandRegistry.get("Scan-GUI"));
        assertNull(HelpCommandRegistry.get("nope"));
        assertNull(HelpCommandRegistry.get(null));
    }

    @Test
    void unregisterRemovesAliasesToo() {
        // Removing by the lower-case name drops "Scan" and both its aliases, which shows that
        // names are matched ignoring case here too.
        HelpCommandRegistry.unregister("scan");
        assertNull(HelpCommandRegistry.get("sc"));
        assertNull(HelpCommandRegistry.get("scan"));
        assertEquals(List.of(gui), List.copyOf(HelpCommandRegistry.all()));
    }

    @Test
    void splitsCliAndGuiCommands() {
        assertEquals(List.of(scan), HelpCommandRegistry.cliCommands());
        assertEquals(List.of(gui), HelpCommandRegistry.guiCommands());
    }
}
