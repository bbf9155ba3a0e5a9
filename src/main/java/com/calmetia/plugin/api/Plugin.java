package com.calmetia.plugin.api;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * 插件接口
 * 所有插件必须实现此接口
 */
public interface Plugin {
    
    // ===== 基础元数据 =====
    
    /**
     * 获取插件的唯一标识符
     * 用于内部识别和冲突检测，应为全小写、无空格的字符串
     * 如：messagebox, mounts-viewer, plugin-manager
     */
    String getPluginId();
    
    /**
     * 获取插件名称
     * 用于菜单显示
     */
    String getName();
    
    /**
     * 获取插件版本
     */
    String getVersion();
    
    /**
     * 获取插件描述
     */
    String getDescription();
    
    /**
     * 获取插件作者
     */
    default String getAuthor() {
        return "Unknown";
    }
    
    /**
     * 获取插件官网/文档链接
     */
    default String getWebsite() {
        return "";
    }
    
    /**
     * 获取插件依赖
     * 格式: "插件名>=版本号"，如 "messagebox>=1.0.0"
     */
    default List<String> getDependencies() {
        // An empty list means no dependencies. List.of() is immutable, so callers must copy it
        // before adding entries.
        return List.of();
    }
    
    /**
     * 获取命令别名
     * 允许同一插件使用多个命令名
     */
    default List<String> getAliases() {
        return List.of();
    }
    
    /**
     * 获取插件Logo
     * 格式为Base64编码字符串
     */
    default String getLogo() {
        // null means no logo, and getIcon() follows this value.
        return null;
    }
    
    /**
     * 获取插件图标（已弃用，使用getLogo()）
     * @deprecated 使用 getLogo() 替代
     */
    @Deprecated
    default String getIcon() {
        // Returns whatever getLogo() gives, so overriding getLogo() alone also serves callers of
        // this deprecated method.
        return getLogo();
    }
    
    /**
     * 获取最低 Java 版本要求
     * @return 如 "11", "17"，null 表示无限制
     */
    default String getMinJavaVersion() {
        // Plain major-version strings such as "11". null on either bound leaves that side open.
        return null;
    }
    
    /**
     * 获取最高 Java 版本限制
     * @return 如 "21", null 表示无上限
     */
    default String getMaxJavaVersion() {
        return null;
    }
    
    // ===== 生命周期方法 =====
    
    /**
     * 插件加载时调用（首次加载或重新加载）
     * @param context 插件上下文，提供注册系统功能的接口
     */
    void onLoad(PluginContext context);
    
    /**
     * 插件所有资源加载完成时调用
     * 在 onLoad 之后调用，可用于后续初始化
     */
    default void onLoaded() {}
    
    /**
     * 插件启用时调用
     */
    default void onEnable() {}
    
    /**
     * 插件禁用时调用
     */
    default void onDisable() {}
    
    /**
     * 插件卸载时调用
     */
    void onUnload();
    
    /**
     * 检查插件是否已启用
     */
    boolean isEnabled();
    
    /**
     * 设置插件启用/禁用状态
     */
    void setEnabled(boolean enabled);
    
    // ===== 子加载器代码访问API =====
    
    /**
     * 获取核心依赖列表
     * 子加载器插件在此指定需要访问核心类加载器的包名前缀
     * 例如: ["org.jsoup.", "com.google.gson."]
     */
    default List<String> getCoreDependencies() {
        // Entries are package prefixes ending in a dot, as in the example above. Empty by default.
        return List.of();
    }
    
    // ===== Sandbox API =====
    
    /**
     * 提交异步任务到沙箱系统
     * @param task 要执行的任务
     * @param <T> 返回值类型
     * @return CompletableFuture 对象
     */
    default <T> CompletableFuture<T> submitTask(Supplier<T> task) {
        // Without an override the task is never run and the caller gets this exception.
        // AbstractPlugin overrides both variants to route through PluginContext.
        throw new UnsupportedOperationException("Sandbox not available");
    }
    
    /**
     * 提交带超时时间的异步任务到沙箱系统
     * @param timeoutSeconds 超时时间（秒）
     * @param task 要执行的任务
     * @param <T> 返回值类型
     * @return CompletableFuture 对象
     */
    default <T> CompletableFuture<T> submitTask(long timeoutSeconds, Supplier<T> task) {
        // Same behaviour as the variant without a timeout; the value is in seconds.
        throw new UnsupportedOperationException("Sandbox not available");
    }
    
    /**
     * 检查插件是否就绪
     * @return 默认返回 true
     */
    default boolean isReady() {
        // Always true unless overridden.
        return true;
    }
}
