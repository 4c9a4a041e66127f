/*
 * Registers the plugin's Lua functions under the module name that require passes in, all backed by
 * one AdColonyBridge built for the current Corona activity.
 */
package plugin.adcolony;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

/**
 * Loader for the AdColony plugin. The Lua functions it registers share one AdColonyBridge.
 */
public class LuaLoader implements JavaFunction {
    AdColonyBridge mAdColony;
    
    public LuaLoader() {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null.");
        }
        mAdColony = new AdColonyBridge(activity);
    }
    
    @Override
    public int invoke(LuaState L) {
        String libName = L.toString(1);
        
        L.register(libName, mAdColony.getAdColonyFunctions());
        
        // register leaves the module table on the stack, so returning 1 hands it back to require.
        return 1;
    }
}
