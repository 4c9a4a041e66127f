/*
 * Stand-in for the JNLua binding (com.naef.jnlua), which no registry serves: a Java function
 * that Lua can call. It reads its arguments from the LuaState and returns how many values it
 * left on top of the stack as its results.
 */
package com.naef.jnlua;

public interface JavaFunction {
    int invoke(LuaState luaState);
}
