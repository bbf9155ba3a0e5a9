/*
 * Runs a plugin on its own, outside any host: it builds a StandaloneContext, calls the plugin's
 * onLoad and then onLoaded, and then either opens the first registered GUI component on the Swing
 * event thread or passes the first non-option argument to the command handler the plugin
 * registered. The nested StandaloneContext keeps commands, menu items and GUI components in plain
 * collections and runs async tasks on a two-thread scheduled pool. SimpleEventBus delivers posted
 * events by reflection to @Subscribe methods. Registration has to happen inside onLoad or
 * onLoaded, because dispatch reads the command map and GUI list right after those calls return.
 */
package com.calmetia.plugin.api;

import com.calmetia.plugin.api.event.EventBus;
import com.calmetia.plugin.api.event.Subscribe;
import com.calmetia.plugin.api.gui.GUIComponent;
import com.calmetia.plugin.api.menu.MenuItem;

import java.awt.Window;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

/**
 * 插件独立启动入口。插件 main 方法用这一行 1 次调用即可独立运行。
 *
 * <pre>{@code
 *   public static void main(String[] args) {
 *       StartPlugin.auto(new MyPlugin(), args);
 *   }
 * }</pre>
 *
 * {@code auto} 默认行为:
 *   - 传了 {@code --gui} → GUI 模式; 无命令或命令为 {@code gui} 时打开第一个 GUI 组件
 *   - 否则把第一个非 option 参数当作命令, 调用 plugin 注册的对应处理器
 *   - 无命令或 {@code help} / {@code --help} / {@code -h} → 打印可用命令
 *
 * 命令由 {@link StandaloneContext} 在 plugin 注册时记录, 并由本类分发。
 */
public final class StartPlugin {

    private StartPlugin() {}

    /** CLI 模式 — 解析第一个非 option 参数作为命令名, 调 plugin 注册的对应命令 */
    public static void start(Plugin plugin, String[] args) {
        // This passes gui=false, but a --gui or -g argument still switches start0 to GUI dispatch
        // while it parses arguments.
        start0(plugin, args, false);
    }

    /** 强制启动 GUI */
    public static void startWithGui(Plugin plugin, String[] args) {
        // Forcing gui=true applies the dark look-and-feel before the context is built. Dispatch
        // still falls back to command handling if no GUI component is registered or a command
        // other than gui is given.
        start0(plugin, args, true);
    }

    /** 自动选择 */
    public static void auto(Plugin plugin, String[] args) {
        // Only the exact --gui string is checked here, so -g on its own skips the look-and-feel
        // step but still selects GUI dispatch later in start0.
        boolean gui = args != null && List.of(args).contains("--gui");
        start0(plugin, args, gui);
    }

