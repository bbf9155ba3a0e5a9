package com.calmetia.plugin.api;

import com.calmetia.plugin.api.event.EventBus;
import com.calmetia.plugin.api.gui.GUIComponent;
import com.calmetia.plugin.api.menu.MenuItem;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * 插件上下文接口
 * 提供插件与核心系统交互的接口
 */
public interface PluginContext {
    
    /**
     * 获取插件名称
     */
    String getPluginName();
    
    /**
     * 获取插件 ID（唯一标识符）
     * @return 插件的唯一标识符，如 "nbt-viewer"
     */
    String getPluginId();
    
    /**
     * 获取事件总线
     */
    EventBus getEventBus();
    
    /**
     * 获取插件数据目录
     */
    Path getPluginDataDir();
    
    /**
     * 获取插件目录（plugins/plugin-id/）
     * @return 插件目录路径
     */
    Path getPluginDir();
    
    /**
     * 日志输出
     */
    void log(String level, String message);
    
    // ===== 便捷日志方法 =====
    
    default void logInfo(String message) {
        // The helpers pass exactly these four uppercase level names, so an implementation of log
        // that filters or maps levels must accept them as written.
        log("INFO", message);
    }
    
    /**
     * Same as log("WARN", message).
     */
    default void logWarn(String message) {
        log("WARN", message);
    }
    
    /**
     * Same as log("ERROR", message).
     */
    default void logError(String message) {
        log("ERROR", message);
    }
    
    /**
     * Same as log("DEBUG", message). Whether debug output is shown depends only on the
     * implementation of log.
     */
    default void logDebug(String message) {
        log("DEBUG", message);
    }
    
    // ===== 命令管理 =====
    
    /**
     * 注册命令处理器（无使用说明）
     * 命令格式：calmetia <命令名> <参数...>
     * 插件 ID 自动作为命令前缀，无需手动添加
     *
     * @param commandName 命令名称（如 "hello"，最终为 "calmetia myplugin hello"）
     * @param description 命令描述
     * @param executor 命令执行器
     */
    void registerCommand(String commandName, String description, Consumer<String[]> executor);
    
    /**
     * 注册命令处理器（带说明）
     * 插件 ID 自动作为命令前缀，无需手动添加
     *
     * @param commandName 命令名称（如 "hello"，最终为 "calmetia myplugin hello"）
     * @param usage 使用说明（如 "hello <name> <age>"）
     * @param description 命令描述
     * @param executor 命令执行器
     */
    void registerCommand(String commandName, String usage, String description, Consumer<String[]> executor);
    
    /**
     * 注册命令处理器（带结构化参数定义）
     * 插件 ID 自动作为命令前缀，无需手动添加
     *
     * @param commandName 命令名称（如 "hello"，最终为 "calmetia myplugin hello"）
     * @param usage 使用说明（如 "hello <name> <age>"）
     * @param description 命令描述
     * @param executor 命令执行器
     * @param parameters 参数列表定义，用于自动补全和验证
     */
    void registerCommand(String commandName, String usage, String description, Consumer<String[]> executor, 
                       List<ParameterDefinition> parameters);
    
    /**
     * 卸载命令处理器
     * @param commandName 命令名称
     */
    void unregisterCommand(String commandName);
    
    /**
     * 检查命令是否已注册
     * @param commandName 命令名称
     * @return 已注册返回 true
     */
    boolean isCommandRegistered(String commandName);
    
    // ===== 菜单管理 =====
    
    /**
     * 注册菜单项到插件管理菜单
     * @param item 菜单项
     */
    void registerMenuItem(MenuItem item);
    
    /**
     * 卸载菜单项
     * @param itemId 菜单项ID
     */
    void unregisterMenuItem(String itemId);
    
    // ===== GUI 组件管理 =====
    
    /**
     * 注册 GUI 组件
     * @param component GUI 组件
     */
    void registerGUIComponent(GUIComponent component);
    
    /**
     * 卸载 GUI 组件
     * @param componentId 组件 ID
     */
    void unregisterGUIComponent(String componentId);
    
    /**
     * 显示 GUI 组件
     * @param componentId 组件 ID
     */
    void showGUI(String componentId);
    
    /**
     * 列出所有注册的 GUI 组件
     * @return 组件列表
     */
    List<GUIComponent> listGUIComponents();
    
    // ===== 资源管理 =====
    
    /**
     * 获取资源文件流
     */
    InputStream getResourceAsStream(String resourcePath);
    
    /**
     * 获取资源文件路径
     */
    Path getResourcePath(String resourcePath);
    
    // ===== Sandbox API =====
    
    /**
     * 提交异步任务到沙箱系统
     * @param task 要执行的任务
     * @param <T> 返回值类型
     * @return CompletableFuture 对象
     */
    <T> CompletableFuture<T> executeAsync(Supplier<T> task);
    
    /**
     * 提交异步任务到沙箱系统（带超时）
     * @param timeout 超时时间
     * @param unit 时间单位
     * @param task 要执行的任务
     * @param <T> 返回值类型
     * @return CompletableFuture 对象
     */
    <T> CompletableFuture<T> executeAsync(long timeout, TimeUnit unit, Supplier<T> task);
    
    /**
     * 提交同步任务到沙箱系统（带超时）
     * @param timeout 超时时间
     * @param unit 时间单位
     * @param task 要执行的任务
     * @param <T> 返回值类型
     * @return 任务返回值
     * @throws TimeoutException 任务执行超时
     */
    <T> T executeWithTimeout(long timeout, TimeUnit unit, Supplier<T> task) throws TimeoutException;
    
    // ===== 插件状态管理 =====
    
    /**
     * 获取插件启用状态
     * 
     * @return 插件是否已启用
     */
    boolean isEnabled();
    
    /**
     * 设置插件启用状态
     * 
     * @param enabled 启用或禁用插件
     */
    void setEnabled(boolean enabled);
}
