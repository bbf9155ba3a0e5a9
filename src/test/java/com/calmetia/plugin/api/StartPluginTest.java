/*
 * Runs a small test plugin through StartPlugin with the standalone context and checks command
 * dispatch, the help listing, the event bus, GUI launch, lifecycle hooks and tasks. EchoPlugin
 * registers a "say" command that records its arguments, and subscribes itself to the bus,
 * answering McpCallEvent by joining the arguments with spaces. Each test builds a fresh plugin, so
 * no command or bus state carries over.
 */
package com.calmetia.plugin.api;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.swing.SwingUtilities;

import com.calmetia.plugin.api.event.McpCallEvent;
import com.calmetia.plugin.api.event.McpToolResult;
import com.calmetia.plugin.api.event.Subscribe;
import com.calmetia.plugin.api.gui.GUIComponent;
import org.junit.jupiter.api.Test;

class StartPluginTest {

    /** 测试用插件：注册一个命令，并在事件总线上应答 McpCallEvent */
    static class EchoPlugin extends AbstractPlugin {
        /**
         * Arguments received by the say command, in order.
         */
        final List<String> received = new ArrayList<>();
        /**
         * Count how many times onEnable and onDisable actually ran.
         */
        int enables, disables;

        @Override public String getPluginId() { return "echo"; }
        @Override public String getName() { return "Echo"; }
        @Override public String getVersion() { return "1.0.0"; }
        @Override public String getDescription() { return "回显插件"; }

        @Override
        public void onLoad(PluginContext context) {
            // super.onLoad keeps the context; before that, submitTask throws, as a test below
            // shows.
            super.onLoad(context);
            context.registerCommand("say", "回显参数", args -> received.addAll(List.of(args)));
            context.getEventBus().register(this);
        }

        @Override public void onEnable() { enables++; }
        @Override public void onDisable() { disables++; }

        @Subscribe
        public void onCall(McpCallEvent e) {
            // markDone after setResult releases any thread waiting in await with this result.
            e.setResult(McpToolResult.success(e.getToolName(), String.join(" ", e.getArgs()), 1));
            e.markDone();
        }
    }

    @Test
    void commandGetsArgumentsAfterItsName() {
        EchoPlugin p = new EchoPlugin();
        // A leading --verbose is skipped, and dispatch passes only the words after "say".
        StartPlugin.start(p, new String[]{"--verbose", "say", "a", "b"});
        assertEquals(List.of("a", "b"), p.received);
    }

    @Test
    void helpListsRegisteredCommands() {
        String out = PluginTemplateTest.captureOut(() -> StartPlugin.start(new EchoPlugin(), new String[]{"help"}));
        assertTrue(out.contains("Echo v1.0.0"), out);
        // The command is listed indented with its description, and with no GUI component the gui
        // entry is absent.
        assertTrue(out.matches("(?s).*\\n  say +回显参数\\n.*"), out);
        assertFalse(out.contains("gui / --gui"), out);
    }

    @Test
    void subscriberAnswersCallAndTimesOutWithoutOne() {
        EchoPlugin p = new EchoPlugin();
        // "help" is used only to load the plugin and build its context and bus.
        StartPlugin.start(p, new String[]{"help"});

        McpCallEvent call = new McpCallEvent("echo", new String[]{"x", "y"});
        p.getContext().getEventBus().post(call);
        // await returns the result the subscriber set, provided it arrives within 1000 ms.
        McpToolResult r = call.await(1000);
        assertTrue(r.isSuccess());
        assertEquals("x y", r.getOutput());

        // With no subscriber left, await returns a result with timeout status after 50 ms instead
        // of throwing.
        p.getContext().getEventBus().unregister(p);
        McpCallEvent unanswered = new McpCallEvent("echo", null);
        p.getContext().getEventBus().post(unanswered);
        assertEquals(McpToolResult.STATUS_TIMEOUT, unanswered.await(50).getStatus());
    }

    @Test
    void subscribersOfSupertypesGetTheEventOnce() {
        List<String> calls = new ArrayList<>();
        // One handler takes the exact event type and the other takes Object. An McpCallEvent must
        // reach each handler once, and a String must reach only the Object handler.
        Object listener = new Object() {
            @Subscribe public void a(McpCallEvent e) { calls.add("a"); }
            @Subscribe public void any(Object e) { calls.add("any"); }
        };
        EchoPlugin p = new EchoPlugin();
        StartPlugin.start(p, new String[]{"help"});
        p.getContext().getEventBus().register(listener);

        p.getContext().getEventBus().post(new McpCallEvent("echo", null));
        // Sorting keeps the assertion independent of the order in which the two handlers run.
        Collections.sort(calls);
        assertEquals(List.of("a", "any"), calls);
        calls.clear();
        p.getContext().getEventBus().post("text");
        assertEquals(List.of("any"), calls);
    }

    @Test
    void guiFlagWithGuiCommandOnlyOpensTheWindow() throws Exception {
        List<String> opened = new ArrayList<>();
        EchoPlugin p = new EchoPlugin() {
            @Override public void onLoad(PluginContext context) {
                super.onLoad(context);
                // The Runnable is the open action, and "--gui" together with "gui" should run only
                // it.
                context.registerGUIComponent(new GUIComponent("w", "window", "窗口", "echo", "Echo", null, () -> opened.add("w"), 0));
            }
        };
        StartPlugin.start(p, new String[]{"--gui", "gui"});
        // Waits for the event dispatch thread to drain, since the window is opened there.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("w"), opened);
    }

    @Test
    void lifecycleAndTasksGoThroughContext() throws Exception {
        EchoPlugin p = new EchoPlugin();
        assertThrows(UnsupportedOperationException.class, () -> p.submitTask(() -> 1));

        // Calling onLoad directly leaves the plugin enabled without calling onEnable.
        p.onLoad(new StartPlugin.StandaloneContext(p, false));
        assertTrue(p.isEnabled());
        assertEquals(0, p.enables);
        // Hooks run only on a real change, so the repeated false does nothing, giving one enable
        // and one disable.
        p.setEnabled(true);
        p.setEnabled(false);
        p.setEnabled(false);
        p.setEnabled(true);
        assertEquals(1, p.enables);
        assertEquals(1, p.disables);

        // Tasks run on a thread other than the caller's.
        assertNotSame(Thread.currentThread(), p.submitTask(Thread::currentThread).get());
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> p.submitTask(1, () -> { sleep(3000); return 0; }).get());
        assertInstanceOf(TimeoutException.class, e.getCause());
    }

    private static void sleep(long ms) {
        // Interruption is ignored, since the sleep only has to outlast the task's limit.
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { }
    }
}
