/*
 * Loads the analytics Lua library and ties tracking to the Corona runtime's lifecycle. The
 * constructor fails without a current Corona activity, gives EasyTracker that activity as its
 * context, and builds the bridge whose functions invoke() registers under the name that require()
 * passed. Start and resume call activityStart, and suspend or exit call activityStop, with
 * mStopNeeded pairing each stop with an earlier start.
 */
package plugin.google;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private CoronaActivity fParentActivity;
    private int fListener;
    /**
     * True between a start or resume and the next suspend, so two suspends in a row stop tracking
     * only once.
     */
    private boolean mStopNeeded = false;
    
    GoogleAnalyticsBridge mAnalyticsBridge;

    public LuaLoader()
    {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null)
        {
            throw new IllegalArgumentException("Activity cannot be null.");
        }
        fParentActivity = activity;
        fListener = CoronaLua.REFNIL;
        
        mAnalyticsBridge = new GoogleAnalyticsBridge(fParentActivity);
        
        EasyTracker.getInstance().setContext(fParentActivity);
    }

    @Override
    public int invoke(LuaState L)
    {
        String libName = L.toString( 1 );
        
        NamedJavaFunction [] functions = mAnalyticsBridge.getAnalyticsFunctions();
        
        L.register(libName, functions);

        // Returning 1 gives require() the registered library as its result.
        return 1;
    }
    
    @Override
    public void onLoaded(CoronaRuntime runtime) {}
    
    @Override
    public void onStarted(CoronaRuntime runtime)
    {
        // Set on start so that onSuspended() and onExiting() issue a stop only after a start.
        mStopNeeded = true;
        EasyTracker.getInstance().activityStart(fParentActivity);
    }
    
    @Override
    public void onSuspended(CoronaRuntime runtime)
    {
    	if(mStopNeeded)
    	{
    		EasyTracker.getInstance().activityStop(fParentActivity);
    		mStopNeeded = false;
    	}   	
    }
    
    @Override
    public void onResumed(CoronaRuntime runtime)
    {
        // Tracking stopped at suspend starts again.
        onStarted(runtime);
    }
    
    @Override
    public void onExiting (CoronaRuntime runtime)
    {
       	// Unlike onSuspended(), this does not clear mStopNeeded after stopping.
       	if(mStopNeeded)
    	{
    		EasyTracker.getInstance().activityStop(fParentActivity);
    	}
    	
        LuaState L = runtime.getLuaState();
        
        // The listener reference is released from this Lua state and then reset to REFNIL.
        CoronaLua.deleteRef(L, fListener);
        
        fListener = CoronaLua.REFNIL;
    }

}
