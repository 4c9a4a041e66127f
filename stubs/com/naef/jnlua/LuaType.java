/*
 * Stand-in for the JNLua binding (com.naef.jnlua): the Lua value types, in the order of LuaJ's
 * type codes, so that LuaJ's type() is the ordinal.
 */
package com.naef.jnlua;

import java.util.Locale;

public enum LuaType {
    NIL, BOOLEAN, LIGHTUSERDATA, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD;

    public String displayText() {
        return name().toLowerCase(Locale.ROOT);
    }
}
