package plugin.vungle;

import android.util.Log;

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
import com.vungle.sdk.VunglePub;

@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	private static final String TAG = "Vungle";
	private String fApplicationId;
	/**
	 * Lua registry reference to the listener given to init(), or CoronaLua.REFNIL when none is held.
	 */
	protected static int fListener;
	protected static CoronaRuntimeTaskDispatcher fDispatcher;
	/**
	 * Shared result slot for show, isVideoAvailable and setMuted, pushed back to Lua as their
	 * single return value.
	 */
	protected static boolean ans=false;
	/**
	 * Creates a new Lua interface to this plugin.
	 */
	@SuppressWarnings("unused")
	public LuaLoader() {
		// Initialize member variables.
		initialize();
	}

	/**
	 * Runs from the constructor and again on every require(). It resets the application id and the
	 * static listener reference, and throws when no Corona activity exists yet.
	 */
	protected void initialize() {
		// Validate.
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity == null) {
			throw new IllegalArgumentException("Activity cannot be null.");
		}

		// Initialize member variables.
		fApplicationId = "";
		fListener = CoronaLua.REFNIL;
	}

	/**
	 * Called when this library is loaded via the Lua require() function.
	 * Registers the plugin's functions into Lua under the requested library name.
	 * @param L Reference to the Lua state that the require() function was called from.
	 * @return Returns 1, the library that the require() function is loading.
	 */
	@Override
	
	public int invoke(LuaState L) {
	 	// Register this plugin into Lua with the following functions.
		initialize();
		String libName = L.toString( 1 );
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new InitVungle(),
			new Show(),
			new IsVideoAvailable(),
			new SetMuted(),
			
		};
		// register leaves the library table on the Lua stack, and that table is the single value
		// require() receives.
		L.register(libName, luaFunctions);
		return 1;
	}
	/**
	 * Corona calls this method when it's done loading and running your project's main.lua file.
	 * Creates the runtime task dispatcher if there is none yet.
	 * 
	 * @param runtime The Corona runtime that loaded this plugin.
	 */
	@Override
	public void onLoaded(CoronaRuntime runtime) {
		Log.v("Corona", "LuaLoader(Vungle) onLoaded");
		// Only creates a dispatcher when none exists. onStarted and onResumed always replace it
		// with one bound to the current runtime.
		if (fDispatcher == null) {
			fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
		}
	}

	/**
	 * Called after the Corona runtime has been started.
	 * @param runtime The runtime that was started.
	 */
	@Override
	public void onStarted(CoronaRuntime runtime) {
		Log.v("Corona", "LuaLoader(Vungle) onStarted");
		fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);
	}


	/**
	 * Called after the Corona runtime has been suspended; pauses Vungle.
	 * @param runtime The Corona runtime that has been suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime) {
		Log.v("Corona", "LuaLoader(Vungle) onSuspended");
		try {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Vungle SDK calls are always made on the UI thread. The catch covers a null
					// activity as well as SDK errors.
					VunglePub.onPause();
				}
			});
		}
		catch (Exception ex) {
			Log.e("Corona", "Error Caught in Vungle Plugin");
			ex.printStackTrace();
		}
	}

	/**
	 * Called after the Corona runtime has been resumed after being suspended.
	 * @param runtime The Corona runtime that has been resumed.
	 */
	@Override
	public void onResumed(CoronaRuntime runtime) {
		Log.v("Corona", "LuaLoader(Vungle) onResumed");

		fDispatcher = new CoronaRuntimeTaskDispatcher(runtime);

		if (fApplicationId!=null)
		{
			try {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						VunglePub.onResume();
					}
				});
			}
			catch (Exception ex) {
				Log.e("Corona", "Error Caught in Vungle Plugin");
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Called just before the Corona runtime terminates.
	 * Pauses Vungle and releases the Lua listener and the dispatcher.
	 * @param runtime The Corona runtime that is being terminated.
	 */
	@Override
	public void onExiting(CoronaRuntime runtime) {
		Log.v("Corona", "LuaLoader(Vungle) onExiting");
		
		
		
		try {

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					
							VunglePub.onPause();
				}
			});


			
		}
		catch (Exception ex) {
			Log.e("Corona", "Error Caught in Vungle Plugin");
			ex.printStackTrace();
		}

		// The listener reference is released against this runtime's Lua state before both statics
		// are cleared, so later events find no dispatcher.
		CoronaLua.deleteRef(runtime.getLuaState(), fListener);
		fListener = CoronaLua.REFNIL;
		fDispatcher = null;
	}
	/**
	 * Lua: init(appId, muted, listener). Returns true once setup is scheduled, and false when
	 * appId is nil, an id is already set, or scheduling throws.
	 */
	public int init(LuaState L) {
		boolean result = false;
		final String appId=L.toString(1);
		final Boolean isMuted=L.toBoolean(2);
		// Initialization is only allowed while no application id has been set.
		if (""==fApplicationId){
			if(appId ==null) {
				Log.i("Corona", "Vungle needs appId!");
			} else {
				// The id is stored before the try, so a later failure still makes every further
				// init() call take the warning branch.
				fApplicationId=appId;
				Log.i("Corona", "Vungle initializing..");
				Log.i("Corona", "Vungle should init muted? "+isMuted);
				final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				
				// The third Lua argument is an optional listener. It is only kept if CoronaLua
				// accepts it as a "vungleListener" listener.
				int listenerIndex = 3; 
				
				try {
					if (CoronaLua.isListener(L, listenerIndex, "vungleListener")) {
						fListener = CoronaLua.newRef(L, listenerIndex);
					}

					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							
							VunglePub.init(activity, appId);
							VunglePub.setSoundEnabled(!isMuted);
							VunglePub.setEventListener(new VungleListener());
							dispatchEvent("didInitializeVungle");
						}

					});

					
					// true only means the SDK setup was queued on the UI thread. The listener
					// learns that setup ran through the "didInitializeVungle" event.
					result=true;
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		}else{
			Log.v("Corona", "WARNING: plugin.vungle.init() should only be called once. The application id has already been set to :"+fApplicationId+".");
		}
		L.pushBoolean( result );
		return 1;
	}
	/**
	 * Calls the registered Lua listener with the given message, via the runtime task dispatcher.
	 */
	protected int dispatchEvent(final String message) {
			Log.i("Corona", "Should dispatchEvent(Vungle) -> "+message);
			// The dispatcher is captured now, so clearing fDispatcher in onExiting does not affect
			// this event. fListener is read later, when the task runs on the Lua thread.
			final CoronaRuntimeTaskDispatcher myDispatcher = fDispatcher;
		
		
		try {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if ( activity != null ) {
				CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CoronaRuntimeTask task = new CoronaRuntimeTask() {
							@Override
							public void executeUsing(CoronaRuntime runtime) {
								try {
									LuaState L = runtime.getLuaState();
									// With no listener registered, fListener is CoronaLua.REFNIL and the call
									// below fails. The catch prints that failure and does not pass
									// it to Lua.
									L.rawGet(LuaState.REGISTRYINDEX, fListener);
									int nargs = 0;
									// An empty or null message calls the listener with no
									// arguments.
									if (message != null && "" != message ) {
										L.pushString(message);
										nargs = 1;
									}
									L.call(nargs, 0);
								}
								catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						};
						if (myDispatcher != null) {
							myDispatcher.send(task);
						}
						else {
							Log.v("Corona", "LuaLoader(Vungle) Can't do anything without a dispatcher!");
						}
					}
				});	
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			Log.e("Corona", ex.toString());
		}
		return 0;
	}
	/**
	 * Converts Vungle SDK callbacks into the string events sent to the Lua listener.
	 */
	public class VungleListener implements VunglePub.EventListener{
	    
	    @Override
	    public void onVungleAdStart() {
	    	Log.d("Corona", "Vungle Ad Started");
	    	dispatchEvent("vungleViewWillAppear");
	    }

		@Override
		public void onVungleAdEnd() {
			Log.d("Corona", "Vungle Ad Ended");
			dispatchEvent("vungleViewDidDisappear");
		}

		@Override
		public void onVungleView(double watched, double length) {
			Log.d("Corona", "Vungle Ad Viewed : "+watched+" : "+length);
			// Less than 80% watched counts as a partial view.
			double completionWatched =watched/length;
			if(completionWatched<0.8){
				dispatchEvent("vungleMoviePlayedPartially");
			}else{
				dispatchEvent("vungleMoviePlayedFull");
			}
		}
	}
	public int show(LuaState L) {
		// ans is reset on every call so an exception still returns false to Lua.
		ans = false;
		try {
			ans=VunglePub.isVideoAvailable();
			if(ans){
				// A missing Lua argument reads as false. Calling show() with no arguments
				// therefore takes the incentivized branch, unmuted.
				final Boolean showClose=L.toBoolean(1);
				final Boolean isMuted=L.toBoolean(2);
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				activity.runOnUiThread(new Runnable() {
						public void run() {
							Log.v("Corona", "Vungle Ad Called");
							// Sound is applied before the ad is displayed so the new mute state
							// covers this ad.
							VunglePub.setSoundEnabled(!isMuted);
							if (showClose==false) {
								VunglePub.displayIncentivizedAdvert(false);
							} else {
								VunglePub.displayAdvert();
							}
						}
				});
			}

		}
		catch (Exception ex) 
		{
			Log.e("Corona", "Error Caught in Vungle Plugin");
			ex.printStackTrace();
		}
		L.pushBoolean(ans);
		return 1;
	}	

	public int isVideoAvailable(LuaState L) {
		ans = false;
		try {
			ans=VunglePub.isVideoAvailable();
		}
		catch (Exception ex) 
		{
			Log.e("Corona", "Error Caught in Vungle Plugin");
			ex.printStackTrace();
		}
		L.pushBoolean(ans);
		return 1;
	}	
	/**
	 * Returns true once the sound change is queued on the UI thread, not once it has been applied.
	 */
	public int setMuted(LuaState L) {
		ans = false;
		try {
			final Boolean isMuted=L.toBoolean(1);
			
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					VunglePub.setSoundEnabled(!isMuted);
				}
			});
			ans = true;
		}
		catch (Exception ex) 
		{
			Log.e("Corona", "Error Caught in Vungle Plugin.");
			ex.printStackTrace();
		}
		L.pushBoolean(ans);
		return 1;
		}	
	
	@SuppressWarnings("unused")
	private class InitVungle implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */

		@Override
		public String getName() {
			return "init";
		}
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			return init(L);
		}
	}
	@SuppressWarnings("unused")
	private class Show implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */

		@Override
		public String getName() {
			return "show";
		}
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			return show(L);
		}
	}
	@SuppressWarnings("unused")
	private class IsVideoAvailable implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */

		@Override
		public String getName() {
			return "isVideoAvailable";
		}
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			return isVideoAvailable(L);
		}

	}
	@SuppressWarnings("unused")
	private class SetMuted implements NamedJavaFunction {
		/**
		 * Gets the name of the Lua function as it would appear in the Lua script.
		 * @return Returns the name of the custom Lua function.
		 */

		@Override
		public String getName() {
			return "setMuted";
		}
		/**
		 * This method is called when the Lua function is called.
		 * @param L Reference to the Lua state.
		 *          Needed to retrieve the Lua function's parameters and to return values back to Lua.
		 * @return Returns the number of values to be returned by the Lua function.
		 */
		@Override
		public int invoke(LuaState L) {
			return setMuted(L);
		}

	}
}
