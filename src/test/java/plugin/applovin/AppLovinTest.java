/*
 * Checks that plugin.applovin's init and showInterstitial, each called once from a main script,
 * return true and print their SDK line before the script's own print.
 */
package plugin.applovin;

import com.ansca.corona.LuaApp;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTest {
    @Test
    public void initInitializesTheSdk() throws IOException {
        LuaApp app = LuaApp.run("print('init', require('plugin.applovin').init())");
        // The SDK line comes first because init prints it before returning the value that print
        // shows.
        app.expect("SDK initialized", "init\ttrue");
    }

    @Test
    public void showInterstitialShowsIt() throws IOException {
        LuaApp app = LuaApp.run("print('shown', require('plugin.applovin').showInterstitial())");
        app.expect("interstitial shown over", "shown\ttrue");
    }
}
