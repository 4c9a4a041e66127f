/*
 * Lua function "init" that reads a tracking id plus an optional dispatch interval,
 * uncaught-exception flag and debug flag from the Lua stack, stores them in fields, then posts
 * setup of the Google Analytics default tracker to the UI thread. Arguments are read by position
 * from the top of the stack down, so a shorter call leaves the later options at their previous
 * values. The fields persist across calls on the same object, and the runnable reads them when it
 * runs rather than when it is posted.
 */
package plugin.google;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class InitAnalytics  implements NamedJavaFunction
{
    CoronaActivity mParentActivity = null;
    String mTrackingID = null;
    /**
     * Stays -1 until a call passes an interval, so a first init with one argument hands -1 to
     * setDispatchPeriod unchanged.
     */
    int mDispatchInterval = -1;
    
    boolean mTrackUncaughtExceptions = false;
    boolean mDebug = false;
    public InitAnalytics(CoronaActivity parentActivity)
    {
        mParentActivity = parentActivity;
    }
    
    @Override
    public int invoke(LuaState luaState)
    {
        try
        {
            int numItems = luaState.getTop(); 
            
            // With 0 or more than 4 arguments no case matches. The fields keep their current
            // values and setup below still runs, once a tracking id has been read.
            switch(numItems)
            {
                case 1:
                        // The only argument is the tracking id, so init("X") changes mTrackingID
                        // alone.
                        mTrackingID = luaState.checkString(numItems);  
                    break;
                
                case 2:
                        // Positions are counted from the top: with two arguments the interval is
                        // at index 2 and the id at index 1.
                        mDispatchInterval = luaState.checkInteger(numItems);     
                        mTrackingID = luaState.checkString(numItems - 1);              
                    break;
                
                case 3:
                        // Example: init("X", 30, true) reads the flag from index 3, the interval
                        // 30 from index 2 and "X" from index 1, and mDebug keeps its previous
                        // value.
                        mTrackUncaughtExceptions = luaState.checkBoolean(numItems);     
                        mDispatchInterval = luaState.checkInteger(numItems - 1);     
                        mTrackingID = luaState.checkString(numItems - 2);              
                    break;
                    
                case 4:
                        // With four arguments every field is read, and the debug flag is the last
                        // argument.
                        mDebug = luaState.checkBoolean(numItems);              
                        mTrackUncaughtExceptions = luaState.checkBoolean(numItems - 1);                     
                        mDispatchInterval = luaState.checkInteger(numItems - 2);     
                        mTrackingID = luaState.checkString(numItems - 3);              
                    break;
            }
        }
        catch(Exception ex)
        {
            // The error is only logged. Setup below still runs with whatever the fields hold,
            // unless no tracking id has been read yet.
            Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [init]: exception, maybe a wrong parameters are set!");
            ex.printStackTrace();
        }
        
        // Without an activity or a tracking id, no setup is posted, and Lua still gets no return
        // values.
        if(mParentActivity != null && mTrackingID != null)
        {
            mParentActivity.runOnUiThread( new Runnable()
                                          {
                                              public void run()
                                              {   
                                                  // The fields are read when this runs, so a later
                                                  // init that changes them before the runnable
                                                  // executes is what takes effect.
                                                  GoogleAnalytics  analyticsInstance = GoogleAnalytics.getInstance(mParentActivity);
                                                  
                                                  Tracker  defaultTracker = analyticsInstance.getTracker(mTrackingID);
                                                  
                                                  GAServiceManager.getInstance().setDispatchPeriod(mDispatchInterval);
 
                                                  if(mTrackUncaughtExceptions)
                                                  {
                                                    // The reporter wraps the handler that was the
                                                    // default before it. A second init with the flag set
                                                    // therefore wraps a new reporter around the previous
                                                    // one.
                                                    Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                                                                                                             defaultTracker, // Currently used Tracker.
                                                                                                             GAServiceManager.getInstance(),  // GoogleAnalyticsServiceManager singleton.
                                                                                                             Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                                                                                                             mParentActivity); // Context of the parent activity.
        
                                                    // Make myHandler the new default uncaught exception handler.
                                                    Thread.setDefaultUncaughtExceptionHandler(myHandler);
                                                  }
                                                  
                                                  analyticsInstance.setDebug(mDebug);
                                                  
                                                  // sendEvent, sendSocial and sendTiming fetch their
                                                  // tracker with getDefaultTracker(), so their hits go
                                                  // to the tracker built here from the tracking id.
                                                  analyticsInstance.setDefaultTracker(defaultTracker);
                                              }
                                          });  
        }
        
        // No values are returned to Lua in any case, including after a logged error.
        return 0;
    }
    
    @Override
    public String getName() 
    {
        return "init";
    }
}
