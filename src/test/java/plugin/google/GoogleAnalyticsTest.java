/*
 * Tests plugin.google through main scripts that require it as ga and call ga.init, followed by
 * chunks that queue hits and call ga.dispatch. Each init that sets a period prints "dispatch
 * period N s", and each delivered hit prints "hit <tracking id> <type> <fields>", so most chunks
 * end with dispatch. Pausing, resuming and ending the app print activityStart and activityStop
 * lines, which the lifecycle test counts.
 */
package plugin.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.LuaApp;
import com.google.analytics.tracking.android.ExceptionReporter;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTest {
    /** An app whose main script requires the plugin as ga and calls ga.init(initArguments). */
    private static LuaApp init(String initArguments) throws IOException {
        // initArguments is pasted into the call as written, so "" gives ga.init() with no
        // arguments.
        return LuaApp.run("ga = require 'plugin.google'\nga.init(" + initArguments + ")");
    }

    @Test
    public void initMakesTheDefaultTracker() throws IOException {
        LuaApp app = init("'UA-init', 30");
        app.lua("ga.sendView('home') ga.dispatch()");
        app.expect("dispatch period 30 s", "hit UA-init appview screen=home");
    }

    @Test
    public void sendEventQueuesItsHit() throws IOException {
        LuaApp app = init("'UA-event'");
        // The second event has no value argument, so its hit is expected to carry value=null.
        app.lua("ga.sendEvent('ui', 'tap', 'ok', 5) ga.sendEvent('ui', 'swipe', 'back') ga.dispatch()");
        app.expect("hit UA-event event category=ui action=tap label=ok value=5",
                "hit UA-event event category=ui action=swipe label=back value=null");
    }

    @Test
    public void sendSocialQueuesItsHit() throws IOException {
        LuaApp app = init("'UA-social'");
        // Omitting the target gives target=null on the hit.
        app.lua("ga.sendSocial('twitter', 'tweet', 'level 1') ga.sendSocial('facebook', 'like') ga.dispatch()");
        app.expect("hit UA-social social network=twitter action=tweet target=level 1",
                "hit UA-social social network=facebook action=like target=null");
    }

    @Test
    public void sendTimingQueuesItsHit() throws IOException {
        LuaApp app = init("'UA-timing'");
        // With only category and interval given, name and label are expected as null.
        app.lua("ga.sendTiming('load', 850, 'level', 'first') ga.sendTiming('save', 120) ga.dispatch()");
        app.expect("hit UA-timing timing category=load interval=850 name=level label=first",
                "hit UA-timing timing category=save interval=120 name=null label=null");
    }

    @Test
    public void sendViewQueuesItsHit() throws IOException {
        LuaApp app = init("'UA-view'");
        app.lua("ga.sendView('menu') ga.sendView('home') ga.dispatch()");
        app.expect("hit UA-view appview screen=menu", "hit UA-view appview screen=home");
    }

    @Test
    public void sendTransactionQueuesTheTransactionAndItsItem() throws IOException {
        LuaApp app = init("'UA-shop'");
        app.lua("ga.sendTransaction{ transactionID = 'T-1', SKU = 'gem', name = 'Gems', category = 'gems',"
                + " price = 2.5, quantity = 2, affiliation = 'Shop', tax = 0.5, shipping = 0.25, revenue = 5 }"
                + " ga.dispatch()");
        // Money fields are printed in micros: revenue 5 gives 5000000, tax 0.5 gives 500000,
        // shipping 0.25 gives 250000 and price 2.5 gives 2500000. The item hit follows the
        // transaction with the same id.
        app.expect("hit UA-shop transaction id=T-1 affiliation=Shop revenueMicros=5000000"
                        + " taxMicros=500000 shippingMicros=250000",
                "hit UA-shop item id=T-1 sku=gem name=Gems category=gems priceMicros=2500000 quantity=2");
    }

    @Test
    public void dispatchDeliversTheQueuedHitsOnce() throws IOException {
        LuaApp app = init("'UA-queue'");
        String hit = "hit UA-queue appview screen=waiting";
        app.lua("ga.sendView('waiting')");
        // Before dispatch the hit is only queued, so nothing is printed.
        app.expectNo(hit);
        app.lua("ga.dispatch() ga.dispatch()");
        app.expect(hit);
        // The first and last index match only if the hit was printed once, so the second dispatch
        // must send nothing.
        assertTrue(app.output().indexOf(hit) == app.output().lastIndexOf(hit));
    }

    @Test
    public void runtimeStartSuspendResumeAndExitStartAndStopEasyTrackerInPairs() throws IOException {
        LuaApp app = init("'UA-life'");
        app.expect("activityStart");
        app.pause();
        app.expect("activityStart", "activityStop");
        app.resume();
        app.destroy();
        app.expect("activityStart", "activityStop", "activityStart", "activityStop");
        // destroy runs pause, stop and destroy, yet only two stops are expected in all: one for
        // the pause and one at exit. So a stop must follow each start exactly once.
        assertEquals(2, app.output().split("activityStop").length - 1);
    }

    @Test
    public void initReadsOnlyTheArgumentsGivenAndKeepsTheRest() throws IOException {
        LuaApp app = init("'UA-a'");
        app.lua("ga.init('UA-b', 10) ga.sendView('b')");
        app.lua("ga.init('UA-c', 5, false, true) ga.sendView('c')");
        app.lua("ga.init('UA-d') ga.sendView('d') ga.dispatch()");
        app.lua("ga.init('UA-e', 'soon')");
        // Trace: 'UA-a' has no period and prints -1; then 10; then 5 with a queued line for UA-c;
        // then 'UA-d' alone reprints 5, keeping the earlier period. One dispatch then delivers the
        // b, c and d hits, and the string period 'soon' gives the exception.
        app.expect("dispatch period -1 s", "dispatch period 10 s", "dispatch period 5 s", "queued UA-c appview screen=c",
                "dispatch period 5 s", "hit UA-b appview screen=b", "hit UA-c appview screen=c", "hit UA-d appview screen=d",
                "[init]: exception, maybe a wrong parameters are set!");
    }

    @Test
    public void initWithoutATrackingIdSetsNothingUp() throws IOException {
        LuaApp app = init("");
        app.lua("ga.init(true)");
        app.lua("ga.init('UA-late') ga.sendView('late') ga.dispatch()");
        // Neither the empty init nor init(true) sets anything up; the only period line is the -1
        // printed by the later init('UA-late').
        app.expect("[init]: exception, maybe a wrong parameters are set!", "dispatch period -1 s",
                "hit UA-late appview screen=late");
        assertEquals(1, app.output().split("dispatch period").length - 1);
    }

    @Test
    public void initWithTrackUncaughtExceptionsInstallsTheReporter() throws IOException {
        // The reporter replaces the JVM-wide default handler, so the test saves it here and
        // restores it in finally to keep it from reaching later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            init("'UA-crash', 20, true");
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void sendTransactionDefaultsOnEachCallAndRevenueIsPricePlusTax() throws IOException {
        LuaApp app = init("'UA-defaults'");
        app.lua("ga.sendTransaction{ transactionID = 'T-2', SKU = 's', name = 'n', category = 'c', price = 1.5,"
                + " affiliation = 'Shop', quantity = 3, tax = 0.25, shipping = 1 }"
                + " ga.sendTransaction{ transactionID = 'T-3', SKU = 's', name = 'n', category = 'c', price = 1.5 }"
                + " ga.dispatch()");
        // T-2 has no revenue, so revenue is price plus tax: 1.5 + 0.25 = 1.75, giving 1750000. T-3
        // gets the defaults again (In-App Store, tax 0, shipping 0, quantity 1) and not T-2's
        // values.
        app.expect("transaction id=T-2 affiliation=Shop revenueMicros=1750000 taxMicros=250000 shippingMicros=1000000",
                "transaction id=T-3 affiliation=In-App Store revenueMicros=1500000 taxMicros=0 shippingMicros=0",
                "item id=T-3 sku=s name=n category=c priceMicros=1500000 quantity=1");
    }

    @Test
    public void sendTransactionWithoutAValidRequiredFieldSendsNothing() throws IOException {
        LuaApp app = init("'UA-invalid'");
        // T-4 has no SKU, T-5's price is a string, and T-6 passes a string instead of a table.
        app.lua("ga.sendTransaction{ transactionID = 'T-4', name = 'n', category = 'c', price = 1 }"
                + " ga.sendTransaction{ transactionID = 'T-5', SKU = 's', name = 'n', category = 'c', price = '1.99' }"
                + " ga.sendTransaction('T-6') ga.dispatch()");
        // Each invalid call prints its message, and none of the three ids may appear in a hit.
        app.expect("no field paroperties.SKU in properties table!", "field paroperties.price not of type float!",
                "paroperties table has not been passed!");
        app.expectNo("id=T-4", "id=T-5", "id=T-6");
    }

    @Test
    public void sendViewWithADimensionTableSetsTheDimension() throws IOException {
        LuaApp app = init("'UA-dim'");
        app.lua("ga.sendView('shop', { index = 4 })");
        app.lua("ga.sendView('store', { index = 2, value = 'gold' }) ga.dispatch()");
        // A dimension with no value prints the empty-value message, but the hit is still sent with
        // an empty cd4; with a value it carries cd2=gold.
        app.expect("dimention.value is empty!", "hit UA-dim appview screen=shop cd4=",
                "hit UA-dim appview screen=store cd2=gold");
    }

    @Test
    public void callsWithAWrongArgumentCountQueueNothing() throws IOException {
        LuaApp app = init("'UA-count'");
        app.lua("ga.sendEvent('ui', 'tap') ga.sendSocial('twitter') ga.sendTiming('load') ga.dispatch()");
        // Each call has too few arguments, so each prints its message and none queues a hit.
        app.expect("[sendEvent]: exception, wrong parameters setted!", "[sendSocial]: exception, wrong parameters setted!",
                "[sendTiming]: exception, wrong parameters setted!");
        app.expectNo("hit UA-count");
    }
}
