/*
 * Implements Lua show and receives the SDK's callbacks. show(zoneID) plays a plain ad, and
 * show(zoneID, isPopup) takes the V4VC path: true offers the reward through a popup, false shows
 * the V4VC ad directly. Start, finish and reward callbacks on this object become listener events
 * through the bridge. Zone, mode and Lua state are kept in fields overwritten on each call, so
 * every event carries the values of the latest show call.
 */
package plugin.adcolony;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;

public class ShowAdColony implements NamedJavaFunction, AdColonyV4VCListener, AdColonyVideoListener {
    CoronaActivity              mActivity;
    AdColonyBridge              mAdColony;
    String                      mZoneID;
    boolean                     mIsPopup = false;
    boolean                     mIsDefaultShow = true;
    LuaState                    mLuaState;
    
    public ShowAdColony(CoronaActivity activity, AdColonyBridge adColony) {
        mAdColony = adColony;
        mActivity = activity;
    }
    
    
    /**
     * withV4VC is the inverse of the default flag; for show("z", false) it is true.
     */
    void runCallback(String state) {
        HashMap<String, Object> tableData = new HashMap<String, Object>();
        tableData.put("status", state);
        tableData.put("zoneID", mZoneID);
        tableData.put("withV4VC", !mIsDefaultShow);
        mAdColony.runCallback(mLuaState, tableData);
    }
    
    void runV4VCResultCallback(String name, int amount) {
        HashMap<String, Object> tableData = new HashMap<String, Object>();
        tableData.put("status", "adColonyVirtualCurrencyAwardedByZone");
        tableData.put("zoneID", mZoneID);
        tableData.put("name", name);
        tableData.put("amount", amount);
        mAdColony.runCallback(mLuaState, tableData);
    }
    
    /**
     * The runnable reads mZoneID when it runs on the UI thread, not when it is scheduled.
     */
    void showZoneAd() {
        final CoronaActivity currentActivity = CoronaEnvironment.getCoronaActivity();
        if(currentActivity != null) {
            currentActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    AdColonyVideoAd ad = new AdColonyVideoAd(mZoneID);
                    boolean respond = ad.show(ShowAdColony.this);
                    // When the SDK refuses to show, the listener gets a not-served event at once,
                    // and no start or finish events follow from this call.
                    if(!respond){
                        runCallback("adColonyVideoAdNotServedForZone");
                    }
                }
            });
        }
    }
    
    void showV4VCAd() {
        final CoronaActivity currentActivity = CoronaEnvironment.getCoronaActivity();
        if(currentActivity != null) {
            currentActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    AdColonyVideoAd ad = new AdColonyVideoAd(mZoneID);
                    boolean respond = ad.showV4VC(ShowAdColony.this, false);
                    if(!respond){
                        runCallback("adColonyVideoAdNotServedForZone");
                    }
                }
            });
        }
    }
    
    void showOfferAd() {
        final CoronaActivity currentActivity = CoronaEnvironment.getCoronaActivity();
        if(currentActivity != null) {
            currentActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    AdColonyVideoAd ad = new AdColonyVideoAd(mZoneID);
                    
                    // Checks V4VC availability before making the offer and reports not-served if
                    // none is available.
                    if (ad.getV4VCAvailable())  {
                        ad.offerV4VC(ShowAdColony.this, true);
                    } else {
                        runCallback("adColonyVideoAdNotServedForZone");
                    }
                }
            });
        }
    }
    
    @Override
    public int invoke(LuaState L) {
        if(mAdColony.isInitialized()) {
            // Stored so that SDK callbacks arriving later can build their dispatcher from it.
            mLuaState = L;
            
            try {
                int top = L.getTop();
                
                if(top > 0) {
                    // A boolean in the last position marks the two-argument V4VC form, with the
                    // zone one slot below; show("z", true) reads zone "z" and offers through the
                    // popup.
                    if(L.isBoolean(top)) {
                        mIsPopup = L.checkBoolean(top);
                        
                        mZoneID = L.checkString(top-1);
                        
                        mIsDefaultShow = false;
                        
                        if(mIsPopup) {
                            showOfferAd();
                        } else {
                            showV4VCAd();
                        }
                    } else{
                        Log.d(AdColonyBridge.LOG, "simple show");
                        mZoneID = L.checkString(top);
                        mIsDefaultShow = true;
                        showZoneAd();
                    }
                    
                    
                } else {
                    Log.e("AdColony", "Ad Colony [show]: exception, zoneID has not been setted");
                }

            }
            catch (Exception ex) {
                Log.e("AdColony", "Ad Colony [show]: exception, maybe a wrong parameters are set");
                ex.printStackTrace();
            }
        } else  {
            Log.e("AdColony", "Ad Colony [show]: Ad Colony not yet initilized");
        }
        
        // Returns nothing to Lua; results arrive only as listener events.
        return 0;
    }

    @Override
    public void onV4VCResult(boolean success, String name, int amount) {
        // Failed reward results produce no event.
        if(success) {
            runV4VCResultCallback(name, amount);
        }
    }

    @Override
    public void onAdColonyVideoFinished() {
        runCallback("adColonyTakeoverEndedForZone");
    }

    @Override
    public void onAdColonyVideoStarted() {
        runCallback("adColonyTakeoverBeganForZone");
    }

    @Override
    public String getName() {
        return "show";
    }
}
