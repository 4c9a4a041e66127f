package plugin.OneLouder;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.onelouder.adlib.AdInterstitial;
import com.onelouder.adlib.AdView;

//  Corona SDK
//
//  Plugin Name: OneLouder
//

// @@ This code is Android-Specific @@



// This corresponds to the name of the library, e.g. [Lua] require "plugin.library"

@SuppressLint("NewApi")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	/**
	 * init's listener check uses this name, and it is also sent to Lua as event.name.
	 */
	private final static String EVENT_NAME = "pluginonelouderevent";

	// This corresponds to the event name, e.g. [Lua] event.name



	CoronaRuntimeTaskDispatcher dispatcher;

	// Container the banner is added to
	FrameLayout frame;

	// Last created banner loader
	LoadAd loadAd;
			
	// Variable to set Context of Onelouder
	Context context;
      
 
 // Variable to set Lua Funcation Reference Key
    int luaFunctionReferenceKey = CoronaLua.REFNIL;

    // Called Event Type Variable
    
    String adStatus = "Not Done";
    String adType = null;
    
    //Variabel to Initialize email
    String emailAdd  = null;
    //Variable to initialize twitter
    String twitterId=null;
    
    //Variable to initialize placementId
    String placementId=null;
    
    // Create AdView
    AdView childAdView = null;

    class LoadAd extends RelativeLayout {
    
        public LoadAd(Context context, AttributeSet attrs) {
            super(context, attrs);
   
           
            inflatingAdViewWithoutXml();
        }
        
       
        private void inflatingAdViewWithoutXml() {
        	// Only one AdView exists at a time. Later showBanner calls just switch its placement
        	// and show it again, and the view is added to the overlay only when it is first
        	// created.
        	if(childAdView!=null)
            {
        		
        		childAdView.setPlacementId(placementId);
                childAdView.show();
        		}
        	else{
              childAdView = new AdView(fParentActivity);
             
            	 if(frame==null)
				 {
				 // The Corona overlay view is cached in frame, and onExiting clears it.
				 frame = CoronaEnvironment.getCoronaActivity().getOverlayView();
				 }        	
    // Adding child views to this container.
    frame.addView(childAdView);
                
                // Full width, wrapped height, docked to the bottom
            
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)childAdView.getLayoutParams();
                // addView without explicit params gives the child FrameLayout.LayoutParams, which
                // is why the cast holds. Those params are then changed in place.
                params.height = LayoutParams.WRAP_CONTENT;
                params.width=LayoutParams.MATCH_PARENT;
               
                params.gravity = Gravity.BOTTOM;
                //Display Banner 
              
                childAdView.onStart();
                childAdView.onResume(0);
                
                childAdView.setPlacementId(placementId);
                childAdView.show();
        }
          
            
    
        }
        
    }

   
   
    /**
     * fListener is separate from luaFunctionReferenceKey, which is the reference used to deliver
     * events.
     */
    private int fListener;
    private CoronaActivity fParentActivity;

	/**
	 * Takes the current Corona activity as the parent activity of the plugin.
	 * Throws if no Corona activity is available.
	 */
	public LuaLoader() {
		
		// The plugin must be loaded while a Corona activity exists, because every later UI call is
		// posted to this activity.
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		
		if (activity == null) {
			throw new IllegalArgumentException("Activity cannot be null.");
		}

		fParentActivity = activity;
    	fListener = CoronaLua.REFNIL;
		
		context=fParentActivity;
	
	}


	// Receiving the Broadcast from AdLIb

		private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			// Broadcasts are dropped until init has received a listener. adType and adStatus are
			// updated only for delivered events.
			if(luaFunctionReferenceKey!=CoronaLua.REFNIL)
			{
			// These action strings must match the ones added to the IntentFilter in init. A new
			// event needs an entry in both places.
			if (action.equals("com.onelouder.adlib.adview.request.failed")) {
				// adlib fail to load
				adType="Banner";	
				adStatus="GetAdFailed";
				
				
				CallLuaFunction();
			}
			else if (action.equals("com.onelouder.adlib.adview.received"))
			{
				adType="Banner";
				
				adStatus="Received";
				CallLuaFunction();
				
			}
			else if (action.equals("com.onelouder.adlib.adview.requested"))
			{
				adType="Banner";			
				adStatus="Requested";
				CallLuaFunction();
			}
			
			else if (action.equals("com.onelouder.adlib.adview.clicked"))
			{
				adType="Banner";				
				adStatus="Clicked";
			
				CallLuaFunction();
			}
			else if (action.equals("com.onelouder.adlib.adview.closed"))
			{
				adType="Banner";				
				adStatus="Closed";
			
				CallLuaFunction();
			}
			
			
			else if (action.equals("com.onelouder.adlib.interstitial.requested"))
			{
				adType="Interstitial";				
				adStatus="Requested";			
				CallLuaFunction();
			}
			else if (action.equals("com.onelouder.adlib.interstitial.received"))
			{
				adType="Interstitial";				
				adStatus="Received";
				
				CallLuaFunction();
				
			}
			else if (action.equals("com.onelouder.adlib.interstitial.request.failed"))
			{
				adType="Interstitial";				
				adStatus="GetAdFailed";
				CallLuaFunction();	
			}
			else if (action.equals("com.onelouder.adlib.interstitial.displayed"))
			{
				adType="Interstitial";				
				adStatus="Displayed";
				CallLuaFunction();	
				
			}
			else if (action.equals("com.onelouder.adlib.interstitial.closed"))
			{
				adType="Interstitial";			
				adStatus="Closed";
				CallLuaFunction();	
			}
			else if (action.equals("com.onelouder.adlib.interstitial.clicked"))
			{
				adType="Interstitial";
				
				adStatus="Clicked";
				CallLuaFunction();
			}	
			
			
						
			}
		}
	};

	// Call Lua Function after Getting Response from Broadcast Reiever
	private void CallLuaFunction()
	{
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		// The event's values are taken now, before the next broadcast changes the fields.
		final String status = adStatus, type = adType;
		// Work goes first to the UI thread, and then through the dispatcher to the Corona runtime
		// thread. The Lua state may only be used from inside executeUsing.
		activity.runOnUiThread(new Runnable(){
	    	
	    	public void run(){  
	    		
	    		// Create a task on the Corona runtime thread to send the event to Lua.
	    		CoronaRuntimeTask task = new CoronaRuntimeTask() {
	    			
	    			@Override
	    			public void executeUsing(CoronaRuntime runtime) {
	    				try {
	    					// Fetch the Lua state from the runtime.
	    					LuaState luaState = runtime.getLuaState();		
	    					// Push the Lua function to call onto the stack.
	    					luaState.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey); 
	    					// Create the Lua table to pass into our Lua function.
	    					luaState.newTable(0, 1);
	    					// The table's index is saved so that each setField targets the table
	    					// while the value sits above it on the stack. After the pushes, the
	    					// stack holds the function and then the table, and call(1, 0) consumes
	    					// both.
	    					int luaTableStackIndex = luaState.getTop();
	    					// Push the event name into the Lua table.
	    					luaState.pushString(EVENT_NAME);
	    					luaState.setField(luaTableStackIndex, "name");
	    					
	    					// adStatus
	    					luaState.pushString(status);
	    					luaState.setField(luaTableStackIndex, "adStatus");	
	    					
	    					// adType
	    					
	    					luaState.pushString(type);
	    					luaState.setField(luaTableStackIndex, "adType");	
	    					
	    					
	    					// Call the Lua function that was pushed to the stack earlier in this function.
							// The "1" argument represents the number of function arguments to pass to the Lua
							// function call. In our example, we're passing one argument, our event table.
							// The "0" argument is the number of return values we're expecting to get back.
							luaState.call(1, 0);
	    				}
	    				catch (Exception ex) {
	    					ex.printStackTrace();
	    				}
	    			}
	    		};
	    		// The task is queued for the runtime thread. This method returns without waiting
	    		// for the Lua call.
	    		dispatcher.send(task);
	    	}
	    	});
	}
	
	/**
	 * Called when this library is first loaded in the runtime.
	 * Note that 'onLoaded()' is called <i>before</i> the call to 'onStarted()'.
	 * <p>
	 * Warning! This method is not called on the main UI thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
	}

	
	
	/**
	 * Called just after the Corona runtime has executed the main.lua file.
	 * This method will be called repeatedly as a runtime is suspended/resumed or started/stopped.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	/**
	 * Called just after the Corona runtime has been suspended which pauses all rendering, audio, timers,
	 * and other Corona related operations. This can happen when another Android activity (ie: window) has
	 * been displayed, when the screen has been powered off, or when the screen lock is shown.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been suspended.
	 */


	@Override
	public void onSuspended(CoronaRuntime runtime) {
		
		if(childAdView!=null){
			// Pause and stop the banner; onExiting may clear childAdView before this runs.
			final AdView banner = childAdView;
			fParentActivity.runOnUiThread(new Runnable(){

		    	public void run(){

		    		
		    		// Pause comes before stop, the reverse of the start-then-resume order used
		    		// when showing the banner.
		    		banner.onPause();
		    		
		    		banner.onStop();
		    		
		    	}
		    });
		
		}
	}

	/**
	 * Called just after the Corona runtime has been resumed after a suspended state.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that has just been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime) {
		// The email and Twitter id reach the banner only here. setEmail and setTwitterId take
		// effect at the next resume, and null values are skipped.
		if(childAdView!=null){
			
			// Reset the purchased flag to false after resume
			childAdView.setPurchased(false);
			
			System.out.println("Email: "+emailAdd);
			
			if(emailAdd!=null)
				childAdView.setEmail(emailAdd);
			
			System.out.println("twitter: "+twitterId);
			if(twitterId!=null)
				childAdView.setTwitterId(twitterId);
			
			
			fParentActivity.runOnUiThread(new Runnable(){

		    	public void run(){
		    		childAdView.onStart();
		    		childAdView.onResume(0);
		    	}
		    });
			
			fParentActivity.runOnUiThread(new Runnable(){

		    	public void run(){
		    		childAdView.show();
		    		
		    		if(frame==null)
		    		frame.addView(childAdView);
		    		
		    	}
		    });
		
		}								     	
	}

	/**
	 * Called just before the Corona runtime terminates.
	 * This happens when the Corona activity is being destroyed which happens when the user presses the Back button
	 * on the activity, when the native.requestExit() method is called in Lua, or when the activity's finish()
	 * method is called. This does not mean that the application is exiting.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param runtime Reference to the CoronaRuntime object that is being terminated.
	 */
	 
	@Override
	public void onExiting(final CoronaRuntime runtime) {
		final LuaState L = runtime.getLuaState();
    	
    	CoronaLua.deleteRef(L, luaFunctionReferenceKey);
    	luaFunctionReferenceKey = CoronaLua.REFNIL;
		
		// Android throws IllegalArgumentException when unregistering a receiver that was never
		// registered, as when init was never called.
		try {
			fParentActivity.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException notRegistered) {
		}
		 
		 // Taken now, as childAdView and frame are cleared below before this runs.
		 final AdView banner = childAdView;
		 final FrameLayout overlay = frame;
		 fParentActivity.runOnUiThread(new Runnable() {
		    	public void run() {
		    		
		    		if (banner != null) {
		    			banner.onDestroy();
		    			// Only the banner leaves the Corona overlay view.
		    			overlay.removeView(banner);
		    		}
		    	}
		    });
		 
		 // Destroy the Ad_View
		 frame=null;
		 
		 if(childAdView!=null){
			 childAdView.removeAllViewsInLayout();	
			 childAdView=null;
			 
		 }
	}

	private class InitWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "init";
		}

		@Override
		public int invoke(LuaState luaState) {
			return init(luaState);
		}
	}

	private class DiagnosticsWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "enableDiagnostics";
		}

		@Override
		public int invoke(LuaState luaState) {
			return enableDiagnostics(luaState);
		}
	}
	private class TestModeWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "enableTestMode";
		}

		@Override
		public int invoke(LuaState luaState) {
			return enableTestMode(luaState);
		}
	}

	private class EmailWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setEmail";
		}

		@Override
		public int invoke(LuaState luaState) {
			return setEmail(luaState);
		}
	}


	private class TwitterWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setTwitterId";
		}

		@Override
		public int invoke(LuaState luaState) {
			return setTwitterId(luaState);
		}
	}

	private class PhoneWrapper implements NamedJavaFunction {

		@Override
		public String getName() {
			return "setPhoneNo";
		}

		@Override
		public int invoke(LuaState luaState) {
			return setPhoneNo(luaState);
		}
	}



	private class ShowBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showBanner";
		}

		@Override
		public int invoke(LuaState luaState) {
			return showBanner(luaState);
		}
	}
	
	private class RemoveBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "removeBanner";
		}

		@Override
		public int invoke(LuaState luaState) {
			return removeBanner(luaState);
		}
	}

	private class HideBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hideBanner";
		}

		@Override
		public int invoke(LuaState luaState) {
			return hideBanner(luaState);
		}
	}


	private class ShowSquareAdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showSquareAd";
		}

		@Override
		public int invoke(LuaState luaState) {
			return showSquareAd(luaState);
		}
	}
	
	private class RemoveSquareAdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "removeSquareAd";
		}

		@Override
		public int invoke(LuaState luaState) {
			return removeSquareAd(luaState);
		}
	}
	
	private class ShowInterstitialWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState luaState) {
			return showInterstitial(luaState);
		}
	}
	
	private class ResumeBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "resumeBanner";
		}

		@Override
		public int invoke(LuaState luaState) {
			return resumeBanner(luaState);
		}
	}



	/**
	 * Called when this library is imported in the runtime via the [Lua] require() function.
	 * Will be called once per runtime during the library's initialization.
	 * <p>
	 * Warning! This method is not called on the main thread.
	 * @param L Reference to the Lua state that the require() function was called from.
	 *          Allows the library to create and add new Lua functions for Lua code to call.
	 *          Note that a new library will be created every time the require() function is called.
	 * @return Returns the number of values that the Lua require() function will return.
	 * Expected to return 1, the library that was created/loaded.
	 */
	@Override
	public int invoke(LuaState L) {
	
    // Register this plugin into Lua with the following functions.
    NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {

            new InitWrapper(),
            new ShowBannerWrapper(),
            new HideBannerWrapper(),
            new ShowInterstitialWrapper(),
            new ResumeBannerWrapper(),
            new DiagnosticsWrapper(),
            new TestModeWrapper(),
            new EmailWrapper(),
            new TwitterWrapper(),
            new PhoneWrapper(),
            new RemoveBannerWrapper(),
            new ShowSquareAdWrapper(),
            new RemoveSquareAdWrapper()
           
    };
    // The library name is the first argument passed by require. register leaves the library table
    // on the stack, and that table is the single returned value.
    String libName = L.toString( 1 );
    L.register(libName, luaFunctions);

    return 1;
	}


	// Home Methods Written here

	/**
	 * <strong>"onelouder.init"</strong>. This must be called first.
	 * Lua arguments: product name, product version and an optional event listener.
	 */

	
	public int init(LuaState L)
	{
		// The listener is optional. Without it, no ad events are ever sent to Lua.
		if ( CoronaLua.isListener( L, 3, EVENT_NAME ) )
        {
			// ref stores and pops the value on top of the stack. That value is the listener only
			// when it is the third and last argument, so a call with extra arguments would store
			// the wrong value.
			luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
     
        // The dispatcher is created only together with the listener reference. Because of this,
        // the receiver's check that the key is set also guarantees a dispatcher exists when
        // CallLuaFunction runs.
        dispatcher = new CoronaRuntimeTaskDispatcher( L );
        }
		 // Indices 1 and 2 are still valid after ref, because ref removed only the top value.
		 final String productname = L.toString(1);
        final String productversion = L.toString(2);
		
		// run on main thread
		fParentActivity.runOnUiThread(new Runnable(){

		    	public void run(){
		    		
		    		   IntentFilter filter = new IntentFilter();
		    		   
		    		   filter.addAction("com.onelouder.adlib.adview.requested");  //// requested
		    		   filter.addAction("com.onelouder.adlib.adview.received");
		    		   filter.addAction("com.onelouder.adlib.adview.request.failed");
		    		   filter.addAction("com.onelouder.adlib.adview.clicked"); 
		    		   filter.addAction("com.onelouder.adlib.adview.closed");  // closed
		    		   
		    		   filter.addAction("com.onelouder.adlib.interstitial.requested");  //// requested
		    		   filter.addAction("com.onelouder.adlib.interstitial.received");
		    		   filter.addAction("com.onelouder.adlib.interstitial.request.failed");
		    		   filter.addAction("com.onelouder.adlib.interstitial.displayed"); 
		    		   filter.addAction("com.onelouder.adlib.interstitial.closed");  // closed
		    		   filter.addAction("com.onelouder.adlib.interstitial.clicked");
		    		   // The receiver is registered on the UI thread, so events can arrive only
		    		   // after this runnable has run.
		    		   fParentActivity.registerReceiver(mReceiver,filter);
		    		   
		    		   // The product name and version come from Lua arguments 1 and 2. toString
		    		   // gives null for nil arguments.
		    		   AdView.setProductInfo(fParentActivity, productname, productversion);
		    		  

		    	}
		    });
		
		return 0;
	}

	/**
	 * <strong>"onelouder.enableDiagnostics"</strong>. Enables diagnostic logging. This method takes no parameters.
	 * It must be called prior to the first ad request in order to enable diagnostic logging.
	 */


	public int enableDiagnostics(LuaState L)
	{
	
		
		AdView.enableDiagnostics();
		
		return 0;
	}
	/**
	 * <strong>"onelouder.enableTestMode"</strong>. Enables Test Mode. This method takes no parameters.
	 * It must be called prior to the first ad request in order to enable test mode.
	 */


	public int enableTestMode(LuaState L)
	{
		AdView.enableTestMode();
		
		return 0;
	}
	
	/**
	 * <strong>"setEmail"</strong>. Stores the email address that is applied to the banner on resume.
	 */
	public int setEmail(LuaState L)
	{
		// toString returns null for a nil argument, and a null email is skipped at resume.
		this.emailAdd=L.toString(1);
		
		return 0;
	}
	/**
	 * <strong>"setTwitterId"</strong>. Stores the Twitter id that is applied to the banner on resume.
	 */
	public int setTwitterId(LuaState L)
	{
		this.twitterId=L.toString(1);
		return 0;
	}
	
	/**
	 * <strong>"setPhoneNo"</strong>. Not supported on this platform.
	 */
	public int setPhoneNo(LuaState L)
	{
		System.out.println("Set Phone number is not supported on this platform.");
		
		
		
		return 0;
	}

	// Creates the banner loader on the UI thread
	public void showAds()
	{
		   // showBanner already runs this on the UI thread, so this posts a second time. The
		   // banner is therefore set up one UI message later.
		   fParentActivity.runOnUiThread(new Runnable() {
			    	public void run() {
			    		
			    		// A new LoadAd is built on every showBanner, but it is never added to a
			    		// view. Its constructor exists only to run the banner setup.
			    		loadAd=new LoadAd(fParentActivity, null);
			    		
			    	}
			    });
	}
	
	/**
	 * <strong>"showBanner"</strong>. Shows the banner
	 * @param  placementId Value of the string that needs to be passed
	 * to show the banner
	 * 
	 */
	public int showBanner(LuaState L)
	{
		
		  // placementId is stored before posting, so if several calls are queued, the banner uses
		  // the value from the most recent call.
		  this.placementId=L.toString(1);
		   fParentActivity.runOnUiThread(new Runnable() {
			    	public void run() {
			    		
			    		showAds();
			    		
			    	}
			    });
		 
		
		return 0;
	}
	
	
	/**
	 * <strong>"removeBanner"</strong>. removes the Banner
	 * 
	 */
	public int removeBanner(LuaState L)
	{
		
		   fParentActivity.runOnUiThread(new Runnable() {
			    	public void run() {
			    		
			    		 if (childAdView != null) {
			    			 System.out.println("Remove Banner Called");
			    			 childAdView.onPause();
				    		childAdView.onDestroy();
				    		 
				    		 childAdView.removeAllViews();
				    		 frame.removeView(childAdView);
				    		 // After removal, the next showBanner creates a fresh AdView and adds
				    		 // it to frame again.
				    		 childAdView=null;
			    		 }
			    	
			    	}
			    });
		
		
		return 0;
	}
	
	/**
	 * <strong>"hideBanner"</strong>. hide banner
	 * 
	 */
	
	
	public int hideBanner(LuaState L)
	{
		
		 fParentActivity.runOnUiThread(new Runnable() {
		    	public void run() {
		    		
		    		 if (childAdView != null) {
				    		// Hiding keeps the AdView, so a later showBanner shows the same
				    		// instance again.
				    		childAdView.hide();
		    		 }
		    	
		    	}
		    });
		
		
		
		
		return 0;
	}
	
	
	/**
	 * <strong>"showSquareAd"</strong>. Not supported on this platform.
	 * 
	 * 
	 */
	
	public int showSquareAd(LuaState L)
	{
		System.out.println("Square Ad is not supported on this platform.");
		
		return 0;
	}
	/**
	 * <strong>"removeSquareAd"</strong>. Not supported on this platform.
	 * 
	 * 
	 */
		public int removeSquareAd(LuaState L)
	{

			System.out.println("Square Ad is not supported on this platform.");
		
		return 0;
	}
	
	/**
	 * <strong>"showInterstitial"</strong>. shows Interstitials
	 * 
	 * Lua argument: "launch" or "scenechange"
	 * 
	 */
	
	public int showInterstitial(LuaState L){
		 final String placement=L.toString(1);
		   fParentActivity.runOnUiThread(new Runnable() {
			    	public void run() {
			    		// Only "launch" and "scenechange" trigger an interstitial. Any other
			    		// string does nothing.
			    		if(placement.equals("launch")){
			    		
			    			AdInterstitial.onLaunch(fParentActivity, null);
			    			
			    		}
			    		else if(placement.equals("scenechange")){
			    			AdInterstitial.onScreenChange(fParentActivity, null);
			    		}
			    		
			    	}
			    });
		
		return  0;
		
	}
	
	
	
	/**
	 * <strong>"resumeBanner"</strong>. Sets the purchased flag of the banner
	 * from the first Lua argument.
	 * 
	 */
	
	
	public int resumeBanner(LuaState L)
	{
		// This follows Lua truthiness: nil and false give false, and any other value gives true.
		// Without a banner, the flag is ignored.
		Boolean purchasedFlag = L.toBoolean(1);
		   
		
			if(childAdView!=null){
	    		
	    		childAdView.setPurchased(purchasedFlag);
	    		
	    	}
		
		return 0;
	}
	
   
}
