/*
 * Immutable record of a GUI component contributed by a plugin, holding its id, type, title, owning
 * plugin's id and name, the component object itself, an optional launcher action and an order
 * value. Both constructors end in the full one, which sets every final field once, and each getter
 * returns its field unchanged. No argument is null-checked or validated.
 */
package com.calmetia.plugin.api.gui;

/**
 * Represents a GUI component registered by a plugin.
 * Contains metadata and an optional launcher action.
 */
public class GUIComponent {
    private final String id;
    private final String type;
    private final String title;
    private final String pluginId;
    private final String pluginName;
    /**
     * Typed as Object, so callers must cast it to whatever concrete type they expect for this
     * component's type.
     */
    private final Object component;
    /**
     * May be null; hasLauncher() reports that case, and getLauncher() then returns null.
     */
    private final Runnable launcher; // Optional action to launch this component
    /**
     * Stored as given, with no range or uniqueness check here.
     */
    private final int order;

    /**
     * Constructor without launcher.
     */
    public GUIComponent(String id, String type, String title,
                        String pluginId, String pluginName,
                        Object component, int order) {
        // Passes null for the launcher, so hasLauncher() is false for components built this way.
        this(id, type, title, pluginId, pluginName, component, null, order);
    }

    /**
     * Constructor with launcher.
     */
    public GUIComponent(String id, String type, String title,
                        String pluginId, String pluginName,
                        Object component, Runnable launcher, int order) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.pluginId = pluginId;
        this.pluginName = pluginName;
        this.component = component;
        this.launcher = launcher;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public Object getComponent() {
        return component;
    }

    public Runnable getLauncher() {
        return launcher;
    }

    public boolean hasLauncher() {
        return launcher != null;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public String toString() {
        // Shows pluginName rather than pluginId, leaves out component and order, and reports the
        // launcher only as yes or no.
        return "GUIComponent{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", plugin='" + pluginName + '\'' +
                ", launcher=" + (launcher != null ? "yes" : "no") +
                '}';
    }
}
