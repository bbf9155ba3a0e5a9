/*
 * Generates a new plugin project skeleton on disk, either from the command line through main or
 * from code through the public generate overloads. main turns the arguments into an id, an
 * optional display name and an Options instance, checks the id, derives the name and main class,
 * then calls generate. generate checks its inputs again and creates the directories. It derives
 * the package, class name and kebab-case command names once, then passes them to the builders that
 * write settings.gradle, build.gradle, the main Java class and a PNG logo. The Options flags
 * decide whether GUI command, window, menu item and extra imports appear in the generated text.
 */
package com.calmetia.plugin.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * CalmeTia 插件工程模板生成工具。
 *
 * <p>使用方式:</p>
 * <pre>{@code
 * # 基本生成 (含 GUI + 菜单)
 * java -jar calmetia-sdk.jar --example my_scan --name MyScanPlugin
 *
 * # 纯 CLI 模式 (不生成任何 GUI 代码)
 * java -jar calmetia-sdk.jar --example my_scan --no-gui
 *
 * # 纯 CLI 模式, 同时显式关闭菜单
 * java -jar calmetia-sdk.jar --example my_scan --no-gui --no-menu
 * }</pre>
 *
 * <p>命令规范:</p>
 * <ul>
 *   <li>1-2 个命令: 主命令（带参数）、GUI 命令（含 GUI 时）</li>
 *   <li>命令参数格式: <code>-x</code> / <code>--xx</code> / <code>-xx</code></li>
 * </ul>
 */
public final class PluginTemplate {

    /**
     * Private so the class cannot be instantiated; every member is static or nested.
     */
    private PluginTemplate() { }

    /**
     * Scans arguments left to right, so a repeated flag overrides an earlier one, and arguments it
     * does not recognise are ignored. A flag that needs a value (--example, --name) takes the next
     * argument only if one exists; a trailing bare flag is skipped.
     */
    public static void main(String[] args) {
        String pluginId = null;
        String pluginName = null;
        Options options = Options.defaults();

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("--example".equals(arg) && i + 1 < args.length) {
                // The pre-increment moves past the consumed value, so "--example my_scan" does not
                // rescan "my_scan" as a flag.
                pluginId = args[++i];
            } else if ("--name".equals(arg) && i + 1 < args.length) {
                pluginName = args[++i];
            } else if ("--no-gui".equals(arg)) {
                // --no-gui clears all three flags, so order matters: "--with-fx --no-gui" ends
                // with JavaFX off, while "--no-gui --with-fx" turns it back on.
                options.withGui(false).withMenu(false).withJavaFx(false);
            } else if ("--no-menu".equals(arg)) {
                options.withMenu(false);
            } else if ("--with-fx".equals(arg)) {
                options.withJavaFx(true);
            } else if ("-h".equals(arg) || "--help".equals(arg)) {
                // Help wins immediately: usage is printed and main returns with status 0, even if
                // later arguments would have been invalid.
                printUsage();
                return;
            }
        }

        // Exit status 1 is used for a missing or malformed id; status 2 is reserved for failures
        // inside generate.
        if (pluginId == null || pluginId.isEmpty()) {
            printUsage();
            System.exit(1);
        }

        // The id must start with a lowercase letter and may then contain only lowercase letters,
        // digits and underscores. For example "my_scan" and "scan2" pass, while "MyScan", "1scan"
        // and "my-scan" fail. Trailing or doubled underscores such as "a__" still pass.
        if (!pluginId.matches("^[a-z][a-z0-9_]*$")) {
            System.err.println("[错误] --example 必须是 snake_case 格式: " + pluginId);
            System.exit(1);
        }

        if (pluginName == null || pluginName.isEmpty()) {
            // Without --name the display name comes from the id, e.g. "my_scan" becomes "MyScan".
            pluginName = derivePascalName(pluginId);
        }

        // The id doubles as the last package segment. For id my_scan and name MyScan, the main
        // class is com.calmetia.plugin.my_scan.MyScan. The description is simply the display name.
        String mainClass = "com.calmetia.plugin." + pluginId + "." + pluginName;
        String description = pluginName;

        // The output directory is resolved against the current working directory and named after
        // the id, e.g. ./my_scan.
        Path outDir = Paths.get(pluginId);

