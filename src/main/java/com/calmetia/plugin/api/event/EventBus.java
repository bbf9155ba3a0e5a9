/*
 * Contract for registering listener objects and posting events to them.
 */
package com.calmetia.plugin.api.event;

public interface EventBus {
    void register(Object listener);
    void unregister(Object listener);
    void post(Object event);
}
