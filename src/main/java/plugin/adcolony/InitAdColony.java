/*
 * Implements Lua init(appId, clientInfoTable, listener). On the UI thread it configures the SDK
 * with the app id followed by the table's values, and registers the show function object as the
 * V4VC listener. A background thread then polls until the SDK reports it is configured, marks the
 * bridge initialized and sends an "adColonyInitializationSuccessful" event. The listener reference
 * is stored on the bridge inside invoke itself, while configuration goes on in other threads.
 */
package plugin.adcolony;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;
import java.util.HashMap;

public class InitAdColony implements NamedJavaFunction {
    CoronaActivity              mActivity;
    AdColonyBridge                  mAdColony;
    AdColonyV4VCListener        mPopupsListener;
    int                         listenerRef;
    String                      mAppId;
    
    public InitAdColony(CoronaActivity activity, AdColonyBridge adColony, AdColonyV4VCListener popupsListener) {
        mActivity = activity;
        mAdColony = adColony;
        mPopupsListener = popupsListener;
    }

    /**
     * Expects index to be the listener's position, with the table one slot below it; for
     * init("id", {"a","b"}, f), top is 3 and the table is read at 2. Values come back in next()
     * order, which Lua does not define.
     */
    String[] getLuaTable(LuaState L, int index) {

        ArrayList<String> values = new ArrayList<String>();
        String key = null;
        String value = "";
        
        index--;

        L.checkType(index, LuaType.TABLE);

        LuaType type;
        // collect the table's values
        // into a list
        L.pushNil();
        while (L.next(index))
        {
            key = null;
            value = "";
            
            type = L.type(-2);           
            switch (type) {
                // Only string and number keys count; an entry with any other key type is skipped
                // and adds nothing.
                case STRING:    key = L.toString(-2); break;
                case NUMBER:    key = Integer.toString(L.toInteger(-2)); break;
            }
            
            if(key != null) {
                type = L.type(-1);           
                switch (type) {
                    case STRING:    value = L.toString(-1); break;
                    // Number and boolean values are logged and still added, as empty strings, so
                    // the result keeps one slot per entry.
                    case NUMBER:    Log.e(AdColonyBridge.LOG, "Table entry is number! Must be string!"); break;
                    case BOOLEAN:   Log.e(AdColonyBridge.LOG, "Table entry is boolean! Must be string!"); break;
                    // A value of any other type, such as a table, is added as its type's display
                    // text.
                    default:        value = type.displayText(); break;
                }
                
                if(value == null) {
                    value = "";               // empty string
                }
                
                values.add(value);
            }
            // Pops only the value and keeps the key on the stack for the next call to next().
            L.pop(1);
        }
        
        String[] clientInfo = new String[values.size()];
        values.toArray(clientInfo);

        return clientInfo;
    }
    
    @Override
    public int invoke(LuaState L) {
        try {
            mAppId = L.checkString(1);
            
            final CoronaActivity currentActivity = CoronaEnvironment.getCoronaActivity();
            
            int top = L.getTop();
            
            // A trailing table or nil is dropped. For init("id", {...}, f, nil), top goes from 4
            // to 3, which leaves the listener at top.
            if(L.isTable(top) || L.isNil(top)) {
                L.pop(1);
                top--;
            }
            
            if(L.isTable(top-1)) {
                final String[] clientInfo = getLuaTable(L, top);
                final String[] configArgs = new String[clientInfo.length+1];
                
                // The app id comes first, followed by the table values in the order getLuaTable
                // read them.
                configArgs[0] = mAppId;
                
                for(int i = 0; i < clientInfo.length; i++) {
                    configArgs[i+1] = clientInfo[i];
                }
                
                if(currentActivity != null) {
                    currentActivity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            AdColony.configure(currentActivity, "1.0", configArgs);
                            
                            AdColony.addV4VCListener(mPopupsListener);
                            
                            // Polls every millisecond off the UI thread, so the success event
                            // starts from this thread and runCallback moves it back to the
                            // runtime.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while( !AdColony.isConfigured() ) {
                                        try {
                                            Thread.sleep(1);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    
                                    mAdColony.setInitialized();
                                    
                                    HashMap<String, Object> tableData = new HashMap<String, Object>();
                                    tableData.put("status", "adColonyInitializationSuccessful");
                                    mAdColony.runCallback(L, tableData);
                                }
                            }).start();
                        }
                    });
                }
            } else {
                Log.e(AdColonyBridge.LOG, "Ad Colony [init]: not passed client info table!");
            }
            
            
            // ref pops the function from the top of the stack and returns its registry key. The
            // table has already been read, so the stack order it needs is still intact.
            if (L.isFunction(top)) {
                listenerRef = L.ref(LuaState.REGISTRYINDEX);
                
                mAdColony.setListenerRef(listenerRef);
            }  else {
                Log.e(AdColonyBridge.LOG, "Ad Colony [init]: not passed listener!");
            }
        }
        catch (Exception ex){
            // Any failure is only logged; init returns no values either way.
            Log.e(AdColonyBridge.LOG, "Ad Colony [init]: exception, maybe a wrong parameters are set!");
            ex.printStackTrace();
        }
        
        return 0;
    }

    @Override
    public String getName() {
        return "init";
    }
}
