/*
 * Stand-in for the host runtime (com.ansca.corona): sends tasks from any thread to the runtime's
 * thread. Once the runtime has ended, or where there is none, a task sent is dropped.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public CoronaRuntimeTaskDispatcher(LuaState luaState) {
        this(CoronaRuntime.of(luaState));
    }

    public void send(CoronaRuntimeTask task) {
        if (runtime != null) {
            runtime.send(task);
        }
    }
}
