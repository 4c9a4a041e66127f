/*
 * Runs every test twice: once against plugin.OneLouder and once against plugin.PinsightMedia, each
 * paired with the event name its listener should receive. Each test starts a main script through
 * LuaApp and then drives it with broadcasts, more Lua chunks or lifecycle calls. It checks the
 * printed output, the children of the overlay view, or the receivers registered on the
 * application. The listener that start installs prints one line per event (name, adStatus and
 * adType), and event() builds the same line so expectations can match it.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ansca.corona.LuaApp;
import com.onelouder.adlib.AdView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/** plugin.OneLouder and plugin.PinsightMedia, which share one surface on the adlib SDK. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdlibPluginsTest {
    /**
     * Prefix for every broadcast action the tests send, and for the action used to probe whether
     * the receiver is registered.
     */
    private static final String ADLIB = "com.onelouder.adlib.";

    /**
     * Each row gives one run of every test, named by its first element ({0}); the row's elements
     * go to the constructor in order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> plugins() {
        return Arrays.asList(new Object[] { "OneLouder", "pluginonelouderevent" },
                new Object[] { "PinsightMedia", "pluginPinsightMediaevent" });
    }

    /**
     * Module suffix, so "OneLouder" gives require 'plugin.OneLouder'.
     */
    private final String plugin;
    /**
     * The e.name the listener is expected to see for this plugin, e.g. "pluginPinsightMediaevent".
     */
    private final String eventName;

    public AdlibPluginsTest(String plugin, String eventName) {
        this.plugin = plugin;
        this.eventName = eventName;
    }

    /** An app that requires the plugin as ads, inits it with a listener that prints each event, then runs script. */
    private LuaApp start(String script) throws IOException {
        // The script is appended after the init line, so it runs in the same main chunk once the
        // listener is set.
        return LuaApp.run("ads = require 'plugin." + plugin + "'\nads.init('Game', '2.0', function(e)"
                + " print('event ' .. e.name .. ' ' .. e.adStatus .. ' ' .. e.adType) end)\n" + script);
    }

    /**
     * For example, event("Received", "Banner") in the OneLouder run gives "event
     * pluginonelouderevent Received Banner".
     */
    private String event(String adStatus, String adType) {
        return "event " + eventName + " " + adStatus + " " + adType;
    }

    /**
     * Takes the overlay's last child, so the overlay must already hold a view and the banner must
     * have been added last.
     */
    private static AdView lastBanner(LuaApp app) {
        FrameLayout overlay = app.activity.getOverlayView();
        return (AdView) overlay.getChildAt(overlay.getChildCount() - 1);
    }

    private static boolean receiverRegistered(LuaApp app) {
        // Robolectric's shadow application reports whether any registered receiver matches the
        // adview.received action; the tests use this as the sign that init registered, or exit
        // removed, the receiver.
        return shadowOf(app.activity.getApplication()).hasReceiverForIntent(new Intent(ADLIB + "adview.received"));
    }

    @Test
    public void initRegistersTheReceiverAndSetsTheProductInfo() throws IOException {
        LuaApp app = start("");
        app.expect("product Game 2.0");
        assertTrue(receiverRegistered(app));
    }

    @Test
    public void eachAdlibActionReachesTheListenerAsItsStatusAndType() throws IOException {
        LuaApp app = start("");
        // Each row pairs an adlib action suffix with the adStatus and adType its broadcast should
        // reach the listener as.
        String[][] actions = { { "adview.requested", "Requested", "Banner" }, { "adview.received", "Received", "Banner" },
                { "adview.request.failed", "GetAdFailed", "Banner" }, { "adview.clicked", "Clicked", "Banner" },
                { "adview.closed", "Closed", "Banner" }, { "interstitial.requested", "Requested", "Interstitial" },
                { "interstitial.received", "Received", "Interstitial" },
                { "interstitial.request.failed", "GetAdFailed", "Interstitial" },
                { "interstitial.displayed", "Displayed", "Interstitial" }, { "interstitial.closed", "Closed", "Interstitial" },
                { "interstitial.clicked", "Clicked", "Interstitial" } };
        String[] events = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            // Broadcasts go out in table order, so the listener lines must appear in that same
            // order.
            app.activity.sendBroadcast(new Intent(ADLIB + actions[i][0]));
            events[i] = event(actions[i][1], actions[i][2]);
        }
        // settle delivers the queued broadcasts on the main looper before the output is read.
        app.settle();
        app.expect(events);
    }

    @Test
    public void aBroadcastBeforeInitGaveAListenerIsDropped() throws IOException {
        // init gets no listener function here, so the clicked broadcast must print no event line
        // at all.
        LuaApp app = LuaApp.run("ads = require 'plugin." + plugin + "'\nads.init('Game', '2.0')");
        app.activity.sendBroadcast(new Intent(ADLIB + "adview.clicked"));
        app.settle();
        app.expectNo("event ");
    }

    @Test
    public void showBannerDocksItFullWidthAtTheBottomOfTheOverlay() throws IOException {
        LuaApp app = start("ads.showBanner('p1')");
        app.expect("banner shown, placement p1", event("Requested", "Banner"), event("Received", "Banner"));
        AdView banner = lastBanner(app);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Exactly one child means the banner is the overlay's only view.
        assertEquals(1, app.activity.getOverlayView().getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
    }

    @Test
    public void hideThenShowKeepsOneBannerWithTheNewPlacement() throws IOException {
        LuaApp app = start("ads.showBanner('p1')");
        AdView banner = lastBanner(app);
        app.lua("ads.hideBanner()");
        // hideBanner only sets the view to GONE; it does not remove it, which is why the next
        // showBanner can reuse the same AdView.
        assertEquals(View.GONE, banner.getVisibility());
        // resumeBanner(true) is expected to print "purchased true" between the hide and the new
        // show.
        app.lua("ads.showBanner('p2') ads.resumeBanner(true)");
        assertSame(banner, lastBanner(app));
        assertEquals(1, app.activity.getOverlayView().getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        app.expect("banner hidden", "purchased true", "banner shown, placement p2");
    }

    @Test
    public void removeThenShowMakesANewBanner() throws IOException {
        LuaApp app = start("ads.showBanner('p1')");
        AdView banner = lastBanner(app);
        // removeBanner pauses and destroys the banner, so the next showBanner must add a new
        // AdView. The single child left shows the old one was taken out of the overlay.
        app.lua("ads.removeBanner()");
        app.lua("ads.showBanner('p2')");
        assertNotSame(banner, lastBanner(app));
        assertEquals(1, app.activity.getOverlayView().getChildCount());
        app.expect("banner paused", "banner destroyed", "banner shown, placement p2");
    }

    @Test
    public void showInterstitialShowsOneAtAKnownPlacement() throws IOException {
        LuaApp app = start("ads.showInterstitial('launch')");
        // Only the launch, scenechange and preroll placements are expected to show anything;
        // 'other' must show nothing.
        app.lua("ads.showInterstitial('scenechange') ads.showInterstitial('preroll') ads.showInterstitial('other')");
        app.expect("interstitial at launch", event("Requested", "Interstitial"), event("Received", "Interstitial"),
                event("Displayed", "Interstitial"), "interstitial at screen change");
        // Only PinsightMedia has the preroll placement.
        assertEquals(plugin.equals("PinsightMedia"), app.output().contains("interstitial at preroll"));
        // Splitting on "interstitial at " gives one more piece than there are matches. So 3 means
        // launch, screen change and preroll (PinsightMedia), and 2 means launch and screen change
        // (OneLouder).
        assertEquals(plugin.equals("PinsightMedia") ? 3 : 2, app.output().split("interstitial at ").length - 1);
    }

    @Test
    public void enableDiagnosticsAndTestModeReachTheSdk() throws IOException {
        LuaApp app = start("ads.enableDiagnostics() ads.enableTestMode()");
        app.expect("diagnostics enabled", "test mode enabled");
    }

    @Test
    public void emailAndTwitterIdReachTheBannerOnResume() throws IOException {
        LuaApp app = start("ads.setEmail('me@example.com') ads.setTwitterId('@me') ads.showBanner('p1')\n"
                + "ads.setPhoneNo('555') ads.showSquareAd() ads.removeSquareAd()");
        // setPhoneNo and both square-ad calls each print an unsupported notice; email must not
        // show yet.
        app.expect("Set Phone number is not supported", "Square Ad is not supported", "Square Ad is not supported");
        app.expectNo("email me@example.com");
        // The email and twitter id set before showBanner are expected to reach the banner only
        // after a pause and resume.
        app.pause();
        app.resume();
        app.expect("email me@example.com", "twitter id @me");
    }

    @Test
    public void runtimeSuspendResumeAndExitPauseResumeAndDestroyTheBanner() throws IOException {
        LuaApp app = start("ads.showBanner('p1')");
        app.pause();
        app.resume();
        app.destroy();
        // The pause gives paused then stopped, the resume gives started then resumed, and exit
        // gives destroyed; after exit the receiver is gone.
        app.expect("banner paused", "banner stopped", "banner started", "banner resumed", "banner destroyed");
        assertFalse(receiverRegistered(app));
    }

    @Test
    public void exitWithoutInitStillDestroysTheBanner() throws IOException {
        // showBanner runs without any init, yet destroy must still print "banner destroyed" and
        // the loader must report no failure.
        LuaApp app = LuaApp.run("ads = require 'plugin." + plugin + "'\nads.showBanner('p1')");
        app.destroy();
        app.expect("banner destroyed");
        app.expectNo("LuaLoader failed");
    }
}
