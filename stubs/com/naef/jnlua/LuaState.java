/*
 * Stand-in for the JNLua binding's LuaState (com.naef.jnlua), which no registry serves. It has the
 * members that the plugins and the host call and runs real Lua on LuaJ: a value stack with 1-based
 * and negative indexes, one frame for each call of a Java function, and the registry reached
 * through the REGISTRYINDEX pseudo-index. A wrong argument to a check raises a Lua error (LuaError).
 */
package com.naef.jnlua;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private int nextRef = 1;
    /** The stack frame of the Java function being called, or the host's own frame. */
    private List<LuaValue> frame = new ArrayList<LuaValue>();

    // ---- Stack

    public int getTop() {
        return frame.size();
    }

    public void pop(int count) {
        frame.subList(frame.size() - count, frame.size()).clear();
    }

    public void pushValue(int index) {
        push(value(index));
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(new JavaFunctionAdapter(function));
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void newTable(int arrayCount, int recordCount) {
        push(new LuaTable(arrayCount, recordCount));
    }

    // ---- Types and conversions

    /** The type of the value at index, or null where the index holds no value. */
    public LuaType type(int index) {
        LuaValue v = slot(index);
        return v == null ? null : LuaType.values()[v.type()];
    }

    public boolean isNil(int index) {
        return type(index) == LuaType.NIL;
    }

    public boolean isBoolean(int index) {
        return type(index) == LuaType.BOOLEAN;
    }

    public boolean isFunction(int index) {
        return type(index) == LuaType.FUNCTION;
    }

    public boolean isTable(int index) {
        return type(index) == LuaType.TABLE;
    }

    public boolean toBoolean(int index) {
        return value(index).toboolean();
    }

    public double toNumber(int index) {
        return value(index).tonumber().optdouble(0);
    }

    public int toInteger(int index) {
        return (int) toNumber(index);
    }

    /** A string, or a number as a string; null for any other value. */
    public String toString(int index) {
        LuaValue v = value(index);
        return v.isstring() ? v.tojstring() : null;
    }

    public String checkString(int index) {
        if (!value(index).isstring()) {
            throw argError(index, "string");
        }
        return toString(index);
    }

    public int checkInteger(int index) {
        if (!value(index).isnumber()) {
            throw argError(index, "number");
        }
        return toInteger(index);
    }

    public boolean checkBoolean(int index) {
        checkType(index, LuaType.BOOLEAN);
        return toBoolean(index);
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argError(index, type.displayText());
        }
    }

    // ---- Tables

    /** t[k] = v, where t is at index, v is on top and k below it; pops k and v. */
    public void setTable(int index) {
        LuaValue table = value(index);
        LuaValue v = pop();
        table.set(pop(), v);
    }

    public void setField(int index, String key) {
        LuaValue table = value(index);
        table.set(key, pop());
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    public void rawGet(int index, int key) {
        push(value(index).rawget(key));
    }

    /** Pops a key and pushes the next key and value of the table at index; false at the end. */
    public boolean next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(pop());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    /** Pops the top value into the table at index under a new key, and returns that key. */
    public int ref(int index) {
        LuaValue table = value(index);
        int ref = nextRef++;
        table.rawset(ref, pop());
        return ref;
    }

    public void unref(int index, int ref) {
        value(index).rawset(ref, LuaValue.NIL);
    }

    // ---- Calls and modules

    /** Pushes the chunk read from in as a function. */
    public void load(InputStream in, String chunkName) {
        push(globals.load(in, chunkName, "t", globals));
    }

    /** Calls the function below its nargs arguments, and leaves nresults results. */
    public void call(int nargs, int nresults) {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = pop();
        }
        Varargs results = pop().invoke(args);
        for (int i = 1; i <= nresults; i++) {
            push(results.arg(i));
        }
    }

    /**
     * Makes the module table name (a dotted name nests: plugin.google) holding the functions,
     * and leaves it on the stack.
     */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaValue module = globals;
        for (String part : name.split("\\.")) {
            LuaValue inner = module.get(part);
            if (inner.isnil()) {
                inner = new LuaTable();
                module.set(part, inner);
            }
            module = inner;
        }
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), new JavaFunctionAdapter(function));
        }
        push(module);
    }

    // ---- Internals

    private LuaValue slot(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = index > 0 ? index - 1 : frame.size() + index;
        return i >= 0 && i < frame.size() ? frame.get(i) : null;
    }

    private LuaValue value(int index) {
        LuaValue v = slot(index);
        return v == null ? LuaValue.NIL : v;
    }

    private void push(LuaValue v) {
        frame.add(v);
    }

    private LuaValue pop() {
        return frame.remove(frame.size() - 1);
    }

    private LuaError argError(int index, String expected) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got "
                + value(index).typename() + ")");
    }

    /** A Lua function that calls a JavaFunction in a frame of its own. */
    private class JavaFunctionAdapter extends VarArgFunction {
        private final JavaFunction function;

        JavaFunctionAdapter(JavaFunction function) {
            this.function = function;
        }

        @Override
        public Varargs invoke(Varargs args) {
            List<LuaValue> caller = frame;
            frame = new ArrayList<LuaValue>();
            for (int i = 1; i <= args.narg(); i++) {
                frame.add(args.arg(i));
            }
            try {
                int count = function.invoke(LuaState.this);
                return LuaValue.varargsOf(
                        frame.subList(frame.size() - count, frame.size()).toArray(new LuaValue[0]));
            } finally {
                frame = caller;
            }
        }
    }
}
