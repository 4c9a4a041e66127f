/*
 * Lua function "sendEvent" that takes a category, an action, a label and an optional integer value
 * from the Lua stack and sends them as one event hit through the default Google Analytics tracker.
 * Arguments are checked on the calling thread, copied into final locals, and only then is the send
 * posted to the parent activity's UI thread. Any other argument count logs an error and sends
 * nothing, and wrong argument types are caught and logged.
 */
package plugin.google;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SendEvent  implements NamedJavaFunction
{
    CoronaActivity mParentActivity = null;
    
    String mCategory = null;
    String mAction = null;
    String mLabel = null;
    /**
     * Boxed Long so that a call without a value can pass null to sendEvent.
     */
    Long mValue = null;
    
    public SendEvent(CoronaActivity parentActivity)
    {
        mParentActivity = parentActivity;
    }
    
    @Override
    public int invoke(LuaState luaState)
    {
        try
        {
            int numItems = luaState.getTop(); 
            
            // A 3-argument call sends no value.
            if(numItems == 4)
            {
                // checkInteger() gives an int, which is widened to a long.
                mValue    = (long) luaState.checkInteger(numItems);     
                // Arguments are read from the top down: for sendEvent("ui", "tap", "ok", 5), the
                // value 5 is at index 4 and "ui" is at index 1.
                mLabel    = luaState.checkString(numItems - 1); 
                mAction   = luaState.checkString(numItems - 2); 
                mCategory = luaState.checkString(numItems - 3); 
            }
            else if(numItems == 3)
            {
                mLabel    = luaState.checkString(numItems); 
                mAction   = luaState.checkString(numItems - 1); 
                mCategory = luaState.checkString(numItems - 2); 
                // Cleared so a value from an earlier 4-argument call is not sent with this event.
                mValue    = null;
            }
            else
            {
                Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendEvent]: exception, wrong parameters setted!");
                return 0;
            }
            
            // Without an activity the arguments are still checked, but no event is sent.
            if(mParentActivity != null)
            {
                // The event is sent later on the UI thread, with this call's values.
                // Exceptions thrown inside the runnable are not caught by this try block.
                final String category = mCategory, action = mAction, label = mLabel;
                // These copies keep a later call that overwrites the fields from changing what
                // this runnable sends.
                final Long value = mValue;
                mParentActivity.runOnUiThread( new Runnable()
                                              {
                                                  public void run()
                                                  {   
                                                      Tracker  defaultTracker = GoogleAnalytics.getInstance(mParentActivity).getDefaultTracker();
                                                      
                                                      defaultTracker.sendEvent(category, action, label, value);                                                  
                                                  }
                                              });  
            }
        }                   
        catch(Exception ex)
        {
            Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendEvent]: exception, maybe a wrong parameters are set!");
            ex.printStackTrace();
        }
        
        // No values are returned to Lua on any path.
        return 0;
    }
    
    @Override
    public String getName() 
    {
        return "sendEvent";
    }
}
