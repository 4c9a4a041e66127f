/*
 * Implements Lua isVideoReady(zoneID), which always returns exactly one boolean. The result is
 * true only when the bridge is initialized and the SDK reports a ready ad for the zone named by
 * the last argument; every other path, including errors, falls through to false.
 */
package plugin.adcolony;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class IsVideoReady implements NamedJavaFunction {
    AdColonyBridge      mAdColony;
    CoronaActivity      mActivity;
    String              mZoneID;
    
    public IsVideoReady(CoronaActivity activity, AdColonyBridge adColony) {
        mAdColony = adColony;
        mActivity = activity;
    }
    
    @Override
    public int invoke(LuaState L) {
        
        if(mAdColony.isInitialized()) {
            try {
                int top = L.getTop();
                
                if(top > 0) {
                    mZoneID = L.checkString(top);
                    
                    // A new ad object is built for each query, so readiness is checked against the
                    // SDK each time.
                    AdColonyVideoAd ad = new AdColonyVideoAd(mZoneID);
                    
                    if (ad.isReady())
                    {
                        L.pushBoolean(true);
                        return 1;
                    }
                    else
                    {
                        L.pushBoolean(false);
                        return 1;
                    }
                } else {
                    Log.e("AdColony", "Ad Colony [isVideoReady]: exception, zoneID has not been setted");
                }

            }
            catch (Exception ex) {
                Log.e("AdColony", "Ad Colony [isVideoReady]: exception, maybe a wrong parameters are set");
                ex.printStackTrace();
            }
        } else {
            Log.e("AdColony", "Ad Colony [isVideoReady]: Ad Colony not yet initilized");
        }
        
        // Reached when the bridge is not initialized, when there are no arguments, or after an
        // exception.
        L.pushBoolean(false);
        return 1;
    }

    @Override
    public String getName() {
        return "isVideoReady";
    }
}