    private static void start0(Plugin plugin, String[] args, boolean gui) {
        // A null plugin is rejected up front. Null args are treated as no arguments, so the
        // parsing loop below needs no null check.
        if (plugin == null) throw new IllegalArgumentException("plugin \u4e0d\u80fd\u4e3a null");
        if (args == null) args = new String[0];

        // 准备 ctx
        if (gui) {
            // The FlatDarkLaf class is loaded by reflection, so it is optional: if it is absent or
            // setup fails, the exception is swallowed and Swing keeps its default look. This runs
            // before onLoad, so windows the plugin builds there use the theme.
            try {
                Class<?> laf = Class.forName("com.formdev.flatlaf.FlatDarkLaf");
                laf.getMethod("setup").invoke(null);
            } catch (Exception ignored) {}
        }
        // The context has to exist before onLoad, because the plugin registers its commands and
        // GUI components on it while loading.
        StandaloneContext ctx = new StandaloneContext(plugin, gui);

        // 调 plugin.onLoad(ctx) + onLoaded
        try { plugin.onLoad(ctx); }
        catch (Exception e) {
            // A failing onLoad ends the run and onLoaded is never called. Shutting down the
            // executor keeps its non-daemon pool threads from holding the JVM open.
            System.err.println("[StartPlugin] onLoad \u5931\u8d25: " + plugin.getPluginId());
            e.printStackTrace(System.err);
            ctx.shutdown();
            return;
        }
        try { plugin.onLoaded(); }
        catch (Exception e) {
            // onLoaded runs only after onLoad succeeded, and a failure here is handled the same
            // way.
            System.err.println("[StartPlugin] onLoaded \u5931\u8d25: " + plugin.getPluginId());
            e.printStackTrace(System.err);
            ctx.shutdown();
            return;
        }

        // 找出要执行的命令 — 第一个非 option 参数
        String command = null;
        // from marks where the command's own arguments begin. For args [-v, run, a, b], -v is
        // skipped (from=1), run becomes the command (from=2) and rest=[a, b]. For [--gui, -x,
        // list, y], --gui sets gui, -x moves from to 2, list is the command and rest=[y].
        int from = 0;
        for (int i = 0; i < args.length; i++) {
            // -g is honoured only here, so it enables GUI dispatch but not the look-and-feel step
            // that already ran. Neither flag moves from.
            if ("--gui".equals(args[i]) || "-g".equals(args[i])) { gui = true; continue; }
            // Any other dash-prefixed token is treated as an option, and from moves past it so the
            // handler does not receive it.
            if (args[i].startsWith("-")) { from = i + 1; continue; }
            command = args[i]; from = i + 1; break;
        }
        // rest holds everything after the command word and is handed to a handler only when a
        // command was found.
        String[] rest = new String[args.length - from];
        System.arraycopy(args, from, rest, 0, rest.length);

        // 调度
        if (gui) {
            // listGUIComponents returns a copy, so the lambda below works on the snapshot taken
            // here.
            List<GUIComponent> gc = ctx.listGUIComponents();
            // A window opens only when at least one component exists and the command is absent or
            // gui. Any other command, or an empty component list, falls through to normal command
            // dispatch.
            if (!gc.isEmpty() && (command == null || "gui".equalsIgnoreCase(command))) {
                // The component is shown on the Swing event thread. Its launcher takes priority;
                // otherwise it is made visible only if it is itself a Window, and anything else
                // stays unshown.
                SwingUtilities.invokeLater(() -> {
                    GUIComponent first = gc.get(0);
                    if (first.hasLauncher()) first.getLauncher().run();
                    else if (first.getComponent() instanceof Window) ((Window) first.getComponent()).setVisible(true);
                });
                // This returns without shutting the context down, so the executor and event bus
                // remain usable while the window is open.
                return;     // 仅 gui 模式, 不再 continue
            }
        }
        // With no command, or with help, --help or -h, help is printed and the context is shut
        // down. help is matched case-insensitively, while the dash forms must match exactly.
        if (command == null || "help".equalsIgnoreCase(command)
                || "--help".equals(command) || "-h".equals(command)) {
            printHelp(ctx, plugin);
            ctx.shutdown();
            return;
        }

        // Lookup is exact and case-sensitive against the names given to registerCommand. In GUI
        // mode with no registered component, gui also arrives here and counts as unknown unless
        // the plugin registered it.
        Consumer<String[]> handler = ctx.commands.get(command);
        // An unknown name prints help and exits with status 1. A handler that throws exits with
        // status 2.
        if (handler == null) {
            System.err.println("[-] \u672a\u77e5\u547d\u4ee4: " + command);
            printHelp(ctx, plugin);
            System.exit(1); return;
        }
        // The handler runs on the calling thread and receives only the arguments after the command
        // name.
        try { handler.accept(rest); }
        catch (Exception e) {
            System.err.println("[-] \u547d\u4ee4\u6267\u884c\u5931\u8d25: " + command);
            e.printStackTrace(System.err);
            System.exit(2);
        }
        // This is reached only when the handler returned normally. shutdown refuses new async
        // tasks but lets tasks already submitted finish.
        ctx.shutdown();
    }

    /**
     * Commands are listed in registration order because registered is a LinkedHashMap. %-20s pads
     * names to 20 columns, so longer names push the description right, and a null description
     * prints as empty. The gui line appears only when GUI components exist.
     */
    private static void printHelp(StandaloneContext ctx, Plugin plugin) {
        System.out.println(plugin.getName() + " v" + plugin.getVersion());
        System.out.println(plugin.getDescription());
        System.out.println();
        System.out.println("\u53ef\u7528\u547d\u4ee4:");
        for (Map.Entry<String, StandaloneContext.RegisteredCommand> e : ctx.registered.entrySet()) {
            StandaloneContext.RegisteredCommand rc = e.getValue();
            System.out.printf("  %-20s %s%n", rc.name, rc.description != null ? rc.description : "");
        }
        if (!ctx.listGUIComponents().isEmpty())
            System.out.println("  gui / --gui         \u6253\u5f00 GUI \u7a97\u53e3");
        System.out.println("  help                \u663e\u793a\u5e2e\u52a9");
        System.out.println();
        System.out.println("\u7528\u6cd5: " + plugin.getPluginId() + " <\u547d\u4ee4> [\u53c2\u6570...]");
    }

    // ============================ StandaloneContext ============================

