/*
 * Tests plugin.adcolony through Lua scripts whose listener prints each event's status, then
 * whichever of zoneID, withV4VC, name and amount are set, in that order. initialized() requires
 * the plugin and inits it with zones z1 and z2. Later calls run as separate chunks through
 * LuaApp.lua, so the output lists their events in call order.
 */
package plugin.adcolony;

import com.ansca.corona.LuaApp;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdColonyTest {
    /** Prints each event as its status followed by the fields it has. */
    private static final String LISTENER = "function(e) local s = 'event ' .. e.status"
            + " for _, k in ipairs{ 'zoneID', 'withV4VC', 'name', 'amount' } do"
            + " if e[k] ~= nil then s = s .. ' ' .. k .. '=' .. tostring(e[k]) end end print(s) end";

    /**
     * The init runs inside the main chunk, so the configuration and success lines are already
     * printed when this returns.
     */
    private static LuaApp initialized() throws IOException {
        return LuaApp.run("adcolony = require 'plugin.adcolony'\n"
                + "adcolony.init('app', { 'z1', 'z2' }, " + LISTENER + ")");
    }

    @Test
    public void initTellsTheListenerOnceConfigured() throws IOException {
        LuaApp app = initialized();
        // The zones appear as a Java list prints them, [z1, z2], before the success event.
        app.expect("configured app app with zones [z1, z2]", "event adColonyInitializationSuccessful");
    }

    @Test
    public void showPlaysTheZonesVideo() throws IOException {
        LuaApp app = initialized();
        app.lua("adcolony.show('z1')");
        app.expect("event adColonyTakeoverBeganForZone zoneID=z1 withV4VC=false",
                "event adColonyTakeoverEndedForZone zoneID=z1 withV4VC=false");
    }

    @Test
    public void showWithV4VCPlaysAndAwardsTheCurrency() throws IOException {
        LuaApp app = initialized();
        // z2 is expected to report withV4VC=true even though false is passed; z1 with true also
        // reports true. Each V4VC play ends with an award of 10 credits after the takeover ends.
        app.lua("adcolony.show('z2', false)");
        app.lua("adcolony.show('z1', true)");
        app.expect("event adColonyTakeoverBeganForZone zoneID=z2 withV4VC=true",
                "event adColonyTakeoverEndedForZone zoneID=z2 withV4VC=true",
                "event adColonyVirtualCurrencyAwardedByZone zoneID=z2 name=credits amount=10",
                "event adColonyTakeoverBeganForZone zoneID=z1 withV4VC=true",
                "event adColonyTakeoverEndedForZone zoneID=z1 withV4VC=true",
                "event adColonyVirtualCurrencyAwardedByZone zoneID=z1 name=credits amount=10");
    }

    @Test
    public void isVideoReadyForConfiguredZonesOnceInitialized() throws IOException {
        // The call before init must give false, and after init only the configured zone z1 is
        // ready, while z9 is not.
        LuaApp app = LuaApp.run("adcolony = require 'plugin.adcolony'\n"
                + "print('before init', adcolony.isVideoReady('z1'))\n"
                + "adcolony.init('app', { 'z1' }, function() end)");
        app.lua("print('after init', adcolony.isVideoReady('z1'), adcolony.isVideoReady('z9'))");
        app.expect("before init\tfalse", "after init\ttrue\tfalse");
    }

    @Test
    public void aZoneThatCannotBeServedGivesTheNotServedEvent() throws IOException {
        LuaApp app = initialized();
        // z9 is not a configured zone, so both shows are expected to give the not-served event
        // carrying the passed flag, and no takeover.
        app.lua("adcolony.show('z9')");
        app.lua("adcolony.show('z9', true)");
        app.expect("event adColonyVideoAdNotServedForZone zoneID=z9 withV4VC=false",
                "event adColonyVideoAdNotServedForZone zoneID=z9 withV4VC=true");
        app.expectNo("TakeoverBegan");
    }

    @Test
    public void initWithoutAClientInfoTableConfiguresNothing() throws IOException {
        // The listener is passed where the zones table belongs, so init prints its message and
        // configures nothing, and isVideoReady stays false.
        LuaApp app = LuaApp.run("adcolony = require 'plugin.adcolony'\n"
                + "adcolony.init('app', " + LISTENER + ")");
        app.lua("print('ready', adcolony.isVideoReady('z1'))");
        app.expect("Ad Colony [init]: not passed client info table!", "ready\tfalse");
        app.expectNo("adColonyInitializationSuccessful");
    }

    @Test
    public void showBeforeInitOrWithoutAZoneShowsNothing() throws IOException {
        // The first show runs before init, in the main chunk; the later show() has no zone. Each
        // prints its own message, and neither starts a takeover.
        LuaApp app = LuaApp.run("adcolony = require 'plugin.adcolony'\nadcolony.show('z1')\n"
                + "adcolony.init('app', { 'z1' }, " + LISTENER + ")");
        app.lua("adcolony.show()");
        app.expect("Ad Colony [show]: Ad Colony not yet initilized",
                "Ad Colony [show]: exception, zoneID has not been setted");
        app.expectNo("TakeoverBegan");
    }
}
