/*
 * Exposes a Lua-callable sendView function that reports a screen view to the default Google
 * Analytics tracker, optionally setting a custom dimension first. invoke inspects the last
 * argument: if it is a table, getLuaTable reads its index and value keys into fields, the view
 * name is taken from the argument just below, and the dimension is set on the calling thread;
 * otherwise the last argument itself is the view name. The view is then sent on the UI thread.
 */
package plugin.google;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

public class SendView implements NamedJavaFunction{
	String mViewName;
	/**
	 * -100000 marks the index as unset. Both are reset for each table, so a table missing a key
	 * does not reuse an earlier call's value.
	 */
	int mIndex = -100000;
	String mValue = "";
	
	/**
	 * Classifies the current table key: index and value mark which entry to capture, and error
	 * means the entry is ignored.
	 */
	enum STATES{
		index,
		value,
		error
	};
	
	/**
	 * It is reassigned for every string or numeric key before the value is read, so it only has
	 * meaning within one iteration.
	 */
	STATES currentState = STATES.error;	
	CoronaActivity mParentActivity;
	
    public SendView(CoronaActivity parentActivity) {
    	super();
    	
    	mParentActivity = parentActivity;
    }
    
    /**
     * Keeps a numeric value under key index and a string value under key value; a value of the
     * wrong type leaves the reset default. For example, {index=1, value="gold"} yields 1 and
     * "gold", while {index="1"} leaves the index unset, so no dimension is set.
     */
    void getLuaTable(LuaState luaState, int top) {
    	String keyName;
    	int luaTableStackIndex = top;
    	
    	luaState.checkType(luaTableStackIndex, LuaType.TABLE);
    	mIndex = -100000;
    	mValue = "";
    	
    	luaState.pushNil();
    	// Only the value is popped at the end of each round, so the key remains for next to
    	// advance.
    	while (luaState.next(luaTableStackIndex)) {
    		keyName = null;
    		
    		// Get field "key".
    		LuaType luaType = luaState.type(-2);
    		switch (luaType) {
    		case STRING: {
    			keyName = luaState.toString(-2);
    			
    			if(keyName.equals("index"))
    				currentState = STATES.index;
    			else if(keyName.equals("value"))
    				currentState = STATES.value;
    			else
    				currentState = STATES.error;
    				

    			break;
    		}
    		case NUMBER:
    		{
    			currentState = STATES.error;
    			Log.e(GoogleAnalyticsBridge.LOG, "Table index is number! Must be string!");
    			break;
    		}
    		default:
    			break;
    		}

    		if (keyName != null) {
    			luaType = luaState.type(-1);
    			switch (luaType) {
    			case BOOLEAN: {
    				Log.e(GoogleAnalyticsBridge.LOG, "Table entry is boolean! Must be string!");
    				
    				break;
    			}
    			case NUMBER: {
    				
    				if(currentState == STATES.index)
    				{
    					mIndex = luaState.toInteger(-1);
    				}
    				
    				break;
    			}
    			case STRING: {
    				
    				if(currentState == STATES.value)
    				{
    					mValue = luaState.toString(-1);
    				}
    				
    				break;
    			}
    			default:
    				break;
    			}
    		}
    		// Pop the value of the current field.
    		luaState.pop(1);
    	}
    	
    	// The two checks below only log. Without an index no dimension is set; an empty value is
    	// still set.
    	if("".equals(mValue))
    		Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendView]: exception, dimention.value is empty!");

    	if(mIndex == -100000)
    		Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendView]: exception, dimention.index is empty!");
    }
    
	@Override
	public int invoke(LuaState luaState) {
				
		try
		{
			//get viewname
			int top = luaState.getTop();
			
			if(luaState.isTable(top))
			{
				//first get table
				getLuaTable(luaState, top);
				
				// With a table on top, the view name is the argument just below it. checkString
				// raises an error if that argument is missing or not a string, and because this
				// happens before setCustomDimension, neither the dimension nor the view is sent.
				mViewName = luaState.checkString(top-1);
				
				// Unlike sendView, this call runs immediately on the calling thread.
				if(mIndex != -100000)
				GoogleAnalytics
				.getInstance(mParentActivity)
				.getDefaultTracker()
				.setCustomDimension(mIndex, mValue);

			}
			else
			{
				// Without a table, the last argument must be the view name; a missing or
				// non-string value raises an error that is caught below.
				mViewName = luaState.checkString(top);
			}
			
    		// The view is sent on the UI thread, with this call's name.
    		final String viewName = mViewName;
    		// Without an activity, the view is not sent.
    		if (mParentActivity != null) 
    		    mParentActivity.runOnUiThread(new Runnable() {
    		        public void run() {
		
    		        	GoogleAnalytics
    		        	.getInstance(mParentActivity)
    		        	.getDefaultTracker()
    		                .sendView(viewName);
		
    		        }
    		    });			
		}
		catch (Exception ex) 
		{
			// Errors are logged here rather than raised to Lua.
			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendView]: exception, maybe a wrong parameters are set!");
			ex.printStackTrace();
		}
		
		// Returns no values to Lua.
		return 0;
	}

	@Override
	public String getName() {
		// This is the name under which the function is exposed to Lua.
		return "sendView";
	}	
	
}