    /** 最小 PluginContext 实现, 专为独立运行插件: 记录注册的命令、菜单项和 GUI 组件,
     * 数据目录位于系统临时目录。 */
    static class StandaloneContext implements PluginContext {
        private final Plugin plugin;
        private final Path pluginDataDir;
        /**
         * registerCommand and unregisterCommand always update commands and registered together.
         * commands serves dispatch and isCommandRegistered, and registered serves help text.
         * Registering an existing name again replaces its entry but keeps its original position.
         */
        private final Map<String, Consumer<String[]>> commands = new LinkedHashMap<>();
        private final Map<String, RegisteredCommand> registered = new LinkedHashMap<>();
        /**
         * The order here decides which component start0 opens: it always takes index 0, the first
         * one registered.
         */
        private final List<GUIComponent> guiComponents = new ArrayList<>();
        private final List<MenuItem> menuItems = new ArrayList<>();
        /**
         * Every executeAsync task runs on these two threads. After shutdown, supplyAsync is
         * rejected with RejectedExecutionException.
         */
        private final ScheduledExecutorService execSvc = Executors.newScheduledThreadPool(2);
        private final SimpleEventBus eventBus = new SimpleEventBus();
        /**
         * volatile, so a value cleared by shutdown or setEnabled is seen by pool threads that call
         * isEnabled.
         */
        private volatile boolean enabled = true;

        StandaloneContext(Plugin plugin, boolean withGui) {
            this.plugin = plugin;
            // Data lives under the JVM temp directory in calmetia-standalone-<pluginId>, so the
            // same plugin finds it again on later runs. If creating the folder fails, the error is
            // ignored and the path is still stored.
            Path base = Paths.get(System.getProperty("java.io.tmpdir"), "calmetia-standalone-" + plugin.getPluginId());
            try { Files.createDirectories(base); } catch (Exception ignored) {}
            this.pluginDataDir = base;
        }

        void shutdown() {
            enabled = false;
            execSvc.shutdown();
        }

        @Override public String getPluginName() { return plugin.getName(); }
        @Override public String getPluginId() { return plugin.getPluginId(); }
        @Override public EventBus getEventBus() { return eventBus; }
        @Override public Path getPluginDataDir() { return pluginDataDir; }
        /**
         * The plugin directory is the process working directory.
         */
        @Override public Path getPluginDir() { return Paths.get("."); }
        @Override public void log(String level, String message) {
            System.out.printf("[%s] [%s] %s%n", level, plugin.getPluginId(), message);
        }

        @Override public void registerCommand(String name, String description,
                                              Consumer<String[]> handler) {
            // The handler goes into both maps, and the description is kept for help output.
            commands.put(name, handler);
            registered.put(name, new RegisteredCommand(name, description, handler));
        }
        /**
         * usage is discarded, so help shows only the description.
         */
        @Override public void registerCommand(String name, String description, String usage,
                                              Consumer<String[]> handler) {
            registerCommand(name, description, handler);
        }
        /**
         * usage and the parameter definitions are discarded, and only name, description and
         * handler are kept.
         */
        @Override public void registerCommand(String name, String description, String usage,
                                              Consumer<String[]> handler,
                                              List<ParameterDefinition> parameters) {
            registerCommand(name, description, handler);
        }
        @Override public void unregisterCommand(String name) {
            commands.remove(name); registered.remove(name);
        }
        @Override public boolean isCommandRegistered(String name) { return commands.containsKey(name); }

        @Override public void registerMenuItem(MenuItem item) { menuItems.add(item); }
        @Override public void unregisterMenuItem(String id) {
            // Every item with a matching id is removed, not only the first.
            menuItems.removeIf(m -> m.getId().equals(id));
        }

        @Override public void registerGUIComponent(GUIComponent c) { guiComponents.add(c); }
        @Override public void unregisterGUIComponent(String id) { guiComponents.removeIf(c -> c.getId().equals(id)); }
        /**
         * Only components that have a launcher can be shown this way. A matching id without a
         * launcher falls through to the not-found message. The launcher runs later on the Swing
         * event thread.
         */
        @Override public void showGUI(String id) {
            for (GUIComponent c : guiComponents) {
                if (c.getId().equals(id) && c.hasLauncher()) {
                    SwingUtilities.invokeLater(c.getLauncher());
                    return;
                }
            }
            System.err.println("[-] GUI \u7ec4\u4ef6\u672a\u627e\u5230: " + id);
        }
        @Override public List<GUIComponent> listGUIComponents() {
            // A copy is returned, so callers can iterate over it or keep it while registrations
            // change.
            return new ArrayList<>(guiComponents);
        }

