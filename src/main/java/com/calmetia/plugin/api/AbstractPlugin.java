/*
 * Provides a base implementation of Plugin that keeps the enabled flag and the context handed in
 * at load time. onLoad stores the context and marks the plugin enabled directly, without running
 * onEnable. After that, setEnabled runs onEnable or onDisable only when the flag actually changes.
 * onUnload clears the flag without running onDisable. The metadata getters return empty or null
 * defaults. Both submitTask overloads forward to the stored context, so they work only after
 * onLoad.
 */
package com.calmetia.plugin.api;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * 插件抽象基类
 * 简化插件开发
 */
public abstract class AbstractPlugin implements Plugin {
    
    /**
     * Volatile, so a change made by setEnabled on one thread is seen by isEnabled on another.
     */
    private volatile boolean enabled = false;
    private PluginContext context;
    
    protected AbstractPlugin() {
        // 默认禁用状态，onLoad() 时启用
    }
    
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Hooks fire only on a real change: setEnabled(true) right after onLoad finds the flag
        // already true and skips onEnable.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }
    
    /**
     * 获取插件上下文
     */
    protected PluginContext getContext() {
        return context;
    }
    
    @Override
    public void onLoad(PluginContext context) {
        this.context = context;
        // 直接置为启用，不触发 onEnable()
        this.enabled = true;
    }
    
    @Override
    public void onLoaded() {
        // 插件所有资源加载完成通知，默认空实现
    }
    
    @Override
    public void onEnable() {
        // 默认空实现，子类可重写
    }
    
    @Override
    public void onDisable() {
        // 默认空实现，子类可重写
    }
    
    @Override
    public void onUnload() {
        // Subclasses that override onUnload must call super, or the flag stays true.
        enabled = false;
    }
    
    // ===== 默认元数据实现 =====
    
    @Override
    public String getAuthor() {
        return "Unknown";
    }
    
    @Override
    public String getWebsite() {
        return "";
    }
    
    @Override
    public List<String> getDependencies() {
        return List.of();
    }
    
    @Override
    public List<String> getAliases() {
        return List.of();
    }
    
    @Override
    public String getLogo() {
        return null;
    }
    
    @Override
    public String getIcon() {
        // A subclass that overrides only getLogo gets the same value from getIcon too.
        return getLogo();
    }
    
    @Override
    public String getMinJavaVersion() {
        return null;  // 默认无限制
    }
    
    @Override
    public String getMaxJavaVersion() {
        return null;  // 默认无限制
    }
    
    // ===== 子加载器代码访问API实现 =====
    
    @Override
    public List<String> getCoreDependencies() {
        // 默认返回空，由子类重写指定核心依赖
        return List.of();
    }
    
    // ===== Sandbox API 实现 =====
    
    @Override
    public <T> CompletableFuture<T> submitTask(Supplier<T> task) {
        // The context is null until onLoad runs, so an early call fails with this message instead
        // of the interface default.
        if (context != null) {
            return context.executeAsync(task);
        }
        throw new UnsupportedOperationException("Plugin not loaded, context not available");
    }
    
    @Override
    public <T> CompletableFuture<T> submitTask(long timeoutSeconds, Supplier<T> task) {
        if (context != null) {
            // The timeout is always read as seconds.
            return context.executeAsync(timeoutSeconds, TimeUnit.SECONDS, task);
        }
        throw new UnsupportedOperationException("Plugin not loaded, context not available");
    }
}
