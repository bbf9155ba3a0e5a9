/*
 * Reads free-form command-line help text into a Schema holding a command name, option specs and
 * positional specs. parse picks the usage line (the first line beginning with a usage header,
 * otherwise the first line) and passes it to parseFirstLine, which takes the command word and
 * tokenises the rest. Every other line goes to parseFreeLine, which only handles lines starting
 * with '-', '<' or '['. Both paths feed mergeOption and mergePositional. These deduplicate against
 * what the schema already holds, so the usage line sets the order, first-seen values win, and
 * later lines only fill gaps such as descriptions. Schema's lookups then map a raw argument token
 * back to its option spec.
 */
package com.calmetia.core.help;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All methods are static and each parse call builds a fresh Schema, so no state is carried between
 * calls.
 */
public final class SchemaParser {
    private SchemaParser() {}

    /**
     * Mutable parse result; both lists keep insertion order, which is the order in which names
     * were first seen.
     */
    public static class Schema {
        /**
         * Stays null when input is empty or the chosen usage line has no word after an optional
         * header word.
         */
        public String command;                 // derived from first line
        public final List<OptionSpec> options = new ArrayList<>();
        public final List<PositionalSpec> positionals = new ArrayList<>();

        public Schema(String command) {
            this.command = command;
        }

        /**
         * Linear scan returning the first option whose shortName equals the given one-character
         * string; null input or no match gives null.
         */
        public OptionSpec findByShort(String singleChar) {
            if (singleChar == null) return null;
            for (OptionSpec o : options) if (singleChar.equals(o.shortName)) return o;
            return null;
        }

        /**
         * Same scan by long name, which is stored without its leading dashes.
         */
        public OptionSpec findByLong(String longName) {
            if (longName == null) return null;
            for (OptionSpec o : options) if (longName.equals(o.longName)) return o;
            return null;
        }

        /**
         * Resolves the option that consumes a value for a raw token. '--name' is looked up with
         * everything after the dashes as the key, so '--out=x' searches for 'out=x'. '-o' and
         * '-oVALUE' are looked up by the single character after the dash. Returns null for empty,
         * unknown or plain tokens such as '-' or 'file', and for options whose isFlag() is true.
         */
        public OptionSpec findValueOwner(String token) {
            if (token == null || token.isEmpty()) return null;
            String L = null, S = null;
            if (token.startsWith("--")) L = token.substring(2);
            else if (token.startsWith("-") && token.length() == 2) S = token.substring(1);
            else if (token.startsWith("-") && token.length() > 2) S = token.substring(1, 2);

            OptionSpec opt = null;
            if (S != null) opt = findByShort(S);
            // A short token never falls back to a long-name lookup, because L is always null
            // whenever S is set.
            if (opt == null && L != null) opt = findByLong(L);
            if (opt == null) return null;
            if (opt.isFlag()) return null;
            return opt;
        }
    }

    /**
     * Must match the whole declaration segment, and the alternatives are tried in order. '--a,
     * --b' fails case 1 at the comma and falls to case 2, while '--a --b' is taken by case 1 with
     * '--b' as its argument. Each argument group takes one whitespace-free token, so '-o FILE
     * NAME' matches no case.
     */
    private static final Pattern P_DECL_FULL = Pattern.compile(
            "^\\s*" +
            "(?:" +
                // Case 1: -s, --long [arg] (standard format; 逗号可省略)
                "(?:-(?<short1>[a-zA-Z])\\s*,?\\s*)?--(?<long1>[\\w-]+)" +
                "(?:\\s+(?<arg1>[^\\s]+))?" +
            "|" +
                // Case 2: --long1, --long2 [arg] (multiple long names)
                "(?:-(?<short2>[a-zA-Z])\\s*,?\\s*)?--(?<long2>[\\w-]+)\\s*,?\\s*--(?<long3>[\\w-]+)" +
                "(?:\\s+(?<arg2>[^\\s]+))?" +
            "|" +
                // Case 3: -s [arg] (short only)
                "-(?<short3>[a-zA-Z])(?:\\s+(?<arg3>[^\\s]+))?" +
            "|" +
                // Case 4: --long [arg] (long only)
                "--(?<long4>[\\w-]+)(?:\\s+(?<arg4>[^\\s]+))?" +
            ")\\s*$"
    );

    /**
     * Two or more words joined by '|': 'fast|slow' matches, while 'fast' or 'a||b' do not.
     */
    private static final Pattern P_CHOICE = Pattern.compile("^[a-zA-Z0-9_-]+(?:\\|[a-zA-Z0-9_-]+)+$");

