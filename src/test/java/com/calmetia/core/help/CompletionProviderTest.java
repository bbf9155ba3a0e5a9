/*
 * Checks that CompletionProvider turns one parsed usage schema into bash, zsh and fish completion
 * scripts and into JLine candidate lists. Both tests share the schema S, so editing its text
 * changes the expected option order and script content everywhere.
 */
package com.calmetia.core.help;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class CompletionProviderTest {

    /**
     * --mode and --verbose come from the usage line, -t/--timeout and --port from free lines;
     * --verbose is declared twice but the expected lists hold it once, in usage-line order.
     */
    private static final SchemaParser.Schema S = SchemaParser.parse(String.join("\n",
            "usage: scan <url> <file> [--mode fast|slow] [--verbose]",
            "  -t, --timeout <ms>  超时",
            "  --port <n>  端口",
            "  --verbose  it's loud"));

    @Test
    void shellScripts() {
        String bash = CompletionProvider.bash(S);
        assertTrue(bash.contains("    opts=\"--mode --verbose -t --timeout --port \"\n"), bash);
        assertTrue(bash.endsWith("complete -F _scan scan\n"), bash);

        String zsh = CompletionProvider.zsh(S);
        // zsh lists the short and long names of a value option as separate entries, each ending in
        // ":value:".
        assertTrue(zsh.contains("\n        '-t:value:' \\\n        '--timeout:value:' \\\n"), zsh);
        assertTrue(zsh.contains("\n        '--mode:value:' \\\n        '--verbose' \\\n"), zsh);
        // The first positional is numbered 1 and completes URLs, while the last one takes "*" and
        // completes files.
        assertTrue(zsh.contains("\n        '1:url:_urls' \\\n        '*:file:_files' \\\n}\n_scan \"$@\"\n"), zsh);

        String fish = CompletionProvider.fish(S);
        assertTrue(fish.contains("complete -c scan -s t -r -d '超时'\n"), fish);
        assertTrue(fish.contains("complete -c scan -l timeout -r -d '超时'\n"), fish);
        assertTrue(fish.contains("complete -c scan -l mode -r\n"), fish);
        // fish escapes a single quote in a description as \'.
        assertTrue(fish.contains("complete -c scan -l verbose -d 'it\\'s loud'\n"), fish);
    }

    @Test
    void jlineCandidates() {
        // Prefix matching ignores case, so "--T" matches only --timeout.
        assertEquals(List.of("--timeout"), CompletionProvider.jlineCandidates(S, "", "--T"));
        assertEquals(List.of("--mode", "--verbose", "-t", "--timeout", "--port"), CompletionProvider.jlineCandidates(S, "", "-"));
        // After a choice option, candidates are its choices filtered by prefix; --port offers
        // fixed numbers and -t offers none, while a flag or a null previous word falls back to URL
        // schemes.
        assertEquals(List.of("slow"), CompletionProvider.jlineCandidates(S, "--mode", "s"));
        assertEquals(List.of("80", "8080", "8443"), CompletionProvider.jlineCandidates(S, "--port", "8"));
        assertEquals(List.of(), CompletionProvider.jlineCandidates(S, "-t", ""));
        assertEquals(List.of("https://"), CompletionProvider.jlineCandidates(S, "--verbose", "https"));
        assertEquals(List.of("https://", "http://"), CompletionProvider.jlineCandidates(S, null, null));
    }
}