        @Override public InputStream getResourceAsStream(String path) {
            // The path is resolved through the plugin class's own class loader, so it is taken
            // from the classpath root without a leading slash.
            return plugin.getClass().getClassLoader().getResourceAsStream(path);
        }
        @Override public Path getResourcePath(String path) {
            try {
                // null is returned when the resource is missing or its URI cannot become a Path,
                // for example a jar: URI that has no open file system.
                URL u = plugin.getClass().getClassLoader().getResource(path);
                return u != null ? Paths.get(u.toURI()) : null;
            } catch (Exception e) { return null; }
        }

        @Override public <T> CompletableFuture<T> executeAsync(Supplier<T> task) {
            return CompletableFuture.supplyAsync(task, execSvc);
        }
        @Override public <T> CompletableFuture<T> executeAsync(long timeout,
                                                               TimeUnit unit,
                                                               Supplier<T> task) {
            // orTimeout completes this same future exceptionally with a TimeoutException once the
            // time runs out, but the task keeps running on the pool.
            CompletableFuture<T> c = CompletableFuture.supplyAsync(task, execSvc);
            c.orTimeout(timeout, unit); return c;
        }
        @Override public <T> T executeWithTimeout(long timeout, TimeUnit unit,
                                                  Supplier<T> task)
                throws TimeoutException {
            // This blocks the calling thread. A timeout is rethrown unchanged, while task failures
            // and interruption are wrapped in RuntimeException.
            try { return executeAsync(task).get(timeout, unit); }
            catch (TimeoutException e) { throw e; }
            catch (Exception e) { throw new RuntimeException(e); }
        }

        @Override public boolean isEnabled() { return enabled; }
        @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }

        /** 内部: 注册的命令包装 */
        static class RegisteredCommand {
            final String name, description;
            /**
             * This duplicates the handler in commands; printHelp reads only name and description.
             */
            final Consumer<String[]> handler;
            RegisteredCommand(String n, String d, Consumer<String[]> h) {
                this.name = n; this.description = d; this.handler = h;
            }
        }
    }

    /** 简单 in-memory EventBus */
    static class SimpleEventBus implements EventBus {
        /**
         * Keys are the parameter types of subscriber methods. The lists hold listener objects, not
         * methods, so post scans each listener's methods again for every event.
         */
        private final Map<Class<?>, List<Object>> subs = new ConcurrentHashMap<>();

        @Override public void register(Object listener) {
            // Only methods declared directly on the listener's class are scanned, not inherited
            // ones. Each one-parameter @Subscribe method files the listener under that parameter
            // type.
            for (Method m : listener.getClass().getDeclaredMethods()) {
                if (m.getParameterCount() == 1
                        && m.isAnnotationPresent(Subscribe.class)) {
                    Class<?> type = m.getParameterTypes()[0];
                    List<Object> list = subs.computeIfAbsent(type, k -> Collections.synchronizedList(new ArrayList<>()));
                    // contains uses equals, so a listener declaring two methods for the same type
                    // is listed only once under it.
                    if (!list.contains(listener)) list.add(listener);
                }
            }
        }
        @Override public void unregister(Object listener) {
            // The listener is removed from every type list; lists left empty stay in the map.
            subs.values().forEach(list -> list.remove(listener));
        }
        @Override public void post(Object event) {
            // 订阅父类或接口类型的监听者也能收到事件; 每个监听者只处理一次
            Set<Object> listeners = new LinkedHashSet<>();
            // Suppose a listener has onAny(Object) and onCall(McpCallEvent) and so sits under both
            // keys. Posting an McpCallEvent matches both keys, the set keeps the listener once,
            // and both methods are invoked. The map's iteration order decides the listener order
            // across types.
            subs.forEach((type, l) -> { if (type.isAssignableFrom(event.getClass())) listeners.addAll(l); });
            for (Object l : listeners) {
                // Delivery runs synchronously on the posting thread.
                for (Method m : l.getClass().getDeclaredMethods()) {
                    if (m.getParameterCount() == 1
                            && m.isAnnotationPresent(Subscribe.class)
                            && m.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                        try {
                            // This lets private or package-private subscriber methods be invoked.
                            m.setAccessible(true);
                            m.invoke(l, event);
                        } catch (Exception e) {
                            // A failing subscriber method is reported and skipped, and the
                            // remaining methods and listeners still get the event.
                            System.err.println("[-] \u4e8b\u4ef6\u5904\u7406\u5931\u8d25: " + m.getName());
                            e.printStackTrace(System.err);
                        }
                    }
                }
            }
        }
    }
}
