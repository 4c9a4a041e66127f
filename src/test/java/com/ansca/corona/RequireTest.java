/*
 * Runs a main script that requires plugin.vungle and checks that require returns the same table as
 * the global plugin.vungle, with init, show, isVideoAvailable and setMuted as functions.
 */
package com.ansca.corona;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequireTest {
    @Test
    public void requireGivesThePluginsLibraryTable() throws Exception {
        LuaApp app = LuaApp.run("local lib = require 'plugin.vungle'\n"
                + "print('library', lib == plugin.vungle, type(lib.init), type(lib.show),"
                + " type(lib.isVideoAvailable), type(lib.setMuted))");
        // Lua's print separates its arguments with tabs, so the expected line joins the values
        // with \t.
        app.expect("library\ttrue\tfunction\tfunction\tfunction\tfunction");
    }
}
