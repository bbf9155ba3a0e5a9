/*
 * Holds a process-wide registry of command specs in two static concurrent maps: lowercase name to
 * spec, and lowercase alias to lowercase name. register and unregister keep both maps in step, get
 * tries names before aliases, and the two list methods filter on the spec's guiCommand flag.
 */
package com.calmetia.core.help;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局命令注册表。
 * <p>
 * 查询：按命令名或别名（忽略大小写）；按 CLI / GUI 命令列出。
 */
public final class HelpCommandRegistry {

    /**
     * Keyed by lowercase name; registering the same name again replaces the earlier spec.
     */
    private static final Map<String, CommandSpec> byName = new ConcurrentHashMap<>();
    /**
     * An alias points at a name key, not a spec, so it resolves to whichever spec is under that
     * name at lookup time.
     */
    private static final Map<String, String> aliases = new ConcurrentHashMap<>();

    private HelpCommandRegistry() {
    }

    public static void register(CommandSpec spec) {
        byName.put(spec.name.toLowerCase(), spec);
        for (String a : spec.aliases) {
            aliases.put(a.toLowerCase(), spec.name.toLowerCase());
        }
    }

    public static void unregister(String name) {
        CommandSpec removed = byName.remove(name.toLowerCase());
        if (removed != null) {
            // Only the removed spec's own aliases are dropped; an alias that another spec reused
            // later is removed as well.
            for (String a : removed.aliases) aliases.remove(a.toLowerCase());
        }
    }

    public static CommandSpec get(String name) {
        if (name == null) return null;
        String key = name.toLowerCase();
        CommandSpec d = byName.get(key);
        if (d != null) return d;
        // 尝试别名
        String resolved = aliases.get(key);
        // A real name wins over an alias with the same text, because byName is checked first.
        return resolved == null ? null : byName.get(resolved);
    }

    public static Collection<CommandSpec> all() {
        // Returns the map's live values view, so later register and unregister calls show through
        // it.
        return byName.values();
    }

    public static List<CommandSpec> cliCommands() {
        List<CommandSpec> r = new ArrayList<>();
        for (CommandSpec s : byName.values()) if (!s.guiCommand) r.add(s);
        return r;
    }

    public static List<CommandSpec> guiCommands() {
        List<CommandSpec> r = new ArrayList<>();
        for (CommandSpec s : byName.values()) if (s.guiCommand) r.add(s);
        return r;
    }

    /** 清空所有注册 */
    public static void clear() {
        byName.clear();
        aliases.clear();
    }
}
