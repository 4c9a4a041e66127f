package com.ansca.corona;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, outside the test suite: runs a Lua script as the app's main script (examples/main.lua,
 * or the path given with -Dscript=PATH), then pauses, resumes and ends the app.
 * Run it with: mvn -q test -Dtest=Start [-Dscript=PATH]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        LuaApp app = LuaApp.start(System.getProperty("script", "examples/main.lua"));
        System.out.println("-- the app pauses");
        app.pause();
        System.out.println("-- the app resumes");
        app.resume();
        System.out.println("-- the app ends");
        app.destroy();
    }
}