    /**
     * The opening and closing brackets are matched independently, and any trailing text must start
     * with whitespace, e.g. '<target>' or '[out] extra'.
     */
    private static final Pattern POS_DECL = Pattern.compile("^\\s*[\\[<](?<name>[\\w-]+)[\\]>](?<rest>\\s.*)?$");

    /**
     * Null or empty input returns a schema with a null command and empty lists.
     */
    public static Schema parse(String usageText) {
        Schema s = new Schema(null);
        if (usageText == null || usageText.isEmpty()) return s;
        // Input made only of line breaks splits to zero lines, because String.split drops trailing
        // empty strings; the idx < lines.length check below covers that case.
        String[] lines = usageText.split("\\r?\\n");
        // 1) 先找到首行用法来源（优先以 'usage:' 开头的行；若无，取第一行）
        int idx = 0;
        // The first header line wins; later header lines go to parseFreeLine, which ignores them
        // because they start with a letter.
        for (int i = 0; i < lines.length; i++) {
            String ln = lines[i].trim().toLowerCase();
            if (ln.startsWith("usage:") || ln.startsWith("用法:") || ln.startsWith("用法：")) { idx = i; break; }
        }
        // 用法头单独成行时，命令及其选项在下一行
        if (idx + 1 < lines.length && lines[idx].trim().matches("(?i)(usage|用法)[:：]")) idx++;
        // When idx has moved past a bare header, that header line still reaches the loop below and
        // is dropped there by its first character.
        if (idx < lines.length) {
            parseFirstLine(lines[idx], s);
        }
        // 2) 逐条解析自由文本里的选项与位置参数（自由格式）
        for (int i = 0; i < lines.length; i++) {
            if (i == idx) continue; // 首行已处理
            parseFreeLine(lines[i], s);
        }
        return s;
    }

