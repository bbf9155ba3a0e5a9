/*
 * Turns a parsed command schema into shell completion scripts for bash, zsh and fish, and into
 * candidate lists for JLine. Each script method reads the command name, using "?" when it is null,
 * walks the schema's options (zsh also walks its positionals) and appends text to a StringBuilder.
 * Bash and zsh also build a shell function name from the command through sanitize. jlineCandidates
 * tries three cases in a fixed order: option names for a dash prefix, then values for the option
 * named by the previous token, then scheme prefixes for URL-like positionals. No state is kept
 * between calls.
 */
package com.calmetia.core.help;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 SchemaParser.Schema 自动生成 shell completion 脚本。
 */
public final class CompletionProvider {

    private CompletionProvider() {
    }

    /**
     * 生成 bash completion 脚本。
     */
    public static String bash(SchemaParser.Schema schema) {
        String cmd = schema.command == null ? "?" : schema.command;
        // Shell function names may not contain characters such as '-', so a command "http-get"
        // gives the function "_http_get".
        String funcName = sanitize(cmd);
        StringBuilder sb = new StringBuilder();
        sb.append("# Bash completion for ").append(cmd).append("\n");
        sb.append("_").append(funcName).append("() {\n");
        sb.append("    local cur prev opts\n");
        sb.append("    COMPREPLY=()\n");
        sb.append("    cur=\"${COMP_WORDS[COMP_CWORD]}\"\n");
        sb.append("    prev=\"${COMP_WORDS[COMP_CWORD-1]}\"\n");
        // opts becomes one space-separated word list with every short and long form; an option
        // with both names adds two words, e.g. "-t --timeout ".
        sb.append("    opts=\"");
        for (OptionSpec o : schema.options) {
            if (o.shortName != null) sb.append("-").append(o.shortName).append(" ");
            if (o.longName != null) sb.append("--").append(o.longName).append(" ");
        }
        sb.append("\"\n");
        // The dash branch and the fallthrough both offer the same word list, so option names are
        // proposed at every word position.
        sb.append("    if [[ ${cur} == -* ]] ; then\n");
        sb.append("        COMPREPLY=( $(compgen -W \"${opts}\" -- ${cur}) )\n");
        sb.append("        return 0\n");
        sb.append("    fi\n");
        sb.append("    COMPREPLY=( $(compgen -W \"${opts}\" -- ${cur}) )\n");
        sb.append("}\n");
        // Binds the generated function to the raw command name, so the command keeps its original
        // spelling while the function uses the sanitized one.
        sb.append("complete -F _").append(funcName).append(" ").append(cmd).append("\n");
        return sb.toString();
    }

    /**
     * 生成 zsh 补全脚本（基于 _arguments）。
     */
    public static String zsh(SchemaParser.Schema schema) {
        String cmd = schema.command == null ? "?" : schema.command;
        String funcName = sanitize(cmd);
        StringBuilder sb = new StringBuilder();
        sb.append("#compdef ").append(cmd).append("\n");
        sb.append("_").append(funcName).append("() {\n");
        // The -s switch lets _arguments treat stacked single-letter options such as -ab as
        // separate options.
        sb.append("    _arguments -s \\\n");
        for (OptionSpec o : schema.options) {
            // ":value:" makes zsh expect an argument after the option, e.g. '--timeout:value:';
            // flags get nothing added.
            String value = o.takesValue() ? ":value:" : "";
            if (o.shortName != null) sb.append("        '-").append(o.shortName).append(value).append("' \\\n");
            if (o.longName != null) sb.append("        '--").append(o.longName).append(value).append("' \\\n");
        }
        // 位置参数按序号声明，只有最后一个用 '*'（_arguments 只接受一个 '*' 规格）
        int n = 0;
        for (PositionalSpec p : schema.positionals) {
            // With three positionals, n becomes 1 and 2 for the first two ('1:' and '2:'), and the
            // third gets '*:'; a single positional gets only '*'.
            sb.append("        '").append(++n < schema.positionals.size() ? String.valueOf(n) : "*").append(":").append(p.name).append(":");
            // The URL test runs first, so a name containing both "target" and "path" completes
            // with _urls rather than _files.
            if ("url".equals(p.semantic) || p.name.toLowerCase().contains("url") ||
                p.name.toLowerCase().contains("target")) {
                sb.append("_urls");
            } else if (p.name.toLowerCase().contains("file") || p.name.toLowerCase().contains("path")) {
                sb.append("_files");
            } else {
                sb.append(" "); // 单个空格：只显示参数名提示
            }
            sb.append("' \\\n");
        }
        sb.append("}\n");
        sb.append("_").append(funcName).append(" \"$@\"\n");
        return sb.toString();
    }

