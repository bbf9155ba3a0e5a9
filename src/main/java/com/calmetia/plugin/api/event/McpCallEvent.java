/*
 * Carries one tool call from the posting side to a subscriber and back. The subscriber stores a
 * result with setResult and then calls markDone, which releases a one-shot latch that await blocks
 * on. The result field is volatile, so the waiting thread sees the value written before markDone.
 */
package com.calmetia.plugin.api.event;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * MCP 工具调用事件。
 *
 * 订阅者写入结果并调用 {@link #markDone()}，发布方通过 {@link #await(long)} 阻塞等待结果。
 */
public class McpCallEvent {
    private final String toolName;
    private final String[] args;
    private volatile McpToolResult result;
    private final CountDownLatch latch = new CountDownLatch(1);
    private final long timestamp;

    public McpCallEvent(String toolName, String[] args) {
        this.toolName = toolName;
        // A null argument list becomes an empty array, and getArgs returns this array itself.
        this.args = args != null ? args : new String[0];
        this.timestamp = System.currentTimeMillis();
    }

    public String getToolName() { return toolName; }
    public String[] getArgs() { return args; }
    public long getTimestamp() { return timestamp; }
    public McpToolResult getResult() { return result; }

    /** 写入结果；需再调用 {@link #markDone()} 唤醒等待线程。 */
    public void setResult(McpToolResult r) { this.result = r; }

    /** 标记处理完毕并唤醒等待线程（可在未写入结果的情况下调用）。 */
    public void markDone() { latch.countDown(); }

    /**
     * 阻塞等待结果，最多 {@code timeoutMs} 毫秒。
     * 超时返回超时结果；被中断或未写入结果时返回错误结果。
     */
    public McpToolResult await(long timeoutMs) {
        try {
            // SimpleEventBus runs subscribers synchronously, so if one marks the event done during
            // post, this returns at once. Extra markDone calls have no effect because the latch
            // starts at one.
            if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                return McpToolResult.timeout(toolName, timeoutMs);
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            return McpToolResult.error(toolName, "\u7b49\u5f85\u88ab\u4e2d\u65ad: " + ie.getMessage());
        }
        // markDone without setResult produces an error result rather than null.
        return result != null ? result : McpToolResult.error(toolName, "\u65e0\u54cd\u5e94(\u65e0\u8ba2\u9605\u8005)");
    }
}
