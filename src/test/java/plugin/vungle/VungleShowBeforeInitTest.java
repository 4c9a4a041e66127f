package plugin.vungle;

import com.ansca.corona.LuaApp;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a JVM of its own (each test class has one), where the SDK has not been initialized. */
@RunWith(RobolectricTestRunner.class)
public class VungleShowBeforeInitTest {
    @Test
    public void showBeforeInitShowsNothing() throws IOException {
        LuaApp app = LuaApp.run("print('show', require('plugin.vungle').show(true, false))");
        app.expect("show\tfalse");
        app.expectNo("playing");
    }
}
