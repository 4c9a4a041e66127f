/*
 * Stand-in for the host runtime (com.ansca.corona): its helpers for Lua listeners, which live in
 * the Lua registry.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
    public static final int REFNIL = -1;

    private CoronaLua() {
    }

    /** A function, or a table with a function in the field named after the event. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean listener = L.isFunction(-1);
        L.pop(1);
        return listener;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }
}