    /**
     * Example: 'usage: scan [-v] [--mode fast|slow] <target>' sets command 'scan' and registers
     * '-v' with no argument, '--mode' with choices fast and slow, and a required positional
     * 'target'. Bare words after the command are ignored.
     */
    private static void parseFirstLine(String line, Schema s) {
        String src = line.trim();
        // 取开头的首词作为命令名（程序名），例如 scan
        int pos = 0;
        // 先去空白
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
        // 再取首词
        int start = pos;
        while (pos < src.length() && !Character.isWhitespace(src.charAt(pos))) pos++;
        // src is already trimmed, so the whitespace skip above never advances and the first word
        // starts at index 0.
        String head = src.substring(start, pos);
        // 如果该词正好是 usage 头（以冒号结尾），再跳过一个词
        if (head.endsWith(":") || head.endsWith("：")) {
            // 跳过这个词
            while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
            start = pos;
            while (pos < src.length() && !Character.isWhitespace(src.charAt(pos))) pos++;
        }
        // A line holding only a header word leaves the command null and registers nothing.
        if (pos <= start) return;
        s.command = src.substring(start, pos);
        // 余下文本当作命令名后的所有参数
        // 预处理：展开尖括号需要的空格容错
        String rest = src.substring(pos).replace("]", " ] ").replace("[", " [ ").replace(">", " > ").replace("<", " < ");
        // 简单分词（优先识别 -x / --long / <arg> / [arg]）
        String[] tokens = rest.trim().split("\\s+");
        // 合并被拆开的位置参数（<ARG>、[ARG]）为一个 token
        List<String> merged = new ArrayList<>();
        // Padding splits '[--out <FILE>]' into '[', '--out', '<', 'FILE', '>', ']'. This loop
        // rejoins '<' 'FILE' '>' into '<FILE>' and drops the lone brackets, so the option and its
        // argument end up adjacent.
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i];
            if (t.isEmpty()) continue;
            // A name starting with '-' is never rejoined, so '[-v]' yields the option '-v' rather
            // than a positional; the i + 2 bound keeps tokens[i + 2] in range.
            if ((t.equals("<") || t.equals("[")) && i + 2 < tokens.length && !tokens[i + 1].startsWith("-")) {
                String name = tokens[i + 1];
                String close = tokens[i + 2];
                // A mismatched pair such as '<' 'x' ']' is not joined: its brackets are skipped
                // and 'x' is kept as a plain word.
                if ((t.equals("<") && close.equals(">")) || (t.equals("[") && close.equals("]"))) {
                    merged.add(t + name + close);
                    i += 2; continue;
                }
            }
            if (t.equals("[") || t.equals("]") || t.equals("<") || t.equals(">")) continue; // 跳过括号符号
            merged.add(t);
        }
        // An option followed by '<X>', '[X]' or a choice list takes that token as its argument.
        // Any other token starting with '-', '<' or '[' is registered alone, and remaining words
        // are ignored.
        for (int i = 0; i < merged.size(); i++) {
            String t = merged.get(i);
            String next = (i + 1 < merged.size()) ? merged.get(i + 1) : null;
            if (t.startsWith("-") && next != null && !next.startsWith("-")) {
                // 可能是 -x / --long / -x|--long 形式，后面带一个显式参数（<ARG> | [ARG] | A|B）
                if (next.startsWith("<") || next.startsWith("[") || P_CHOICE.matcher(next).matches()) {
                    addOption(s, t, next, null);
                    // Skips the consumed argument so '<FILE>' is not also registered as a
                    // positional.
                    i++;
                    continue;
                }
            }
            // 仅遇到选项或位置参数行
            if (t.startsWith("-") || t.startsWith("<") || t.startsWith("[")) {
                addOption(s, t, null, null);
            }
        }
    }

    /**
     * For '  -o, --output <FILE>   write to FILE', the declaration ends at the first token
     * followed by two blanks. That gives decl '-o, --output <FILE>' and desc 'write to FILE'.
     */
    private static void parseFreeLine(String line, Schema s) {
        if (line == null) return;
        String trimmed = line.trim();
        if (trimmed.isEmpty()) return;
        // 仅关注以 '-' 或 '<' 或 '[' 开头的声明行
        char head = trimmed.charAt(0);
        if (head != '-' && head != '<' && head != '[') return;

        // 解析声明与说明（说明以至少两个空格分隔紧随其后）
        int pos = 0;
        // 去掉前导空白
        while (pos < line.length() && (line.charAt(pos)==' '||line.charAt(pos)=='\t')) pos++;
        // 尝试找到声明结束位置：从左到右找到第一个"两个及以上空格"的位置
        // 声明部分允许单一空格，一旦出现两个及以上空格，认为进入说明
        int declEnd = pos;
        // 解析声明段：用任意空白分隔
        while (declEnd < line.length()) {
            // 查找下一个 token
            // token 由非空白组成
            // 跳空白
            while (declEnd < line.length() && (line.charAt(declEnd)==' '||line.charAt(declEnd)=='\t')) declEnd++;
            // Only spaces and tabs count as blanks here, unlike the trim() calls around it.
            int tokStart = declEnd;
            while (declEnd < line.length() && !(line.charAt(declEnd)==' '||line.charAt(declEnd)=='\t')) declEnd++;
            // Reaching the end of the line makes the whole line the declaration and leaves desc
            // null.
            if (declEnd == tokStart) break; // 无 token
            // 如果这个 token 后面出现至少两个空格，说明说明段开始
            if (declEnd+1 < line.length()) {
                // The bound guarantees both lookahead characters exist; a token ending one
                // character before the line end just continues to the empty-token break.
                char c1 = line.charAt(declEnd);
                char c2 = line.charAt(declEnd+1);
                // A single blank keeps the declaration going, so in '-o FILE  text' the 'FILE'
                // stays in decl.
                if ((c1==' '||c1=='\t') && (c2==' '||c2=='\t')) {
                    // 声明结束点为此 token 之后
                    break;
                }
            }
            // 否则继续 tokenization
            // 我们不需要读取 token 字符串，this just advances
        }
        String decl = line.substring(0, declEnd).trim();
        // 查找说明起始：从 declEnd 向右跳过空白
        int descStart = declEnd;
        while (descStart < line.length() && (line.charAt(descStart)==' '||line.charAt(descStart)=='\t')) descStart++;
        String desc = null;
        if (descStart < line.length()) {
            desc = line.substring(descStart).trim();
        }

        // 尝试从声明中提取选项（支持同时存在短与长选项：-s --long [arg])
        Matcher m1 = P_DECL_FULL.matcher(decl);
        // Only one alternative can match, so only that case's groups are non-null; the chain below
        // copies whichever are set.
        if (m1.matches()) {
            String short0 = null;
            String long0 = null;
            String arg0 = null;
            List<String> choices = new ArrayList<>();
            String additionalLong = null;

            // Handle different formats based on which groups matched
            if (m1.group("short1") != null) { short0 = m1.group("short1"); }
            if (m1.group("long1") != null) { long0 = m1.group("long1"); }
            if (m1.group("arg1") != null) { arg0 = m1.group("arg1"); }

            // Handle multiple long names (--timing, --aggressive)
            if (m1.group("long2") != null) {
                // In case 2, long0 is still null here, so long2 becomes the main long name and
                // long3 the additional one.
                if (long0 == null) {
                    long0 = m1.group("long2");
                } else {
                    additionalLong = m1.group("long2");
                }
            }
            if (m1.group("short2") != null && short0 == null) { short0 = m1.group("short2"); }
            if (m1.group("long3") != null) {
                if (long0 == null) {
                    long0 = m1.group("long3");
                } else if (additionalLong == null) {
                    additionalLong = m1.group("long3");
                }
            }
            if (m1.group("arg2") != null && arg0 == null) { arg0 = m1.group("arg2"); }

            // Handle short-only format
            if (m1.group("short3") != null) { short0 = m1.group("short3"); }
            if (m1.group("arg3") != null) { arg0 = m1.group("arg3"); }

            // Handle long-only format
            if (m1.group("long4") != null) { long0 = m1.group("long4"); }
            if (m1.group("arg4") != null) { arg0 = m1.group("arg4"); }

            String arg = null;
            if (arg0 != null) {
                // '<FILE>' becomes argName 'FILE', while '[a|b]' becomes choices a and b with no
                // argName. A single line therefore supplies either an argument name or choices,
                // never both.
                String t0 = stripBrackets(arg0);
                if (t0 != null && P_CHOICE.matcher(t0).matches()) {
                    // A|B 形式的参数作为可选值列表
                    for (String c : t0.split("\\|")) choices.add(c);
                } else {
                    arg = t0;
                }
            }

            // 合并到 Schema：优先根据 long 名匹配，其次根据 short 名匹配
            mergeOption(s, short0, long0, arg, choices, desc);

            // Handle additional long name (second long name on the same line)
            if (additionalLong != null) {
                // The second long name gets its own OptionSpec with no short name or description,
                // reusing the first name's argument and choices.
                mergeOption(s, null, additionalLong, arg, choices, null);
            }
            // Returning here keeps an option line from also being read as a positional.
            return;
        }

        // 尝试位置参数
        Matcher pm = POS_DECL.matcher(decl);
        if (pm.matches()) {
            String name = pm.group("name");
            // Only the opening bracket decides, so '<name]' counts as required and '[name>' as
            // optional.
            boolean required = decl.trim().startsWith("<"); // <> 必填；[] 可选
            mergePositional(s, name, required, desc);
        }
    }

    /**
     * Trims, then removes one enclosing pair of matching brackets: '<FILE>' gives 'FILE' and '[x]'
     * gives 'x'. '<x]' and 'FILE' come back trimmed but otherwise unchanged, and null stays null.
     */
    private static String stripBrackets(String t) {
        if (t == null) return null;
        String x = t.trim();
        if ((x.length() >= 2) && ((x.charAt(0)=='<' && x.charAt(x.length()-1)=='>') || (x.charAt(0)=='[' && x.charAt(x.length()-1)==']'))) {
            return x.substring(1, x.length()-1);
        }
        return x;
    }

    /**
     * Finds an existing option by long name, then by short name. It then either appends a new spec
     * or swaps the found one for a copy whose empty fields are filled; stored values always win.
     * With (-o, --out) stored, a later (-o, --output) misses on long, hits on short, and falls to
     * the last branch, so 'output' is dropped.
     */
    private static void mergeOption(Schema s, String shortOpt, String longOpt, String arg, List<String> choices, String desc) {
        // 寻找已存在选项：优先按 long 精确匹配，其次按 short 精确匹配
        OptionSpec same = null;
        if (longOpt != null) {
            for (OptionSpec cur : s.options) {
                if (longOpt.equals(cur.longName)) { same = cur; break; }
            }
        }
        if (same == null && shortOpt != null) {
            for (OptionSpec cur : s.options) {
                if (shortOpt.equals(cur.shortName)) { same = cur; break; }
            }
        }

        if (same == null) {
            // 新选项：包含描述并保持原有短/长并存写法
            s.options.add(new OptionSpec(shortOpt, longOpt, arg, false, choices, desc));
            return;
        }

        // 存在：根据缺失或描述缺失信息进行补全/合并
        if (same.shortName == null && shortOpt != null) {
            // 将短选项补齐
            OptionSpec repl = new OptionSpec(shortOpt, same.longName, same.argName != null ? same.argName : arg, false, !same.choices.isEmpty()?same.choices:choices,
                                             same.description != null ? same.description : desc);
            // Swapping in a new spec rather than editing the old one keeps its list position, so
            // options stay in first-seen order.
            replaceOption(s, same, repl);
        } else if (same.longName == null && longOpt != null) {
            // Typical case: the usage line stored '-v' alone, then the line '-v, --verbose  text'
            // finds it by short name and fills in both the long name and the description.
            OptionSpec repl = new OptionSpec(same.shortName, longOpt, same.argName != null ? same.argName : arg, false, !same.choices.isEmpty()?same.choices:choices,
                                             same.description != null ? same.description : desc);
            replaceOption(s, same, repl);
        } else {
            // 可能需要补齐其他字段（例如之前为 flag 而现在出现了 arg）
            if ((same.description == null && desc != null) || (same.argName == null && arg != null) || (same.choices.isEmpty() && !choices.isEmpty())) {
                // Nothing is replaced when every field is already set or the new call brings
                // nothing missing.
                OptionSpec repl = new OptionSpec(same.shortName, same.longName,
                                                 same.argName != null ? same.argName : arg,
                                                 false,
                                                 !same.choices.isEmpty() ? same.choices : choices,
                                                 same.description != null ? same.description : desc);
                replaceOption(s, same, repl);
            }
        }
    }

    /**
     * Matches by reference rather than equals; does nothing if old is no longer in the list.
     */
    private static void replaceOption(Schema s, OptionSpec old, OptionSpec repl) {
        for (int i = 0; i < s.options.size(); i++) {
            if (s.options.get(i) == old) { s.options.set(i, repl); return; }
        }
    }

    /**
     * Deduplicates by name: the first occurrence fixes the position and the required flag, and a
     * later one only supplies a description when none is stored.
     */
    private static void mergePositional(Schema s, String name, boolean required, String desc) {
        for (PositionalSpec p : s.positionals) {
            if (name.equals(p.name)) {
                // 若原描述为空且本次带描述，则补齐
                if (p.description == null && desc != null) {
                    s.positionals.set(s.positionals.indexOf(p), new PositionalSpec(p.name, p.required, desc));
                }
                // Returning right after set means the loop never continues over the changed list.
                return;
            }
        }
        s.positionals.add(new PositionalSpec(name, required, desc));
    }

    /**
     * Registers one usage-line token. '-x|--long' splits into a long-form registration plus a
     * short-name merge. '--long' and '-x' become options whose argument is stripped and, when it
     * lists alternatives, turned into choices. '<X>' or '[X]' becomes a positional. Other tokens,
     * such as '-abc', are ignored.
     */
    private static void addOption(Schema s, String token, String argToken, String desc) {
        // token: "--long" / "-s" / "<ARG>" 等；argToken: 其后可能的参数 "<ARG>" / "[ARG]" / "A|B"；desc: 说明
        if (token.matches("-[a-zA-Z]\\|--[\\w-]+")) {
            // -x|--long 形式：按长名登记，再补上短名
            addOption(s, token.substring(3), argToken, desc);
            // For '-v|--verbose', the call above registers 'verbose'. Here substring(1, 2) gives
            // 'v' and substring(5) gives 'verbose', which finds that spec by long name and fills
            // in its short name.
            mergeOption(s, token.substring(1, 2), token.substring(5), null, new ArrayList<>(), null);
        } else if (token.startsWith("--")) {
            String L = token.substring(2);
            String arg = argToken;
            if (arg != null) arg = stripBrackets(arg);
            List<String> choices = new ArrayList<>();
            if (arg != null && P_CHOICE.matcher(arg).matches()) {
                for (String c : arg.split("\\|")) choices.add(c);
                arg = null; // 仅有选择值时不设定独立 argName
            }
            mergeOption(s, null, L, arg, choices, desc);
        } else if (token.startsWith("-") && token.length() == 2) {
            String S = token.substring(1);
            String arg = argToken;
            if (arg != null) arg = stripBrackets(arg);
            List<String> choices = new ArrayList<>();
            if (arg != null && P_CHOICE.matcher(arg).matches()) {
                for (String c : arg.split("\\|")) choices.add(c);
                arg = null;
            }
            mergeOption(s, S, null, arg, choices, desc);
        } else if (token.startsWith("<") || token.startsWith("[")) {
            // Required only when the token opens with '<'; stripBrackets turns '<target>' into
            // 'target'.
            mergePositional(s, stripBrackets(token), token.startsWith("<"), desc);
        }
    }
}
