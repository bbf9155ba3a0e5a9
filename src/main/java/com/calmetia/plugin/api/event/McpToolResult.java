/*
 * Holds the outcome of one tool call as a status code, output, error text and elapsed time.
 * Results are built by the four factories and rendered by toDisplayString. Null output and error
 * become empty strings, so the isEmpty check when rendering never sees null.
 */
package com.calmetia.plugin.api.event;

/**
 * MCP 工具调用的结果载体，状态取值见 {@code STATUS_*} 常量。
 */
public class McpToolResult {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_ERROR   = 1;
    public static final int STATUS_TIMEOUT = 2;
    public static final int STATUS_DENIED  = 3;

    private final String toolName;
    private final int status;
    private final String output;
    private final String error;
    private final long elapsedMs;

    public McpToolResult(String toolName, int status, String output, String error, long elapsedMs) {
        this.toolName = toolName;
        this.status = status;
        this.output = output != null ? output : "";
        this.error = error != null ? error : "";
        this.elapsedMs = elapsedMs;
    }

    public static McpToolResult success(String toolName, String output, long elapsedMs) {
        return new McpToolResult(toolName, STATUS_SUCCESS, output, "", elapsedMs);
    }

    public static McpToolResult error(String toolName, String err) {
        // Error and denied results record 0 ms elapsed, while a timeout records the wait it gave
        // up after.
        return new McpToolResult(toolName, STATUS_ERROR, "", err, 0);
    }

    public static McpToolResult timeout(String toolName, long ms) {
        return new McpToolResult(toolName, STATUS_TIMEOUT, "", "\u6267\u884c\u8d85\u65f6", ms);
    }

    public static McpToolResult denied(String toolName, String reason) {
        return new McpToolResult(toolName, STATUS_DENIED, "", reason, 0);
    }

    public String getToolName() { return toolName; }
    public int getStatus() { return status; }
    public String getOutput() { return output; }
    public String getError() { return error; }
    public long getElapsedMs() { return elapsedMs; }
    public boolean isSuccess() { return status == STATUS_SUCCESS; }

    /** 将结果格式化为可显示的文本。 */
    public String toDisplayString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[mcp:").append(toolName).append("] ");
        // success("ls", "a.txt", 12) renders [mcp:ls], the success label with (12ms), then a
        // newline and a.txt; empty output adds no newline. STATUS_ERROR and any unknown status
        // share the default branch, which prints the error text. A timeout prints only its elapsed
        // time.
        switch (status) {
            case STATUS_SUCCESS:
                sb.append("\u6210\u529f (").append(elapsedMs).append("ms)");
                if (!output.isEmpty()) sb.append('\n').append(output);
                break;
            case STATUS_TIMEOUT:
                sb.append("\u8d85\u65f6 (").append(elapsedMs).append("ms)");
                break;
            case STATUS_DENIED:
                sb.append("\u5df2\u62d2\u7edd: ").append(error);
                break;
            default:
                sb.append("\u5931\u8d25: ").append(error);
                break;
        }
        return sb.toString();
    }
}
