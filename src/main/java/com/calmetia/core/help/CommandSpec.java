package com.calmetia.core.help;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令规格：命令名、别名，以及是否为 GUI 命令（供 {@link HelpCommandRegistry} 注册与查询）。
 */
public final class CommandSpec {
    public final String name;          // "scan"
    public final List<String> aliases; // ["s"]，空表示无别名
    public final boolean guiCommand;   // true 表示 GUI 命令

    public CommandSpec(String name, List<String> aliases, boolean guiCommand) {
        this.name = name;
        this.aliases = aliases == null ? new ArrayList<>() : aliases;
        this.guiCommand = guiCommand;
    }
}
