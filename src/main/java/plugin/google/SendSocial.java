/*
 * Lua function "sendSocial" that reads a network, an action and an optional target from the Lua
 * stack and sends them as a social hit through the default Google Analytics tracker on the parent
 * activity's UI thread. Values are checked on the calling thread and copied into final locals
 * before the send is posted. Any count other than two or three logs an error and returns without
 * sending, and a non-string argument throws in checkString, which the catch logs.
 */
package plugin.google;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SendSocial  implements NamedJavaFunction
{
    CoronaActivity mParentActivity = null;
    
    String mNetwork = null;
    String mAction = null;
    String mTarget = null;
    
    public SendSocial(CoronaActivity parentActivity)
    {
        mParentActivity = parentActivity;
    }
    
    @Override
    public int invoke(LuaState luaState)
    {
        // Arguments are numbered from 1 at the bottom of the stack, so the last one is at
        // numItems.
        int numItems = luaState.getTop(); 
        
        try
        {
            // A 2-argument call sends no target.
            if(numItems == 3)
            {
                // For sendSocial("net", "share", "page"), the target "page" is at index 3 and
                // "net" is at index 1.
                mTarget   = luaState.checkString(numItems); 
                mAction   = luaState.checkString(numItems - 1); 
                mNetwork  = luaState.checkString(numItems - 2); 
            }
            else if(numItems == 2)
            {
                mAction   = luaState.checkString(numItems); 
                mNetwork  = luaState.checkString(numItems - 1); 
                // Cleared so the target of an earlier 3-argument call is not sent again.
                mTarget   = null;
            }
            else
            {
                Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendSocial]: exception, wrong parameters setted!");
                return 0;
            }
            
            // With a null activity the arguments are checked, but no hit is sent.
            if(mParentActivity != null)
            {
                // The hit is sent on the UI thread, with this call's values.
                final String network = mNetwork, action = mAction, target = mTarget;
                mParentActivity.runOnUiThread( new Runnable()
                                              {
                                                  public void run()
                                                  {   
                                                      Tracker  defaultTracker = GoogleAnalytics.getInstance(mParentActivity).getDefaultTracker();
                                                      
                                                      defaultTracker.sendSocial(network, action, target);                                                  
                                                  }
                                              });  
            }
        }                   
        catch(Exception ex)
        {
            Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendSocial]: exception, maybe a wrong parameters are set!");
            ex.printStackTrace();
        }
        
        // Nothing is returned to Lua, including after an error.
        return 0;
    }
    
    @Override
    public String getName() 
    {
        return "sendSocial";
    }
}
