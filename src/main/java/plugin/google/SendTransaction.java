/*
 * Exposes a Lua-callable sendTransaction function that reads a properties table from the top of
 * the Lua stack and reports a single-item purchase to the default Google Analytics tracker. invoke
 * copies the table into a map through getLuaTable, then moves each entry into the instance fields
 * after checking its type. A Transaction with one Item is built and posted to the UI thread only
 * when all five required keys (transactionID, SKU, name, category, price) were accepted. The
 * fields are shared state that outlives a call, so invoke re-applies the optional defaults
 * whenever their key is absent.
 */
package plugin.google;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Transaction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;

public class SendTransaction implements NamedJavaFunction{
	/**
	 * The five fields from transactionID through price are required and are counted in invoke,
	 * while quantity, affiliation, tax, shipping and revenue are optional.
	 */
	String mTransactionID;
	String mSKU;
	String mName;
	String mCategory;
	Float mPrice;
	/**
	 * These initial values are the defaults that invoke restores for each call whose table lacks
	 * the key.
	 */
	Float mQuantity = 1.f;
	String mAffiliation = "In-App Store";
	Float mTax = 0.f;
	Float mShipping = 0.f;
	/**
	 * With no revenue key, revenue is derived as price plus tax: price 2.0 and tax 0.5 give 2.5,
	 * and shipping is not added.
	 */
	Float mRevenue;
	
	/**
	 * Serves as the context for GoogleAnalytics.getInstance and as the target for runOnUiThread;
	 * when it is null, nothing is sent.
	 */
	CoronaActivity mParentActivity;
	
    public SendTransaction(CoronaActivity parentActivity) {
    	super();
    	
    	mParentActivity = parentActivity;
    }
    
    /**
     * Copies the Lua table at index top into a map keyed by string. Keys that are numbers are
     * logged and skipped, and keys of other types are skipped silently. Only boolean, number and
     * string values are kept. The index must be absolute, because pushNil and next move the stack
     * top and a relative index would then point at the wrong slot. checkType raises a Lua error if
     * the slot is not a table.
     */
    HashMap<String, Object> getLuaTable(LuaState luaState, int top) {
    	
    	HashMap<String, Object> m = new HashMap<String, Object>();
    	String keyName;
    	int luaTableStackIndex = top;
    	
    	luaState.checkType(luaTableStackIndex, LuaType.TABLE);
    	
    	// next needs a nil key to begin iterating.
    	luaState.pushNil();
    	// Each round, next pushes the key at -2 and the value at -1. Only the value is popped at
    	// the end, so the key stays for next to advance; at the end of the table next pops the key
    	// and returns false, leaving the stack as it was.
    	while (luaState.next(luaTableStackIndex)) {
    		keyName = null;
    		
    		// Get field "key".
    		LuaType luaType = luaState.type(-2);
    		switch (luaType) {
    		case STRING: {
    			keyName = luaState.toString(-2);

    			break;
    		}
    		case NUMBER:
    		{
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
    				// Booleans are still stored despite the log, but every instanceof check in
    				// invoke rejects them.
    				boolean valueBool = luaState.toBoolean(-1);
    				m.put(keyName, valueBool);
    				break;
    			}
    			case NUMBER: {
    				// Lua numbers arrive as doubles and are narrowed to Float, which is the type
    				// invoke's checks expect; an integer such as 3 becomes 3.0f.
    				Float valueFloat = (float) luaState.toNumber(-1);
    				m.put(keyName, valueFloat);
    				break;
    			}
    			case STRING: {
    				String valueString = luaState.toString(-1);
    				m.put(keyName, valueString);
    				break;
    			}
    			default:
    				break;
    			}
    		}
    		// Pop the value of the current field.
    		luaState.pop(1);
    	}
    	
