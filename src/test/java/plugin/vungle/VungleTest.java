/*
 * Tests plugin.vungle through a main script whose init listener prints each event name. The SDK's
 * own lines (sound, playing, paused) mix with those events, and the checks read them in order. The
 * lifecycle test reads LuaLoader.fListener, which it expects to differ from -1 after init and to
 * be -1 after exit.
 */
package plugin.vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ansca.corona.LuaApp;
import com.vungle.sdk.VunglePub;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VungleTest {
    private static LuaApp initialized() throws IOException {
        // init returns true here, and the listener is expected to get didInitializeVungle.
        return LuaApp.run("vungle = require 'plugin.vungle'\n"
                + "print('init', vungle.init('v-app', false, function(e) print('event ' .. e) end))");
    }

    @Test
    public void initSetsUpTheSdkAndTellsTheListener() throws IOException {
        LuaApp app = initialized();
        app.expect("init\ttrue", "initialized app v-app", "sound on", "event didInitializeVungle");
    }

    @Test
    public void showPlaysAnAvailableVideo() throws IOException {
        LuaApp app = initialized();
        app.lua("print('show', vungle.show(true, false))");
        app.lua("print('show', vungle.show(false, true))");
        // As the expected lines show, show(true, false) plays a plain advert with sound on, and
        // show(false, true) plays an incentivized one with sound off.
        app.expect("show\ttrue", "sound on", "playing advert", "event vungleViewWillAppear",
                "event vungleMoviePlayedFull", "event vungleViewDidDisappear",
                "show\ttrue", "sound off", "playing incentivized advert", "event vungleViewWillAppear");
    }

    @Test
    public void isVideoAvailableGivesTheSdksAnswer() throws IOException {
        LuaApp app = initialized();
        app.lua("print('available', vungle.isVideoAvailable())");
        app.expect("available\ttrue");
    }

    @Test
    public void setMutedSetsTheSound() throws IOException {
        LuaApp app = initialized();
        app.lua("print('muted', vungle.setMuted(true))");
        app.expect("muted\ttrue", "sound off");
    }

    @Test
    public void runtimeSuspendResumeAndExitPauseResumeAndRelease() throws IOException {
        LuaApp app = initialized();
        // Once init is given a listener, fListener must no longer be -1.
        assertNotEquals(-1, LuaLoader.fListener);
        app.pause();
        app.resume();
        app.destroy();
        app.expect("VunglePub: paused", "VunglePub: resumed", "VunglePub: paused");
        // Exit must set fListener back to -1, and the SDK must print paused for both the pause and
        // the exit.
        assertEquals(-1, LuaLoader.fListener);
    }

    @Test
    public void aSecondInitFailsAndKeepsTheFirstId() throws IOException {
        LuaApp app = initialized();
        app.lua("print('again', vungle.init('other', true))");
        // The second init returns false and names the first id, and the new id is not applied.
        app.expect("application id has already been set to :v-app.", "again\tfalse");
        app.expectNo("initialized app other");
    }

    @Test
    public void initWithoutAnAppIdFailsAndLeavesInitOpen() throws IOException {
        LuaApp app = LuaApp.run("vungle = require 'plugin.vungle'\n"
                + "print('init', vungle.init(nil, false))\nprint('init', vungle.init('v-late', false))");
        // A nil appId gives false without blocking init, so the next call with an id succeeds.
        app.expect("Vungle needs appId!", "init\tfalse", "init\ttrue", "initialized app v-late");
    }

    @Test
    public void aViewUnder80PercentIsPartial() throws Exception {
        LuaApp app = initialized();
        // Reads the SDK's private static listener by reflection and reports a view of 20 out of
        // 30, about 67%, which is under the 80% the test name sets.
        Field listener = VunglePub.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((VunglePub.EventListener) listener.get(null)).onVungleView(20, 30);
        // settle delivers the event the listener posts before the output is read.
        app.settle();
        app.expect("event vungleMoviePlayedPartially");
    }
}
