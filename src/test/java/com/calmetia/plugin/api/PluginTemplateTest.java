/*
 * Generates a CLI-only project and a default project, compiles both generated sources against the
 * SDK on the test classpath, then loads and runs the CLI plugin in-process. It also checks that
 * bad plugin ids fail before anything is written, and provides captureOut, which other tests in
 * this package use to read console output.
 */
package com.calmetia.plugin.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginTemplateTest {

    @TempDir
    Path tmp;

    @Test
    void generatedProjectsCompileAndTheCliPluginRuns() throws Exception {
        List<Path> cli = PluginTemplate.generate(tmp.resolve("my_scan"), "my_scan", "MyScanPlugin",
                "com.calmetia.plugin.my_scan.MyScanPlugin", "MyScanPlugin", PluginTemplate.Options.cliOnly());
        List<Path> gui = PluginTemplate.generate(tmp.resolve("my_view"), "my_view", "MyViewPlugin",
                "com.calmetia.plugin.my_view.MyViewPlugin", "MyViewPlugin");

        // The returned paths come in a fixed order (settings, build script, main class, logo), and
        // the indexes used below depend on it; the logo name spells the snake_case id with
        // hyphens.
        assertEquals(List.of("settings.gradle", "build.gradle", "MyScanPlugin.java", "my-scan-logo.png"),
                cli.stream().map(p -> p.getFileName().toString()).toList());
        assertTrue(Files.readString(cli.get(1)).contains("'Plugin-Main-Class':  'com.calmetia.plugin.my_scan.MyScanPlugin'"));
        // The generated logo is a PNG 32 pixels wide.
        assertEquals(32, ImageIO.read(cli.get(3).toFile()).getWidth());

        Path classes = Files.createDirectories(tmp.resolve("classes"));
        // The compile classpath is the directory or jar that holds AbstractPlugin.
        String sdk = Path.of(AbstractPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", sdk, "-d", classes.toString(),
                cli.get(2).toString(), gui.get(2).toString());
        // javac returns 0 only if both generated sources compile.
        assertEquals(0, rc);

        // The test class loader is the parent, so the loaded plugin shares the Plugin and
        // StartPlugin types with this test; otherwise the cast would fail.
        try (URLClassLoader cl = new URLClassLoader(new java.net.URL[]{classes.toUri().toURL()}, getClass().getClassLoader())) {
            Plugin plugin = (Plugin) cl.loadClass("com.calmetia.plugin.my_scan.MyScanPlugin")
                    .getDeclaredConstructor().newInstance();
            // The "my-scan" command receives "foo" as its target.
            String out = captureOut(() -> StartPlugin.start(plugin, new String[]{"my-scan", "foo"}));
            assertTrue(out.contains("my_scan 插件已加载"), out);
            assertTrue(out.contains("[MyScanPlugin] 执行: target=foo"), out);
        }
    }

    @Test
    void pluginIdMustBeSnakeCase() {
        // Upper case, a hyphen and a leading digit are each rejected.
        for (String id : new String[]{"MyScan", "my-scan", "1scan"}) {
            assertThrows(IllegalArgumentException.class,
                    () -> PluginTemplate.generate(tmp, id, "X", "a.X", "X"));
        }
        // Failed validation leaves the directory empty.
        assertFalse(Files.exists(tmp.resolve("settings.gradle")));
    }

    static String captureOut(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The replacement stream flushes automatically and writes UTF-8 so Chinese text survives.
        // The original stream is restored in finally even if the action throws.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
