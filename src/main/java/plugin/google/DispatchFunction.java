/*
 * Lua function "dispatch" that asks the Google Analytics service manager to send its queued hits
 * now. The request is posted to the parent activity's UI thread, and the call returns at once with
 * no Lua values.
 */
package plugin.google;

import com.ansca.corona.CoronaActivity;
import com.google.analytics.tracking.android.GAServiceManager;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class DispatchFunction  implements NamedJavaFunction
{
    CoronaActivity mParentActivity;
    
    public  DispatchFunction(CoronaActivity parentActivity)
    {
        mParentActivity = parentActivity;
    }
    
    @Override
    public int invoke(LuaState luaState) {
        // Without an activity the call does nothing and logs nothing.
        if(mParentActivity != null)
        {
            mParentActivity.runOnUiThread( new Runnable()
                                          {
                                              public void run()
                                              {
                                                  GAServiceManager.getInstance().dispatch();
                                              }
                                          } );
        } 
        
        // Zero values are pushed back to Lua, whether or not a dispatch was posted.
        return 0;
    }
    
    @Override
    public String getName() 
    {
        return "dispatch";
    }
}
