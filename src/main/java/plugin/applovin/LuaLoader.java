package plugin.applovin;

import android.content.Context;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
    // Corona runtime task dispatcher.
    protected static CoronaRuntimeTaskDispatcher fDispatcher;
    // The callback listener's Lua listener.
    protected static int fListener;
    // This tag is used for logging.
    private static final String TAG = "AppLovin";

    /**
     * Reset to an empty string on every initialize(). Nothing in this class reads it.
     */
    private String fApplicationId;
    
    // Whether the last interstitial was shown.
    protected static boolean ans = false;
    
    /**
     * Constructor.
     */
    public LuaLoader()
    {
        
        // Initialize this instance's member variables.
        initialize();
        
    }
    
    /**
     * Initializes this instance's member variables for first use and re-use.
     * Guaranteed to be called at least once before this object is used.
     */
    protected void initialize()
    {
        // Set this instance's member variables to their defaults for first use and re-use.
        // Get the Corona activity.
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // require() fails with this exception, before any Lua function is registered, when no
        // Corona activity exists. The constructor and invoke() both call this method.
        if (activity == null)
        {
            throw new IllegalArgumentException("Activity cannot be null.");
        }
        
        fApplicationId = "";
        // fListener is static, so this reset applies to every instance, not just this one.
        fListener = CoronaLua.REFNIL;
    }
    
    /**
     * Called when this plugin is being loaded via the Lua require() function.
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     *         <p>
     *         Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L)
    {
        // Re-initialize this plugin every time it is loaded.
        initialize();
        
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]
        {
            new Init(), new ShowInterstitial()
        };
        // Lua passes the required module name as argument 1. Registering under that name makes the
        // library match the string given to require().
        String libName = L.toString( 1 );
        L.register(libName, luaFunctions);
        
        // Returning 1 indicates that the Lua require() function will return the above Lua library.
        return 1;
    }
    
    // This method is called when the Lua environment has been created for the current Corona runtime.
    @Override
    public void onLoaded (CoronaRuntime runtime)
    {
        // Create a new runtime task dispatcher for this instance, unless previously created.
        if (fDispatcher == null)
        {
            // onStarted() always replaces the dispatcher, so this one only matters until the
            // runtime starts.
            fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
        }
    }
    
    // This method is called when the Corona runtime execution has started.
    @Override
    public void onStarted(CoronaRuntime runtime)
    {
        // Re-create the runtime task dispatcher on each new runtime session.
        fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
    }
    
    // This method is called when the Corona runtime has been suspended.
    @Override
    public void onSuspended(CoronaRuntime runtime)
    {
    }
    
    // This method is called when the Corona runtime has been resumed.
    @Override
    public void onResumed(CoronaRuntime runtime)
    {
    }
    
    // This method is called when the Corona runtime execution is about to be terminated.
    // Use this method to release/delete any resources that points/depends on the Lua environment.
    @Override
    public void onExiting (CoronaRuntime runtime)
    {
        // Fetch the Lua state.
        LuaState L = runtime.getLuaState();
        
        // Remove the Lua listener reference.
        CoronaLua.deleteRef(L, fListener);
        
        // Cleared after deleting the reference so a later exit does not delete the same reference
        // again.
        fListener = CoronaLua.REFNIL;
        
        // Reset the runtime task dispatcher.
        fDispatcher = null;
    }
    
    // Initializes the AppLovin SDK and returns true on success.
    public int init(LuaState L) {
        // Assume failure.
        boolean result = false;
        
        // Any exception from SDK start-up is logged and reported to Lua as false, not raised as a
        // Lua error.
        try {
            Context context = CoronaEnvironment.getApplicationContext();
            AppLovinSdk.initializeSdk(context);
            result = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Corona",ex.toString());
            Log.e("Corona", "Exception in LuaLoader(AppLovin) init");
        }
        
        // Always exactly one boolean result, even on failure.
        L.pushBoolean(result);
        return 1;
    }
    
    /**
     * Exposes showInterstitial() to Lua under the name "showInterstitial".
     */
    private class ShowInterstitial implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "showInterstitial";
        }
        
        @Override
        public int invoke( LuaState L )
        {
            return showInterstitial( L );
        }
    }
    
    /**
     * Returns true when show() returned without throwing, and false when it threw. With no
     * activity it returns no values, so Lua sees nil rather than false. The result is also kept in
     * the static ans.
     */
    public int showInterstitial (final LuaState L ) {
        // Assume failure.
        ans = false;
        
        try
        {
            // Fetch the current Corona activity.
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            if ( activity == null )
            {
                return 0;
            }
            
            AppLovinInterstitialAd.show( activity );

            ans = true;
        }
        
        // Write the exception to logcat.
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e("Corona",ex.toString());
            Log.e("Corona", "Exception in LuaLoader(AppLovin) showInterstitial.");
        }
        
        L.pushBoolean(ans);
        
        return 1;
    }
    
    /**
     * Exposes init() to Lua under the name "init".
     */
    private class Init implements NamedJavaFunction
    {
        // Gets the name of the Lua function as it would appear in the Lua script
        @Override
        public String getName()
        {
            return "init";
        }
        
        @Override
        public int invoke(LuaState L)
        {
            return init(L);
        }
    }
}