        try {
            generate(outDir, pluginId, pluginName, mainClass, description, options);
        } catch (Exception e) {
            System.err.println("[错误] " + e.getMessage());
            System.exit(2);
        }
    }

    private static void printUsage() {
        System.out.println("CalmeTia 插件工程模板生成工具");
        System.out.println();
        System.out.println("用法: java -jar calmetia-sdk.jar --example <pluginId> [options]");
        System.out.println();
        System.out.println("示例:");
        System.out.println("  java -jar calmetia-sdk.jar --example my_scan --name MyScanPlugin");
        System.out.println("  java -jar calmetia-sdk.jar --example my_scan --no-gui");
        System.out.println("  java -jar calmetia-sdk.jar --example my_scan --no-gui --no-menu");
        System.out.println();
        System.out.println("参数:");
        System.out.println("  --example <id>   必需，snake_case 格式，如 my_scan");
        System.out.println("                  同时作为输出目录、包名、类名前缀");
        System.out.println("  --name <name>    可选，PascalCase 显示名");
        System.out.println("                  缺省时由 pluginId 自动衍生 (my_scan -> MyScan)");
        System.out.println("  --no-gui         不生成任何 GUI 代码 (隐含 --no-menu), 模板纯 CLI");
        System.out.println("  --no-menu        不生成菜单项 (仅在含 GUI 时生效)");
        System.out.println("  --with-fx        启用 JavaFX 扩展 (实验性)");
    }

    // -------------------- 公共 API --------------------

    /** @see #generate(Path, String, String, String, String, Options) */
    public static List<Path> generate(Path outDir,
                                      String pluginId,
                                      String pluginName,
                                      String mainClass,
                                      String description) throws IOException {
        // Convenience overload that uses a fresh default Options, so GUI and menu code are
        // generated.
        return generate(outDir, pluginId, pluginName, mainClass, description, Options.defaults());
    }

    /**
     * 在 outDir 下生成插件工程骨架。
     *
     * @param outDir      输出目录，不存在时自动创建
     * @param pluginId    snake_case 格式，唯一标识 (如 my_scan)
     * @param pluginName  PascalCase 显示名
     * @param mainClass   完全限定主类名
     * @param description 插件描述
     * @param options     生成选项（是否含 GUI / 菜单 等）
     * @return 生成的文件列表
     */
    public static List<Path> generate(Path outDir,
                                      String pluginId,
                                      String pluginName,
                                      String mainClass,
                                      String description,
                                      Options options) throws IOException {
        // Checked here as well as in main because generate is public. These exceptions are thrown
        // before any directory is created, so a rejected call leaves nothing on disk.
        if (pluginId == null || pluginId.isEmpty()) {
            throw new IllegalArgumentException("pluginId 不能为空");
        }
        if (!pluginId.matches("^[a-z][a-z0-9_]*$")) {
            throw new IllegalArgumentException("pluginId 必须为 snake_case 格式: " + pluginId);
        }
        if (pluginName == null || pluginName.isEmpty()) {
            throw new IllegalArgumentException("pluginName 不能为空");
        }
        if (mainClass == null || mainClass.isEmpty()) {
            throw new IllegalArgumentException("mainClass 不能为空");
        }
        // A null options argument is treated as the defaults rather than failing.
        if (options == null) {
            options = Options.defaults();
        }

        // createDirectories succeeds if the directory already exists. Later writes replace
        // existing files of the same name.
        Files.createDirectories(outDir);

        // Splits the main class at its last dot: "com.calmetia.plugin.my_scan.MyScan" gives
        // package "com.calmetia.plugin.my_scan" and class "MyScan". With no dot, both helpers
        // return the whole string.
        String packageName = extractPackage(mainClass);
        String className = extractSimpleName(mainClass);
        // "my_scan" becomes command "my-scan", and the GUI command becomes "my-scan-gui". The GUI
        // name stays null without GUI; every later use is guarded by the GUI flag.
        String commandName = toKebabCase(pluginId);
        String guiCommandName = options.isWithGui() ? commandName + "-gui" : null;

        // Source directory mirrors the package path, e.g.
        // my_scan/src/main/java/com/calmetia/plugin/my_scan.
        Path srcDir = outDir.resolve("src/main/java").resolve(packageName.replace('.', '/'));
        Path resDir = outDir.resolve("src/main/resources/images");
        Files.createDirectories(srcDir);
        Files.createDirectories(resDir);

        // Collects paths in write order (settings.gradle, build.gradle, main class, logo), which
        // is also the order returned and printed.
        List<Path> created = new ArrayList<>();

        // 1. settings.gradle
        created.add(write(outDir.resolve("settings.gradle"),
                "rootProject.name = '" + commandName + "-plugin'\n"));

        // 2. build.gradle
        String buildGradle = buildGradleContent(pluginId, pluginName, mainClass, description, options);
        created.add(write(outDir.resolve("build.gradle"), buildGradle));

        // 3. 主类
        String javaMain = javaContent(packageName, className, pluginId, pluginName,
                description, commandName, guiCommandName, options);
        // The file is named after the class, as Java requires for a public top-level class.
        created.add(write(srcDir.resolve(className + ".java"), javaMain));

        // 4. 默认 Logo (程序生成一张占位图)
        Path logoPath = resDir.resolve(commandName + "-logo.png");
        writeDefaultLogo(logoPath);
        // Added by hand because writeDefaultLogo returns nothing, unlike write.
        created.add(logoPath);

        System.out.println("[PluginTemplate] 模板项目已生成: " + outDir.toAbsolutePath());
        System.out.println("  插件 ID: " + pluginId);
        System.out.println("  主命令:  " + commandName);
        if (options.isWithGui()) {
            System.out.println("  GUI命令: " + guiCommandName);
            System.out.println("  菜单项:  " + (options.isWithMenu() ? "已生成" : "(无, --no-menu)"));
        } else {
            System.out.println("  模式:    纯 CLI (--no-gui)");
        }
        for (Path p : created) {
            // Paths are shown relative to the output directory, e.g. "build.gradle" or
            // "src/main/resources/images/my-scan-logo.png".
            System.out.println("  ✓ " + outDir.relativize(p));
        }
        return created;
    }

    // -------------------- build.gradle --------------------

    private static String buildGradleContent(String pluginId, String pluginName,
                                             String mainClass, String description,
                                             Options options) {
        // Recomputed from pluginId exactly as in generate, so the logoFile path here matches the
        // PNG that generate writes.
        String commandName = toKebabCase(pluginId);
        String deps;
        // Only GUI projects get the flatlaf implementation dependency. The SDK jar is always
        // compileOnly, referenced by a path relative to the generated project.
        if (options.isWithGui()) {
            deps = "dependencies {\n" +
                    "    compileOnly files('../../Java-CalmeTia/build/libs/calmetia-sdk-1.0.0.jar')\n" +
                    "    implementation 'com.formdev:flatlaf:3.5.1'\n" +
                    "}\n";
        } else {
            deps = "dependencies {\n" +
                    "    compileOnly files('../../Java-CalmeTia/build/libs/calmetia-sdk-1.0.0.jar')\n" +
                    "}\n";
        }

        // Ids, names and the description are spliced straight into single-quoted strings in the
        // generated script. In the generated jar block, the Plugin-Logo manifest value comes from
        // the logoFile property when that is non-empty and not "-", otherwise from ext.logoFile,
        // otherwise the empty string.
        return "plugins {\n" +
                "    id 'java'\n" +
                "}\n" +
                "\n" +
                "group = '" + extractPackage(mainClass) + "'\n" +
                "version = '1.0.0'\n" +
                "\n" +
                "java {\n" +
                "    sourceCompatibility = JavaVersion.VERSION_17\n" +
                "    targetCompatibility = JavaVersion.VERSION_17\n" +
                "}\n" +
                "\n" +
                "repositories {\n" +
                "    mavenCentral()\n" +
                "}\n" +
                "\n" +
                deps +
                "\n" +
                "tasks.withType(JavaCompile).configureEach {\n" +
                "    options.encoding = 'UTF-8'\n" +
                "    options.release = 17\n" +
                "}\n" +
                "\n" +
                "// ============================================================\n" +
                "// 插件 Logo 配置\n" +
                "// ------------------------------------------------------------\n" +
                "// logoFile: 资源在 src/main/resources/ 下的相对路径 (png/jpg/jpeg)\n" +
                "// 该值会作为 Plugin-Logo 写入 MANIFEST.MF，宿主优先读取\n" +
                "// 留空或 '-' 时回退到 SDK 默认占位图\n" +
                "// ============================================================\n" +
                "ext {\n" +
                "    logoFile = 'images/" + commandName + "-logo.png'\n" +
                "}\n" +
                "\n" +
                "jar {\n" +
                "    manifest {\n" +
                "        def logoProperty = project.findProperty('logoFile')\n" +
                "        def resolvedLogo = (logoProperty != null\n" +
                "                            && !logoProperty.toString().isEmpty()\n" +
                "                            && logoProperty.toString() != '-')\n" +
                "            ? logoProperty.toString()\n" +
                "            : (ext.has('logoFile') ? ext.logoFile?.toString() : '')\n" +
                "\n" +
                "        attributes(\n" +
                "            'Plugin-Id':          '" + pluginId + "',\n" +
                "            'Plugin-Name':        '" + pluginName + "',\n" +
                "            'Plugin-Version':     project.version,\n" +
                "            'Plugin-Author':      'Example Authors',\n" +
                "            'Plugin-Main-Class':  '" + mainClass + "',\n" +
                "            'Plugin-Description': '" + description + "',\n" +
                "            'Plugin-Website':     'https://plugins.example',\n" +
                "            'Plugin-Aliases':     '" + pluginId + "',\n" +
                "            'Plugin-Min-Java-Version': '17',\n" +
                "            'Plugin-Max-Java-Version': '',\n" +
                "            'Plugin-Core-Dependencies': '',\n" +
                "            'Plugin-Logo':        resolvedLogo ?: ''\n" +
                "        )\n" +
                "    }\n" +
                "    archiveBaseName = '" + commandName + "-plugin'\n" +
                "}\n";
    }

    // -------------------- 主 Java 类 --------------------

    private static String javaContent(String packageName, String className,
                                      String pluginId, String pluginName,
                                      String description, String commandName,
                                      String guiCommandName, Options options) {
        // hasMenu is already false whenever GUI is off, because isWithMenu combines both flags.
        boolean hasGui = options.isWithGui();
        boolean hasMenu = options.isWithMenu();

        // imports
        StringBuilder imports = new StringBuilder();
        // The four API imports and java.util.List are always emitted. GUI adds GUIComponent and
        // the javax.swing wildcard, and the menu adds MenuItem, matching the types the optional
        // bodies use.
        imports.append("import com.calmetia.plugin.api.AbstractPlugin;\n");
        imports.append("import com.calmetia.plugin.api.ParameterDefinition;\n");
        imports.append("import com.calmetia.plugin.api.PluginContext;\n");
        imports.append("import com.calmetia.plugin.api.PluginLogger;\n");
        if (hasGui) {
            imports.append("import com.calmetia.plugin.api.gui.GUIComponent;\n");
            imports.append("import javax.swing.*;\n");
        }
        if (hasMenu) {
            imports.append("import com.calmetia.plugin.api.menu.MenuItem;\n");
        }
        imports.append("\n");
        imports.append("import java.util.List;\n");

        // onLoad body
        StringBuilder onLoadBody = new StringBuilder();
        // In the generated onLoad, super.onLoad runs first and the logger is created before the
        // register methods run, because those methods and the final info call use it.
        onLoadBody.append("    @Override\n");
        onLoadBody.append("    public void onLoad(PluginContext context) {\n");
        onLoadBody.append("        super.onLoad(context);\n");
        onLoadBody.append("        this.logger = new PluginLogger(context);\n");
        onLoadBody.append("        registerCommands();\n");
        // Same condition as the one that emits the registerExtras method below, so the call and
        // the method definition are always generated together.
        if (hasMenu || hasGui) {
            onLoadBody.append("        registerExtras();\n");
        }
        onLoadBody.append("        logger.info(getPluginId() + \" 插件已加载\");\n");
        onLoadBody.append("    }\n");

        // register commands body
        StringBuilder registerCommandsBody = new StringBuilder();
        // The main command is registered with its name, description, usage text, the handleCommand
        // method reference and one parameter definition named "target".
        registerCommandsBody.append("    private void registerCommands() {\n");
        registerCommandsBody.append("        // 唯一主命令\n");
        registerCommandsBody.append("        getContext().registerCommand(\n");
        registerCommandsBody.append("            \"").append(commandName).append("\",\n");
        registerCommandsBody.append("            \"").append(description).append("\",\n");
        registerCommandsBody.append("            \"").append(commandName).append(" [args] [--option]\",\n");
        registerCommandsBody.append("            this::handleCommand,\n");
        registerCommandsBody.append("            List.of(\n");
        registerCommandsBody.append("                new ParameterDefinition(\"target\", \"String\", \"目标参数\", true, \"\")\n");
        registerCommandsBody.append("            )\n");
        registerCommandsBody.append("        );\n");
        if (hasGui) {
            registerCommandsBody.append("\n");
            registerCommandsBody.append("        // 专用 GUI 命令\n");
            registerCommandsBody.append("        getContext().registerCommand(\n");
            registerCommandsBody.append("            \"").append(guiCommandName).append("\",\n");
            registerCommandsBody.append("            \"打开 GUI 界面\",\n");
            // The GUI command opens the window by id "<pluginId>_window". The same id is used when
            // registering the GUIComponent and in the menu action, so all three must stay
            // identical.
            registerCommandsBody.append("            args -> getContext().showGUI(\"").append(pluginId).append("_window\")\n");
            registerCommandsBody.append("        );\n");
        }
        registerCommandsBody.append("    }\n");

        // register extras body (GUI component + menu)
        StringBuilder registerExtrasBody = new StringBuilder();
        if (hasGui || hasMenu) {
            registerExtrasBody.append("    private void registerExtras() {\n");
            if (hasGui) {
                registerExtrasBody.append("        // 注册 GUI 窗口\n");
                // The generated window is built during onLoad: 640x480, disposed on close, with
                // the description shown as a centred label.
                registerExtrasBody.append("        JFrame window = new JFrame(\"").append(pluginName).append("\");\n");
                registerExtrasBody.append("        window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);\n");
                registerExtrasBody.append("        window.setSize(640, 480);\n");
                registerExtrasBody.append("        window.getContentPane().add(new JLabel(\"").append(description).append("\", SwingConstants.CENTER));\n");
                registerExtrasBody.append("        getContext().registerGUIComponent(new GUIComponent(\n");
                registerExtrasBody.append("            \"").append(pluginId).append("_window\",\n");
                registerExtrasBody.append("            \"flatlaf\",\n");
                registerExtrasBody.append("            \"").append(pluginName).append("\",\n");
                registerExtrasBody.append("            getPluginId(), getName(),\n");
                registerExtrasBody.append("            window,\n");
                registerExtrasBody.append("            () -> window.setVisible(true),\n");
                registerExtrasBody.append("            50\n");
                registerExtrasBody.append("        ));\n");
            }
            if (hasMenu) {
                registerExtrasBody.append("        // 注册菜单项\n");
                registerExtrasBody.append("        getContext().registerMenuItem(new MenuItem(\n");
                // The menu item id "<pluginId>_menu" must match the id passed to
                // unregisterMenuItem in the generated onUnload.
                registerExtrasBody.append("            \"").append(pluginId).append("_menu\", ")
                        .append("\"").append(pluginName).append("\", null,\n");
                registerExtrasBody.append("            getPluginId(), getName(),\n");
                registerExtrasBody.append("            () -> getContext().showGUI(\"").append(pluginId).append("_window\"),\n");
                registerExtrasBody.append("            50\n");
                registerExtrasBody.append("        ));\n");
            }
            registerExtrasBody.append("    }\n");
        }

        // onUnload
        StringBuilder onUnloadBody = new StringBuilder();
        // The generated onUnload unregisters the same command names and menu id that onLoad
        // registered, under the same GUI and menu conditions. It calls super.onUnload last, after
        // the final log line.
        onUnloadBody.append("    @Override\n");
        onUnloadBody.append("    public void onUnload() {\n");
        onUnloadBody.append("        getContext().unregisterCommand(\"").append(commandName).append("\");\n");
        if (hasGui) {
            onUnloadBody.append("        getContext().unregisterCommand(\"").append(guiCommandName).append("\");\n");
        }
        if (hasMenu) {
            onUnloadBody.append("        getContext().unregisterMenuItem(\"").append(pluginId).append("_menu\");\n");
        }
        onUnloadBody.append("        logger.info(getPluginId() + \" 插件已卸载\");\n");
        onUnloadBody.append("        super.onUnload();\n");
        onUnloadBody.append("    }\n");

        // Assembles the class in this order: package, imports, Javadoc, class header, logger
        // field, the four identity getters, onLoad, registerCommands, handleCommand, optional
        // registerExtras, then onUnload.
        StringBuilder sb = new StringBuilder();
        sb.append("package ").append(packageName).append(";\n");
        sb.append("\n");
        sb.append(imports);
        sb.append("\n");
        sb.append("/**\n");
        sb.append(" * ").append(description).append("\n");
        // The command list in the generated Javadoc appears only when GUI or menu code exists; a
        // CLI-only class gets just the description line.
        if (hasGui || hasMenu) {
            sb.append(" *\n");
            sb.append(" * <p>命令规范:\n");
            sb.append(" * <ul>\n");
            sb.append(" *   <li>1 个主命令: <b>").append(commandName).append("</b> (参数格式: -x / --xx / -xx)</li>\n");
            if (hasGui) {
                sb.append(" *   <li>1 个 GUI 命令: <b>").append(guiCommandName).append("</b></li>\n");
            }
            if (hasMenu) {
                sb.append(" *   <li>菜单项: 已注册</li>\n");
            }
            sb.append(" * </ul>\n");
        }
        sb.append(" */\n");
        sb.append("public class ").append(className).append(" extends AbstractPlugin {\n");
        sb.append("\n");
        sb.append("    private PluginLogger logger;\n");
        sb.append("\n");
        sb.append("    @Override public String getPluginId() { return \"").append(pluginId).append("\"; }\n");
        sb.append("    @Override public String getName()     { return \"").append(pluginName).append("\"; }\n");
        // Hard-coded to 1.0.0, the same value build.gradle sets as the project version and
        // Plugin-Version.
        sb.append("    @Override public String getVersion()  { return \"1.0.0\"; }\n");
        sb.append("    @Override public String getDescription() { return \"").append(description).append("\"; }\n");
        sb.append("\n");
        sb.append(onLoadBody);
        sb.append("\n");
        sb.append(registerCommandsBody);
        sb.append("\n");
        sb.append("    private void handleCommand(String[] args) {\n");
        sb.append("        // TODO: 实现 CLI 命令逻辑\n");
        // The generated handler takes the first argument as target, or "default" when there are
        // none. A --help anywhere in the arguments prints usage and returns, so ["host", "--help"]
        // only prints usage.
        sb.append("        String target = args.length > 0 ? args[0] : \"default\";\n");
        sb.append("        // 解析 --option / -x 参数\n");
        sb.append("        for (String a : args) {\n");
        sb.append("            if (\"--help\".equals(a)) {\n");
        sb.append("                System.out.println(\"用法: ").append(commandName).append(" <target> [--option]\");\n");
        sb.append("                System.out.println(\"  <target>  目标参数\");\n");
        sb.append("                System.out.println(\"  --option  可选选项\");\n");
        sb.append("                return;\n");
        sb.append("            }\n");
        sb.append("        }\n");
        sb.append("        System.out.println(\"[").append(pluginName).append("] 执行: target=\" + target);\n");
        sb.append("    }\n");
        // The builder stays empty when there is neither GUI nor menu, so no registerExtras method
        // is emitted for CLI-only projects.
        if (registerExtrasBody.length() > 0) {
            sb.append("\n");
            sb.append(registerExtrasBody);
        }
        sb.append("\n");
        sb.append(onUnloadBody);
        sb.append("}\n");
        return sb.toString();
    }

    // -------------------- 资源生成 --------------------

    /**
     * 生成一张 32x32 默认占位 Logo PNG。
     * 蓝色圆角背景，白色字母 "P"。
     */
    private static void writeDefaultLogo(Path target) throws IOException {
        int size = 32;
        // ARGB keeps every pixel outside the drawn rounded rectangle transparent.
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // 背景圆角矩形
        g.setColor(new Color(0x3C, 0x8C, 0xDC));
        // Starting at (2,2) with width and height size-4 (28) leaves a 2-pixel transparent margin
        // on every side; 6,6 is the corner arc size.
        g.fillRoundRect(2, 2, size - 4, size - 4, 6, 6);

        // 居中绘制 "P" 占位字母
        g.setColor(Color.WHITE);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 14);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        String ch = "P";
        // Centres the glyph horizontally. The baseline (size + ascent)/2 - 1 roughly centres the
        // ascent vertically; with an ascent of 13, y = 45/2 - 1 = 21 under integer division.
        int x = (size - fm.stringWidth(ch)) / 2;
        int y = (size + fm.getAscent()) / 2 - 1;
        g.drawString(ch, x, y);

        // Disposed before writing, to release the graphics context; the image pixels are already
        // final.
        g.dispose();
        ImageIO.write(img, "png", target.toFile());
    }

    // -------------------- 工具 --------------------

    private static Path write(Path target, String content) throws IOException {
        // Always writes UTF-8 and replaces any existing content at the target.
        Files.writeString(target, content, StandardCharsets.UTF_8);
        return target;
    }

    private static String extractPackage(String qualifiedName) {
        int idx = qualifiedName.lastIndexOf('.');
        // Requiring idx > 0 means a name with no dot, or one starting with its only dot, is
        // returned whole instead of producing an empty package.
        return idx > 0 ? qualifiedName.substring(0, idx) : qualifiedName;
    }

    private static String extractSimpleName(String qualifiedName) {
        int idx = qualifiedName.lastIndexOf('.');
        return idx > 0 ? qualifiedName.substring(idx + 1) : qualifiedName;
    }

    /** 将 snake_case 转为 kebab-case。 my_scan -> my-scan */
    private static String toKebabCase(String snakeCase) {
        // Ids that pass the snake_case check are already lowercase, so for them only the
        // underscore-to-hyphen swap changes anything.
        return snakeCase.replace('_', '-').toLowerCase();
    }

    /**
     * 从 pluginId 衍生 PascalCase 名 (my_scan → MyScan)
     * 仅用于 --example 简化生成流程。
     */
    static String derivePascalName(String pluginId) {
        // Drops each underscore or hyphen and uppercases the character after it, plus the first
        // character. For example "my_scan" gives "MyScan", "a__b" gives "AB" and "x_2d" gives
        // "X2d", since digits are unaffected. An id made only of separators, such as "__", builds
        // an empty result and is returned unchanged.
        StringBuilder sb = new StringBuilder();
        boolean upperNext = true;
        for (int i = 0; i < pluginId.length(); i++) {
            char c = pluginId.charAt(i);
            if (c == '_' || c == '-') {
                upperNext = true;
                continue;
            }
            sb.append(upperNext ? Character.toUpperCase(c) : c);
            upperNext = false;
        }
        return sb.length() == 0 ? pluginId : sb.toString();
    }

    // -------------------- Options --------------------

    /**
     * 模板生成选项。
     *
     * <pre>{@code
     * Options opts = Options.defaults()
     *     .withGui(true)            // 含 GUI
     *     .withMenu(true)           // 注册菜单项
     *     .withJavaFx(false);       // 不启用 JavaFX
     * }</pre>
     *
     * <p>链式调用：</p>
     * <pre>{@code
     * Options.defaults().withGui(false);       // 纯 CLI 模式
     * Options.defaults().withMenu(false);      // 有 GUI 但不注册菜单
     * }</pre>
     */
    public static final class Options {

        /**
         * Defaults: GUI and menu on, JavaFX off.
         */
        private boolean withGui = true;
        private boolean withMenu = true;
        private boolean withJavaFx = false;

        /**
         * Setters mutate this instance and return it for chaining. defaults() creates a new
         * instance each call, so separate callers never share one.
         */
        public Options withGui(boolean withGui) {
            this.withGui = withGui;
            return this;
        }

        public Options withMenu(boolean withMenu) {
            this.withMenu = withMenu;
            return this;
        }

        public Options withJavaFx(boolean withJavaFx) {
            this.withJavaFx = withJavaFx;
            return this;
        }

        public boolean isWithGui() { return withGui; }

        /**
         * The menu counts only when GUI is on, so withMenu(true) with GUI off still reports false.
         */
        public boolean isWithMenu() { return withMenu && withGui; }

        public boolean isWithJavaFx() { return withJavaFx; }

        public static Options defaults() {
            return new Options();
        }

        /** 纯 CLI 模式 */
        public static Options cliOnly() {
            // Equivalent to main's --no-gui except that the JavaFX flag keeps its default of false
            // instead of being set explicitly.
            return new Options().withGui(false).withMenu(false);
        }

        /** GUI 但不注册菜单 */
        public static Options guiNoMenu() {
            // Keeps the GUI window and GUI command but suppresses the menu item and its
            // unregistration.
            return new Options().withGui(true).withMenu(false);
        }
    }
}