		return m;
    	
    }
    
	@Override
	public int invoke(LuaState luaState) {
		
		try
		{
			// Tallies the required keys that were found with the correct type; the transaction is
			// sent only when the tally reaches 5.
			int counter = 0;
			
			// The properties table must be the last argument, and arguments below it are ignored.
			if(luaState.isTable(luaState.getTop()))
			{
				HashMap<String, Object> m = getLuaTable(luaState, luaState.getTop());
				
				Object val;
        		val = m.get("transactionID");
        		if(val!=null)
        		{
        			if(val instanceof String)
        			{
        				mTransactionID = (String)val;
        				++counter;
        			}
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.transactionID not of type string!");

        		}
        		else
        			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: no field paroperties.transactionID in properties table!");

				val = m.get("SKU");
        		if(val!=null)
        		{
        			if(val instanceof String)
        			{
        				mSKU = (String)val;
        				++counter;
        			}
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.SKU not of type string!");

        		}
        		else
        			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: no field paroperties.SKU in properties table!");

				val = m.get("name");
        		if(val!=null)
        		{
        			if(val instanceof String)
        			{
        				mName = (String)val;
        				++counter;
        			}
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.name not of type string!");

        		}
        		else
        			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: no field paroperties.name in properties table!");

				val = m.get("category");
        		if(val!=null)
        		{
        			if(val instanceof String)
        			{
        				mCategory = (String)val;
        				++counter;
        			}
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.category not of type string!");

        		}
        		else
        			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: no field paroperties.category in properties table!");

				val = m.get("price");
        		if(val!=null)
        		{
        			if(val instanceof Float)
        			{
        				mPrice = (Float)val;
        				++counter;
        			}
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.price not of type float!");

        		}
        		else
        			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: no field paroperties.price in properties table!");

				val = m.get("quantity");
        		if(val!=null)
        		{
        			// Quantity is kept as a Float, and longValue later truncates it, so 2.9 is
        			// sent as 2.
        			if(val instanceof Float)
        				mQuantity = (Float)val;
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.quantity not of type int!");

        		}
        		else
        			mQuantity = 1.f;
				
				val = m.get("affiliation");
        		if(val!=null)
        		{
        			if(val instanceof String)
        				mAffiliation = (String)val;
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.affiliation not of type string!");
        		}
        		else
        			mAffiliation = "In-App Store";
				
				val = m.get("tax");
        		if(val!=null)
        		{
        			if(val instanceof Float)
        				mTax = (Float)val;
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.tax not of type float!");
        		}
        		else
        			mTax = 0.f;
				
				val = m.get("shipping");
        		if(val!=null)
        		{
        			if(val instanceof Float)
        				mShipping = (Float)val;
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.shipping not of type float!");
        		}
        		else
        			mShipping = 0.f;
				
				// The derived sum unboxes mPrice, so if no price has ever been accepted it throws
				// and the catch block logs instead of sending.
				val = m.get("revenue");
        		if(val!=null)
        		{
        			if(val instanceof Float)
        				mRevenue = (Float)val;
        			else
            			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.revenue not of type float!");
        		}
        		else
        			mRevenue = mPrice + mTax;

				// Any count other than 5 skips sending with a single log entry.
				if(counter!=5)
        			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: field paroperties.revenue not of type int!");
				else
				{
		    		// The transaction is built now, with this call's values, and sent on the UI
		    		// thread.
		    		// Amounts are converted to micros, for example 2.19 becomes about
		    		// 2190000. The cast truncates, so float rounding can land one micro
		    		// low.
		    		final Transaction myTrans =
		    		      new Transaction.Builder(mTransactionID,
		    		          (long)(mRevenue * 1000000.f)) // total revenue in micros
		    		          .setAffiliation(mAffiliation)
		    		          .setTotalTaxInMicros((long)(mTax * 1000000.f))
		    		          .setShippingCostInMicros((long)(mShipping * 1000000.f))
		    		          .build();

		    		myTrans.addItem(new Transaction.Item.Builder(
		    		              mSKU,          // (String) Product SKU/code.
		    		              mName,         // (String) Product name.
		    		              (long)(mPrice * 1000000.f), // (long) Product price in micros.
		    		              mQuantity.longValue()) 			// (long) Product quantity.
		    		              .setProductCategory(mCategory) // Product category.
		    		              .build());

		    		// Without an activity, the transaction is built but never sent.
		    		if (mParentActivity != null) 
		    		    mParentActivity.runOnUiThread(new Runnable() {
		    		        public void run() {
		    		        	
		    		        	// This runs later on the UI thread, after invoke has returned;
		    		        	// because myTrans is a final local that was already built, later
		    		        	// calls that change the fields do not affect what is sent.
		    		        	GoogleAnalytics
		    		        	.getInstance(mParentActivity)
		    		        	.getDefaultTracker()
		    		                .sendTransaction(myTrans);
		    		        	
		    		        }
		    		    });
				}

			}
			else
			{
    			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: paroperties table has not been passed!");
    			
	        }
		}
		catch (Exception ex) 
		{
			// Exceptions raised above, such as Lua errors from checkType or failed unboxing, end
			// here and are logged instead of being raised in the Lua script.
			Log.e(GoogleAnalyticsBridge.LOG, "Google Analitycs Bridge [sendTransaction]: exception, maybe a wrong parameters are set!");
			ex.printStackTrace();
		}
		
		// Returns no values to Lua.
		return 0;
	}

	@Override
	public String getName() {
		// This is the name under which the function is exposed to Lua.
		return "sendTransaction";
	}

}
