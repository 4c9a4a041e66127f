/*
 * Builds the set of Lua functions for the analytics library and gives each one the same parent
 * activity, so each can post its work to that activity's UI thread. The loader registers the
 * returned array under the library name.
 */
package plugin.google;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.NamedJavaFunction;

public class GoogleAnalyticsBridge
{
    /**
     * Log tag that the other classes in this package use for their error messages.
     */
    final static String LOG = "GoogleAnalitycsBridge";
    
    CoronaActivity mParentActivity = null;
    
    public GoogleAnalyticsBridge( CoronaActivity parentActivity )
    {
        mParentActivity = parentActivity;
    }
    
    /**
     * Each call makes new function objects, so the fields that hold per-call values are not shared
     * between two registrations.
     */
    public NamedJavaFunction [] getAnalyticsFunctions() 
    {
        DispatchFunction  dispatchAnalytics = new DispatchFunction(mParentActivity);
        InitAnalytics     initAnalytics     = new InitAnalytics(mParentActivity);
        SendEvent         sendEvent         = new SendEvent(mParentActivity);
        SendSocial        sendSocial        = new SendSocial(mParentActivity);
        SendTiming        sendTiming        = new SendTiming(mParentActivity);
        SendTransaction   sendTransaction   = new SendTransaction(mParentActivity);
        SendView          sendView          = new SendView(mParentActivity);
        
        NamedJavaFunction [] analyticsFunctions = 
        {
            dispatchAnalytics,
            initAnalytics,
            sendEvent,
            sendSocial,
            sendTiming,
            sendTransaction,
            sendView   
        };
        
        return analyticsFunctions;        
    }
}
