/*
 * Holds one command parameter's name, type, description, required flag and default value in final
 * fields that the constructor sets once and the getters only read back.
 */
package com.calmetia.plugin.api;

/**
 * 命令参数定义，用于自动补全和验证。
 */
public class ParameterDefinition {
    private final String name;
    /**
     * Kept as plain text; nothing here parses or checks it.
     */
    private final String type;
    private final String description;
    private final boolean required;
    private final String defaultValue;

    /**
     * Stores every argument as given, with no null or consistency checks, so a required parameter
     * may still carry a default value.
     */
    public ParameterDefinition(String name, String type, String description,
                               boolean required, String defaultValue) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
