/*
 * Holds one positional argument's name, required flag, description and optional semantic hint; the
 * three-argument constructor leaves the hint null. displayRequired shows a required name as
 * "<url>" and an optional one as "[url]".
 */
package com.calmetia.core.help;

/**
 * 位置参数规格（非选项；按声明顺序传参）。
 */
public final class PositionalSpec {
    public final String name;          // "url" / "target"
    public final boolean required;
    public final String description;
    public final String semantic;      // 语义提示（如 "url"），可空

    public PositionalSpec(String name, boolean required, String description) {
        this(name, required, description, null);
    }

    public PositionalSpec(String name, boolean required, String description, String semantic) {
        this.name = name;
        this.required = required;
        this.description = description;
        this.semantic = semantic;
    }

    /** "<name>" 或 "[name]" 展示 */
    public String displayRequired() {
        return required ? "<" + name + ">" : "[" + name + "]";
    }
}
