/*
 * Manages the process-wide Swing look and feel through static state, picking from a fixed set of
 * FlatLaf theme classes. Most public entry points first try to call a method of the same name on a
 * host manager class found by reflection. Only if that class or method cannot be reached, or the
 * call throws, does the work happen locally: the theme is set through UIManager and every open
 * window is refreshed. initialize runs only once, so later changes must go through setTheme. A
 * failed local initialize falls back to the system look and feel and leaves currentTheme null.
 */
package com.calmetia.plugin.api;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * 集中式 Look and Feel 管理器
 * <p>
 * 负责统一管理插件系统的 FlatLaf 主题，所有 GUI 组件通过本类获取和应用主题。
 * 默认使用 FlatLaf 动态主题，支持运行时切换。
 * <p>
 * 若宿主的主管理器可用，调用将委托给宿主管理，避免双重注入。
 */
public class LookAndFeelManager {
    
    /**
     * 支持的可用 FlatLaf 主题
     */
    public enum Theme {
        /**
         * The class name is what UIManager.setLookAndFeel loads. initializeFromProperty also
         * matches on it.
         */
        LIGHT("Flat Light", "com.formdev.flatlaf.FlatLightLaf"),
        DARK("Flat Dark", "com.formdev.flatlaf.FlatDarkLaf"),
        ARC("Arc Dark (IntelliJ)", "com.formdev.flatlaf.intellijthemes.FlatArcDarkIJTheme"),
        ONEDARK("One Dark (IntelliJ)", "com.formdev.flatlaf.intellijthemes.FlatOneDarkIJTheme"),
        MATERIAL_DESIGN_DARK("Material Design Dark (IntelliJ)", "com.formdev.flatlaf.intellijthemes.FlatMaterialDesignDarkIJTheme"),
        IDEA("IntelliJ Light", "com.formdev.flatlaf.intellijthemes.FlatIntelliJLightIJTheme"),
        DRACULA("Dracula (IntelliJ)", "com.formdev.flatlaf.intellijthemes.FlatDraculaIJTheme");
        
        private final String displayName;
        private final String className;
        
        Theme(String displayName, String className) {
            this.displayName = displayName;
            this.className = className;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public String getClassName() {
            return className;
        }
    }
    
    /**
     * Holds DARK unless changed. It becomes null after a fallback to the system look and feel.
     */
    private static Theme currentTheme = Theme.DARK;
    private static boolean initialized = false;
    /** 初始化已委托给宿主时为 true */
    private static boolean hostDelegation = false;
    
    // 宿主的主管理器类名
    private static final String HOST_LAF_MANAGER_CLASS = "com.calmetia.host.LookAndFeelManager";
    
    /**
     * 初始化默认 LookAndFeel（仅调用一次，重复调用无效）
     */
    public static void initialize() {
        initialize(currentTheme);
    }
    
    /**
     * 使用指定的主题初始化 LookAndFeel
     */
    public static void initialize(Theme theme) {
        // 初始化防护：无论本地还是宿主已完成，都不重复执行
        if (initialized) {
            // Once set, a later call does nothing even with a different theme. The flag is also
            // set after host delegation or after a successful fallback.
            return;
        }
        
        // 尝试宿主委托
        if (tryDelegateToHost("initialize", theme)) {
            // After delegation the local currentTheme is left as it was; getCurrentTheme reads the
            // theme back from the host instead.
            hostDelegation = true;
            initialized = true;
            return;
        }
        
        currentTheme = theme;
        
        try {
            // Throws ClassNotFoundException when the FlatLaf class for this theme is not on the
            // classpath.
            UIManager.setLookAndFeel(theme.getClassName());
            
            // 更新已打开的所有窗口的 UI
            if (Window.getWindows().length > 0) {
                // Windows created before this call keep their old UI unless their component trees
                // are refreshed here.
                for (Window window : Window.getWindows()) {
                    if (window != null) {
                        SwingUtilities.updateComponentTreeUI(window);
                    }
                }
            }
            
            initialized = true;
        } catch (UnsupportedLookAndFeelException e) {
            System.err.println("[LookAndFeel] 不支持的 LookAndFeel: " + theme.getDisplayName());
            // Every failure path ends in the system fallback.
            fallbackToSystem();
        } catch (ClassNotFoundException e) {
            System.err.println("[LookAndFeel] 主题类未找到: " + theme.getClassName() + " - " + e.getMessage());
            fallbackToSystem();
        } catch (Exception e) {
            System.err.println("[LookAndFeel] 初始化失败: " + e.getMessage());
            fallbackToSystem();
        }
    }
    
