/*
 * Stand-in for the host runtime (com.ansca.corona): what a plugin that the runtime loaded is told
 * of the runtime's lifecycle. Each call comes on the runtime's own thread.
 */
package com.ansca.corona;

public interface CoronaRuntimeListener {
    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
