package com.daldavel.module;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.Map;

/**
 * Handlers waiting for a result that arrives later, per API: Pop hands the result to the most
 * recently pushed handler of that API. Called from any thread.
 */
public class C2SModuleCompletionHandlerList {

    private final Map<C2SModuleApi, Deque<C2SModuleCompletionHandler>> handlers = new EnumMap<>(C2SModuleApi.class);

    public synchronized void Push(C2SModuleApi api, C2SModuleCompletionHandler handler) {
        handlers.computeIfAbsent(api, key -> new ArrayDeque<>()).push(handler);
    }

    /** Does nothing when no handler of that API waits. */
    public void Pop(C2SModuleApi api, C2SModuleArgument arg, C2SModuleError error) {
        C2SModuleCompletionHandler handler;
        synchronized (this) {
            Deque<C2SModuleCompletionHandler> waiting = handlers.get(api);
            handler = waiting == null ? null : waiting.poll();
        }
        if (handler != null) {
            handler.onComplete(arg, error);
        }
    }
}