    /**
     * 回退到系统默认 LookAndFeel
     */
    private static void fallbackToSystem() {
        try {
            System.out.println("[LookAndFeel] 回退到系统默认 LookAndFeel");
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            currentTheme = null; // 系统默认不属于任何 FlatLaf 主题
            // If the system look and feel also fails, this line is never reached, so the next
            // initialize call tries again.
            initialized = true;
        } catch (Exception e) {
            System.err.println("[LookAndFeel] 系统 LookAndFeel 也无法加载: " + e.getMessage());
        }
    }
    
    /**
     * 切换主题（运行时切换）
     */
    public static void setTheme(Theme theme) {
        // 尝试宿主委托
        if (tryDelegateToHost("setTheme", theme)) {
            // Delegation is tried even before initialization. Unlike initialize, it does not set
            // hostDelegation.
            return;
        }
        
        if (!initialized) {
            // Before initialization, the requested theme goes through initialize instead, so the
            // once-only guard gets set.
            initialize(theme);
            return;
        }
        
        // currentTheme is assigned before setLookAndFeel, so oldTheme is kept to restore it if
        // loading throws.
        Theme oldTheme = currentTheme;
        try {
            currentTheme = theme;
            UIManager.setLookAndFeel(theme.getClassName());
            
            // 更新已打开的所有窗口的 UI
            for (Window window : Window.getWindows()) {
                if (window != null) {
                    SwingUtilities.updateComponentTreeUI(window);
                }
            }
            
            // oldTheme is null after a system fallback, which prints as the system default.
            System.out.println("[LookAndFeel] 主题已切换: " + (oldTheme != null ? oldTheme.getDisplayName() : "系统默认") + 
                               " -> " + theme.getDisplayName());
        } catch (Exception e) {
            System.err.println("[LookAndFeel] 切换主题失败: " + e.getMessage());
            currentTheme = oldTheme;
        }
    }
    
    /**
     * 获取当前主题（已回退到系统默认 LookAndFeel 时为 null）
     */
    public static Theme getCurrentTheme() {
        // 尝试从宿主同步当前主题
        if (tryDelegateToHostGetTheme()) {
            // A true result means the host's theme was just copied into currentTheme. Both
            // branches return the field.
            return currentTheme;
        }
        return currentTheme;
    }
    
    /**
     * 检查是否已初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }
    
    /**
     * 检查是否已切换到宿主管理器
     */
    public static boolean isHostDelegated() {
        return hostDelegation;
    }
    
    /**
     * 列出所有可用主题
     */
    public static void listAvailableThemes() {
        // 尝试宿主委托
        if (tryDelegateToHost("listAvailableThemes")) {
            return;
        }
        
        System.out.println("可用 FlatLaf 主题:");
        for (Theme theme : Theme.values()) {
            // After a fallback currentTheme is null, so no theme gets the marker.
            String marker = (theme == currentTheme) ? " [当前]" : "";
            System.out.printf("  - %s%s%n", theme.getDisplayName(), marker);
        }
    }
    
