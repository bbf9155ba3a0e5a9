/*
 * Immutable description of a plugin-contributed menu entry, holding its id, label, parent id,
 * owning plugin's id and name, an action and an order value. The single constructor sets every
 * final field once, and each getter returns its field unchanged, with no null or value checks.
 */
package com.calmetia.plugin.api.menu;

/**
 * Represents a menu item registered by a plugin.
 */
public class MenuItem {
    private final String id;
    private final String label;
    /**
     * Stored as given; nothing here checks that an item with this id exists.
     */
    private final String parentId;
    private final String pluginId;
    private final String pluginName;
    /**
     * Not null-checked, and unlike GUIComponent there is no has-check, so callers must test for
     * null themselves.
     */
    private final Runnable action;
    private final int order;

    public MenuItem(String id, String label, String parentId,
                    String pluginId, String pluginName,
                    Runnable action, int order) {
        this.id = id;
        this.label = label;
        this.parentId = parentId;
        this.pluginId = pluginId;
        this.pluginName = pluginName;
        this.action = action;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public Runnable getAction() {
        return action;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        // Leaves out parentId, pluginId, action and order, so two differing items can print alike.
        return "MenuItem{" +
                "id='" + id + '\'' +
                ", label='" + label + '\'' +
                ", plugin='" + pluginName + '\'' +
                '}';
    }
}
