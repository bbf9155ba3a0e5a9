/*
 * Announces that a plugin's tools are available, carrying for each tool its name, description,
 * kind, parameter hint and dangerous flag.
 */
package com.calmetia.plugin.api.event;

import java.util.ArrayList;
import java.util.List;

/**
 * MCP 就绪事件，携带插件 id 与可用工具的元数据。
 */
public class McpReadyEvent {
    private final String pluginId;
    private final long timestamp;
    private final List<ToolMeta> tools;

    public McpReadyEvent(String pluginId, List<ToolMeta> tools) {
        this.pluginId = pluginId;
        this.timestamp = System.currentTimeMillis();
        // The caller's list is copied, so later changes to it do not reach the event, and null
        // becomes an empty list. getTools returns this mutable copy.
        this.tools = tools == null ? new ArrayList<>() : new ArrayList<>(tools);
    }

    public String getPluginId() { return pluginId; }
    public long getTimestamp() { return timestamp; }
    public List<ToolMeta> getTools() { return tools; }

    /** MCP 就绪通知中单个工具的元数据。 */
    public static class ToolMeta {
        public final String name;
        public final String description;
        public final String kind;
        public final String paramHint;
        public final boolean dangerous;

        public ToolMeta(String name, String description, String kind, String paramHint, boolean dangerous) {
            this.name = name;
            // Null text fields become empty strings, so readers need no null checks.
            this.description = description != null ? description : "";
            this.kind = kind != null ? kind : "";
            this.paramHint = paramHint != null ? paramHint : "";
            this.dangerous = dangerous;
        }
    }
}