    /**
     * 从系统属性读取主题配置并初始化
     * 系统属性: calmetia.laf (例如: ARC, DARK, LIGHT)
     */
    public static void initializeFromProperty() {
        // With the empty default, a missing property and a blank one behave the same.
        String lafProp = System.getProperty("calmetia.laf", "").trim();
        if (lafProp.isEmpty()) {
            // 默认使用 FlatDark 主题
            initialize(Theme.DARK);
            return;
        }
        
        // 尝试按名称查找主题
        for (Theme theme : Theme.values()) {
            // Matches the constant name, display name or class name, ignoring case. For example,
            // "arc" matches ARC. The first match in declaration order wins.
            if (theme.name().equalsIgnoreCase(lafProp) || 
                theme.getDisplayName().equalsIgnoreCase(lafProp) ||
                theme.getClassName().equalsIgnoreCase(lafProp)) {
                initialize(theme);
                return;
            }
        }
        
        // 如果找不到，使用默认主题
        System.out.println("[LookAndFeel] 未知的的主题: " + lafProp + "，使用默认主题");
        // An unrecognised value falls back to DARK, just like an empty property.
        initialize(Theme.DARK);
    }
    
    /**
     * 为指定窗口应用当前主题
     */
    public static void applyToWindow(Window window) {
        if (window == null) {
            return;
        }
        
        try {
            // Refreshes only this window, using whatever look and feel UIManager currently holds;
            // there is no host delegation here.
            SwingUtilities.updateComponentTreeUI(window);
        } catch (Exception e) {
            System.err.println("[LookAndFeel] 更新窗口 UI 失败: " + e.getMessage());
        }
    }
    
    /**
     * 为组件应用主题（仅当组件为窗口时生效）
     */
    public static void applyToComponent(Component component) {
        if (component == null) {
            return;
        }
        
        try {
            // Components that are not windows are ignored without any message.
            if (component instanceof Window) {
                SwingUtilities.updateComponentTreeUI((Window) component);
            }
        } catch (Exception e) {
            System.err.println("[LookAndFeel] 更新组件 UI 失败: " + e.getMessage());
        }
    }
    
    // ===== 宿主委托机制 =====
    
    /**
     * 尝试将带 Theme 参数的静态方法委托给宿主的主管理器执行
     * @param methodName 要调用的方法名
     * @param theme 主题参数
     * @return true 表示已委托给宿主执行，false 表示宿主不可用，应由本地执行
     */
    private static boolean tryDelegateToHost(String methodName, Theme theme) {
        try {
            // The lookup requires a parameter of this class's Theme type. Any exception counts as
            // "host unavailable", including ClassNotFoundException, NoSuchMethodException, or a
            // host method that throws, so in each of those cases the work runs locally as well.
            Class.forName(HOST_LAF_MANAGER_CLASS).getMethod(methodName, Theme.class).invoke(null, theme);
            return true;
        } catch (Exception e) {
            // 宿主主管理器不可用或调用失败，本地继续执行
            return false;
        }
    }
    
    /**
     * 尝试将无参静态方法委托给宿主的主管理器执行
     * @param methodName 要调用的方法名
     * @return true 表示已委托给宿主执行，false 表示宿主不可用，应由本地执行
     */
    private static boolean tryDelegateToHost(String methodName) {
        try {
            // Has the same rule as the Theme overload: any failure returns false and the caller
            // runs the local path.
            Class.forName(HOST_LAF_MANAGER_CLASS).getMethod(methodName).invoke(null);
            return true;
        } catch (Exception e) {
            // 宿主主管理器不可用或调用失败，本地继续执行
            return false;
        }
    }
    
    private static boolean tryDelegateToHostGetTheme() {
        try {
            Class<?> hostMgr = Class.forName(HOST_LAF_MANAGER_CLASS);
            Object result = hostMgr.getMethod("getCurrentTheme").invoke(null);
            // A null result, or one that is not this Theme type, leaves currentTheme unchanged and
            // returns false.
            if (result instanceof Theme) {
                currentTheme = (Theme) result;
                return true;
            }
        } catch (Exception e) {
            // 宿主不可用，使用本地主题
        }
        return false;
    }
}
