/*
 * Stand-in for the host runtime (com.ansca.corona): one Lua state and the thread of its own that
 * Lua runs on. It runs the app's main script, loads a plugin for require "NAME" by creating
 * NAME.LuaLoader and calling its invoke, runs the tasks dispatched to it, and tells each loaded
 * plugin that is a CoronaRuntimeListener of its lifecycle: onLoaded and onStarted after the main
 * script, then onSuspended, onResumed and onExiting as its activity pauses, resumes and ends.
 * As a renderer thread does, the runtime's thread runs these steps while the UI thread waits, and
 * a dispatched task runs as a frame: after the UI work posted before it.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class CoronaRuntime {
    private static final String TAG = "Corona";
    private static final Map<LuaState, CoronaRuntime> RUNTIMES = Collections.synchronizedMap(new HashMap<>());

    private final LuaState luaState = new LuaState();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(work -> {
        Thread t = new Thread(work, "CoronaRuntime");
        t.setDaemon(true);
        return t;
    });
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** Touched on the runtime's thread only. */
    private final List<CoronaRuntimeListener> listeners = new ArrayList<>();
    private volatile boolean ended;
    private boolean suspended;

    CoronaRuntime(String mainScript) {
        RUNTIMES.put(luaState, this);
        runAndWait(() -> {
            luaState.load(new ByteArrayInputStream(
                    "table.insert(package.searchers, ...)".getBytes(StandardCharsets.UTF_8)), "=host");
            luaState.pushJavaFunction(this::findPlugin);
            luaState.call(1, 0);
            runMain(mainScript);
            tell(listener -> listener.onLoaded(this));
            tell(listener -> listener.onStarted(this));
        });
    }

    /** The runtime of this Lua state, or null once it has ended. */
    static CoronaRuntime of(LuaState luaState) {
        return RUNTIMES.get(luaState);
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /** Runs the task in a frame of its own, posted to the UI thread from any thread. */
    void send(CoronaRuntimeTask task) {
        uiHandler.post(() -> runAndWait(() -> task.executeUsing(this)));
    }

    void suspend() {
        suspended = true;
        runAndWait(() -> tell(listener -> listener.onSuspended(this)));
    }

    void resume() {
        if (suspended) {
            suspended = false;
            runAndWait(() -> tell(listener -> listener.onResumed(this)));
        }
    }

    void exit() {
        runAndWait(() -> {
            tell(listener -> listener.onExiting(this));
            ended = true;
            CoronaEnvironment.setCoronaActivity(null);
            RUNTIMES.remove(luaState);
        });
    }

    /** Runs work on the runtime's thread and waits for it; once the runtime has ended, drops it. */
    private void runAndWait(Runnable work) {
        try {
            thread.submit(() -> {
                if (ended) {
                    return;
                }
                try {
                    work.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Runtime error", e);
                }
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void runMain(String path) {
        try (InputStream in = new FileInputStream(path)) {
            luaState.load(in, "@" + path);
            luaState.call(0, 0);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Runtime error", e);
        }
    }

    /** The searcher that require uses for plugins: NAME gives a new NAME.LuaLoader. */
    private int findPlugin(LuaState L) {
        String name = L.checkString(1);
        try {
            Object loader = Class.forName(name + ".LuaLoader").getConstructor().newInstance();
            if (loader instanceof CoronaRuntimeListener) {
                listeners.add((CoronaRuntimeListener) loader);
            }
            L.pushJavaFunction((JavaFunction) loader);
        } catch (ClassNotFoundException e) {
            L.pushString("\n\tno class '" + name + ".LuaLoader'");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause());
        }
        return 1;
    }

    private void tell(Consumer<CoronaRuntimeListener> call) {
        for (CoronaRuntimeListener listener : listeners) {
            try {
                call.accept(listener);
            } catch (RuntimeException e) {
                Log.e(TAG, listener.getClass().getName() + " failed", e);
            }
        }
    }
}