    /**
     * 生成 fish 补全。
     */
    public static String fish(SchemaParser.Schema schema) {
        String cmd = schema.command == null ? "?" : schema.command;
        StringBuilder sb = new StringBuilder();
        sb.append("# Fish completion for ").append(cmd).append("\n");
        // -f turns off file completion for the command by default, so only the listed options are
        // offered.
        sb.append("complete -c ").append(cmd).append(" -f\n");
        for (OptionSpec o : schema.options) {
            if (o.shortName != null) {
                sb.append("complete -c ").append(cmd).append(" -s ").append(o.shortName);
                if (o.takesValue()) sb.append(" -r");
                if (o.description != null) {
                    // A single quote in the description is written as \' so the -d argument stays
                    // one quoted word.
                    sb.append(" -d '").append(o.description.replace("'", "\\'")).append("'");
                }
                sb.append("\n");
            }
            if (o.longName != null) {
                sb.append("complete -c ").append(cmd).append(" -l ").append(o.longName);
                if (o.takesValue()) sb.append(" -r");
                if (o.description != null) {
                    sb.append(" -d '").append(o.description.replace("'", "\\'")).append("'");
                }
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Swaps each non-letter, non-digit char for '_' one for one, so the length is kept;
     * Character.isLetterOrDigit also accepts non-ASCII letters.
     */
    private static String sanitize(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c)) out.append(c);
            else out.append('_');
        }
        return out.toString();
    }

    /**
     * 给 JLine 补全用的 candidate 列表。
     */
    public static List<String> jlineCandidates(SchemaParser.Schema schema,
                                               String prevToken, String currentPrefix) {
        List<String> out = new ArrayList<>();
        // Null inputs become "" so the startsWith and isEmpty calls below cannot fail.
        if (currentPrefix == null) currentPrefix = "";
        if (prevToken == null) prevToken = "";

        // 如果当前 prefix 以 - 开头，给匹配的选项
        if (currentPrefix.startsWith("-")) {
            // Matching ignores case, so "--TI" matches "--timeout", but the candidate is added in
            // its declared case.
            String lower = currentPrefix.toLowerCase();
            for (OptionSpec o : schema.options) {
                if (o.displayShort() != null && o.displayShort().toLowerCase().startsWith(lower)) {
                    out.add(o.displayShort());
                }
                if (o.displayLong() != null && o.displayLong().toLowerCase().startsWith(lower)) {
                    out.add(o.displayLong());
                }
            }
            // Returns even when nothing matched, so value and positional suggestions are never
            // mixed with option names.
            return out;
        }

        // 紧跟在某 option 之后，给该 option 的值
        if (!prevToken.isEmpty()) {
            // When the schema finds an owner for the previous token, this branch always returns,
            // even with an empty list.
            OptionSpec owner = schema.findValueOwner(prevToken);
            if (owner != null) {
                if (!owner.choices.isEmpty()) {
                    for (String c : owner.choices) {
                        // Filter by prefix, ignoring case: prefix "po" with choices ["GET","POST"]
                        // yields "POST".
                        if (c.toLowerCase().startsWith(currentPrefix.toLowerCase())) out.add(c);
                    }
                    return out;
                }
                // The hint comes from the long name, or from argName when there is no long name;
                // any hint containing "port", e.g. "--port", gets the fixed port list.
                String argHint = owner.longName != null ? owner.longName : owner.argName;
                String lower = argHint == null ? "" : argHint.toLowerCase();
                if (lower.contains("port")) {
                    for (String p : new String[]{"80", "443", "8080", "8443", "3000", "5000"}) {
                        // Port strings are matched by a case-sensitive prefix; an empty prefix
                        // keeps all of them.
                        if (p.startsWith(currentPrefix)) out.add(p);
                    }
                }
                return out;
            }
        }

        // 无 flag 上下文：给 positional 候选（URL/host）
        for (PositionalSpec p : schema.positionals) {
            String nl = p.name.toLowerCase();
            if (nl.contains("url") || nl.contains("target") || nl.contains("host")) {
                for (String s : new String[]{"https://", "http://"}) {
                    if (s.startsWith(currentPrefix)) out.add(s);
                }
            }
        }
        return out;
    }
}
