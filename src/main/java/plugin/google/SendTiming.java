/*
 * Lua function "sendTiming" that reads a category and an integer interval, plus an optional name
 * and label, from the Lua stack and sends a timing hit through the default Google Analytics
 * tracker on the parent activity's UI thread. The fields hold the values parsed by the last call.
 * They are copied into final locals before the post, so the runnable sends exactly this call's
 * values. Argument counts other than two to four log an error and send nothing.
 */
package plugin.google;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SendTiming  implements NamedJavaFunction
{
    CoronaActivity mParentActivity = null;
    
    String mCategory;
    /**
     * The Lua integer from checkInteger, passed on to sendTiming with no unit change here.
     */
    int    mInterval;
    String mName;
    String mLabel;
    
    public SendTiming(CoronaActivity parentActivity)
    {
        mParentActivity = parentActivity;
    }
    
    @Override
    public int invoke(LuaState luaState)
    {
        try
        {
            int numItems = luaState.getTop(); 
            
            // Every accepted form sets category and interval. A missing name or label is sent as
            // none.
            if(numItems == 4)
            {
                // With four arguments the order is category, interval, name, label, so the label
                // is at the top, at index 4.
                mLabel    = luaState.checkString(numItems); 
                mName     = luaState.checkString(numItems - 1); 
                mInterval = luaState.checkInteger(numItems - 2); 
                mCategory = luaState.checkString(numItems - 3); 
            }
            else if(numItems == 3)
            {
                mName     = luaState.checkString(numItems);     
                mInterval = luaState.checkInteger(numItems - 1);     
                // Example: sendTiming("load", 250, "assets") reads "assets" from index 3, 250 from
                // index 2 and "load" from index 1, then clears the label.
                mCategory = luaState.checkString(numItems - 2); 
                mLabel    = null;
            }
            else if(numItems == 2)
            {
                mInterval = luaState.checkInteger(numItems);     
                mCategory = luaState.checkString(numItems - 1);     
                // Both optional strings are cleared so values from an earlier, longer call do not
                // carry into this hit.
                mName     = null;
                mLabel    = null;
            }
            else
            {
                Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTiming]: exception, wrong parameters setted!");
                return 0;
            }
            
            // Without an activity the arguments are still parsed, but no hit is sent.
            if(mParentActivity != null)
            {
                // The timing hit is sent on the UI thread, with this call's values. Exceptions
                // thrown inside it are not caught by this try block.
                final String category = mCategory, name = mName, label = mLabel;
                final int interval = mInterval;
                mParentActivity.runOnUiThread( new Runnable()
                                              {
                                                  public void run()
                                                  {   
                                                      Tracker  defaultTracker = GoogleAnalytics.getInstance(mParentActivity).getDefaultTracker();
                                                      
                                                      defaultTracker.sendTiming(category, interval, name, label);                                                  
                                                  }
                                              });  
            }
        }                   
        catch(Exception ex)
        {
            Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTiming]: exception, maybe a wrong parameters are set!");
            ex.printStackTrace();
        }
        
        // No values are returned to Lua on any path.
        return 0;
    }
    
    @Override
    public String getName() 
    {
        return "sendTiming";
    }
}
