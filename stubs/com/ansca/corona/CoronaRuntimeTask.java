/*
 * Stand-in for the host runtime (com.ansca.corona): work that a CoronaRuntimeTaskDispatcher runs
 * on the runtime's thread, where it may use the runtime's Lua state.
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
