/*
 * Stand-in for the JNLua binding (com.naef.jnlua): a Java function with the name that
 * LuaState.register gives it in its module table.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
