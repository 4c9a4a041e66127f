/*
 * Holds the shared state for the plugin's three Lua functions and delivers events to Lua.
 * getAdColonyFunctions builds init, show and isVideoReady, and gives each of them this bridge.
 * Init sets the initialized flag and stores a registry reference to the Lua listener; show and
 * isVideoReady check the flag before doing any work. runCallback turns a map of event fields into
 * a Lua table and calls the stored listener with it. To reach the Corona runtime it first moves to
 * the UI thread and then sends a task through a dispatcher.
 */
package plugin.adcolony;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class AdColonyBridge {
    static final String LOG = "AdColonyBridge";
    CoronaActivity  mActivity;
    boolean         mInitialized = false;
    // CoronaLua.REFNIL means no listener is registered; runCallback then drops every event.
    int             mListenerRef = CoronaLua.REFNIL;
    
    public AdColonyBridge(CoronaActivity activity) {
        mActivity = activity; 
    }
    
    public NamedJavaFunction[] getAdColonyFunctions() {
        // The show object must exist first because init registers it with the SDK as the V4VC
        // listener, so reward results reach the same object that handles show calls.
        ShowAdColony  showAdColony   = new ShowAdColony(mActivity, this);
        InitAdColony  initAdColony   = new InitAdColony(mActivity, this, showAdColony);
        IsVideoReady  isVideoReady   = new IsVideoReady(mActivity, this);
        
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            initAdColony,
            showAdColony,
            isVideoReady
        };
        
        return luaFunctions;
    }
    
    public void setInitialized() {
        mInitialized = true;
    }
    
    public boolean isInitialized() {
        return mInitialized;
    }
    
    // Leaves the new table on the stack, where it becomes the single argument of the listener call
    // in runCallback.
    void createResultsTable(LuaState L, HashMap<String, Object> tableData) {
        L.newTable();
        // The table's absolute index stays valid while each key and value is pushed above it;
        // setTable pops both of them, so the table ends up on top again.
        int index = L.getTop();
        
        Set<String> keys = tableData.keySet();
        
        for (String key : keys) {
            L.pushString(key);
            Object data = tableData.get(key);
            if (data instanceof Integer) {
                L.pushInteger((Integer)data);
            } else if (data instanceof String) {
                L.pushString((String)data);
            }  else if (data instanceof Boolean) {
                L.pushBoolean((Boolean)data);
            }
            L.setTable(index);
        }
    }
    
    public void runCallback(final LuaState L, final HashMap<String, Object> tableData) {
        // No event is delivered until init has registered a listener function.
        if(mListenerRef != CoronaLua.REFNIL) {
            // The dispatcher is built on the calling thread from the Lua state passed in, before
            // the hop to the UI thread.
            final CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
            
            final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            
            if(coronaActivity != null) {
                coronaActivity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        CoronaRuntimeTask task = new CoronaRuntimeTask() {
                            @Override
                            public void executeUsing(final CoronaRuntime runtime) {
                                
                                try {
                                    LuaState L = runtime.getLuaState(); 
                                    
                                    // The lock covers the push, push and call sequence so that no
                                    // other code locking this same state can change the stack in
                                    // between.
                                    synchronized (L) {
                                        // Pushes the listener function, then the table, then calls
                                        // it with one argument and discards its results.
                                        L.rawGet(LuaState.REGISTRYINDEX, mListenerRef);
                                        
                                        createResultsTable(L, tableData);
                                        
                                        L.call(1, 0);
                                    }
                                } catch (Exception ex) {
                                    // Errors raised by the listener or the stack calls are printed
                                    // and go no further.
                                    ex.printStackTrace();
                                }
                            }
                        };
                        dispatcher.send(task);
                    }
                });
            }
        }
    }
    
    public void setListenerRef(int ref) {
        mListenerRef = ref;
    }
}
