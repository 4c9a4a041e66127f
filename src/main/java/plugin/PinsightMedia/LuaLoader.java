/*
 * Bridges a Lua app on the Corona runtime to an Android ad library. invoke registers thirteen
 * named functions as a Lua library, and each wrapper forwards to a method of this LuaLoader. Lua
 * calls init first: it stores the listener reference and a task dispatcher, and registers a
 * broadcast receiver for the library's banner and interstitial actions. The receiver turns each
 * action into an ad type and status, and CallLuaFunction hands them to the listener on the runtime
 * thread. The banner methods post their view work to the UI thread and share the childAdView,
 * frame and placementId fields, which the runtime lifecycle callbacks pause, resume and tear down.
 */
package plugin.PinsightMedia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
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

@SuppressLint("NewApi")
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	private static final String EVENT_NAME = "pluginPinsightMediaevent";
	Context context;
	/**
	 * CoronaLua.REFNIL means no Lua listener has been registered.
	 */
	int luaFunctionReferenceKey = CoronaLua.REFNIL;
	/**
	 * Created only when init receives a valid listener, so it is non-null whenever
	 * luaFunctionReferenceKey is set and the receiver forwards events.
	 */
	CoronaRuntimeTaskDispatcher dispatcher;
	/**
	 * The Corona overlay that hosts the banner, fetched the first time a banner is built and
	 * cleared on exit.
	 */
	FrameLayout frame;
	LoadAd loadAd;
	/**
	 * Status and type of the latest broadcast, rewritten by the receiver just before each
	 * CallLuaFunction.
	 */
	String adStatus = "Not Done";
	String adType = null;
	String emailAdd = null;
	String twitterId = null;
	AdView childAdView = null;
	/**
	 * Set by showBanner before the UI work is posted, then read when the banner is built or
	 * re-targeted.
	 */
	String placementId = null;
	/**
	 * Fails fast when no Corona activity exists, because every UI post and the receiver
	 * registration go through fParentActivity.
	 */
	public LuaLoader() {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (null == activity) {
			throw new IllegalArgumentException("Activity cannot be null.");
		}

		fParentActivity = activity;
		fListener = CoronaLua.REFNIL; // Reset the Lua listener to it's initial state.
		context = fParentActivity;
	}

	@Override
	public int invoke(LuaState L) {
		// The order of the array does not matter; Lua looks each function up by the name its
		// wrapper's getName returns.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] { new InitWrapper(), new ShowBannerWrapper(),new HideBannerWrapper(),new ShowInterstitialWrapper(),new ResumeBannerWrapper(),new DiagnosticsWrapper(),new TestModeWrapper(),new EmailWrapper(),new TwitterWrapper(),new PhoneWrapper(),new RemoveBannerWrapper(),new ShowSquareAdWrapper(),new RemoveSquareAdWrapper() };

		String libName = L.toString(1);
		L.register(libName, luaFunctions);
		// Returns one value to Lua, the library table named by the first argument.
		return 1;
	}

	/**
	 * Builds an event table with name, adStatus and adType and calls the registered listener with
	 * it as the only argument, discarding any return values.
	 */
	private void CallLuaFunction() {
		// The event's values are taken now, before the next broadcast changes the fields.
		final String status = adStatus, type = adType;
		CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CoronaRuntimeTask task = new CoronaRuntimeTask() {
					@Override
					public void executeUsing(CoronaRuntime runtime) {
						try {
							LuaState luaState = runtime.getLuaState();
							// Pushes the listener stored in the registry under the key that init
							// obtained from L.ref.
							luaState.rawGet(LuaState.REGISTRYINDEX,LuaLoader.this.luaFunctionReferenceKey);
							luaState.newTable(0, 1);
							int luaTableStackIndex = luaState.getTop();
							luaState.pushString(EVENT_NAME);
							luaState.setField(luaTableStackIndex, "name");
							luaState.pushString(status);
							luaState.setField(luaTableStackIndex, "adStatus");
							luaState.pushString(type);
							luaState.setField(luaTableStackIndex, "adType");
							luaState.call(1, 0);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				// Run the Lua task in the runtime thread.
				dispatcher.send(task);
			}
		});
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {

	}

	@Override
	public void onStarted(CoronaRuntime runtime) {

	}

	/**
	 * Pauses and then stops the banner on the UI thread while the runtime is suspended.
	 */
	@Override
	public void onSuspended(CoronaRuntime runtime) {
		if (childAdView != null) {
			// Taken now, as onExiting may clear childAdView before this runs.
			final AdView banner = childAdView;
			fParentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					banner.onPause();
					banner.onStop();
				}
			});
		}
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		// Resets the purchased flag to false on each resume and reapplies any stored email or
		// Twitter id; these setters are the only place where those values reach the banner.
		if (childAdView != null) {
			childAdView.setPurchased(false);
				System.out.println("Email: "+emailAdd);
		    if(emailAdd != null)childAdView.setEmail(emailAdd);
			
			System.out.println("twitter: "+twitterId);
		    if(twitterId!= null)childAdView.setTwitterId(twitterId);
			

			// Restarts the banner in the reverse order of onSuspended, start before resume, before
			// showing it again in a separate UI post.
			fParentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					childAdView.onStart();
					childAdView.onResume(0);
				}
			});

					
								
			fParentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					childAdView.show();
					if (frame == null) {
						frame.addView(childAdView);
					}

				}
			});
			
		}
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
		LuaState L = runtime.getLuaState();
		CoronaLua.deleteRef(L, luaFunctionReferenceKey);
		luaFunctionReferenceKey = CoronaLua.REFNIL; 
		// Throws when init never registered the receiver.
		try {
			fParentActivity.unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException notRegistered) {
		}
		// Taken now, as childAdView and frame are cleared below before this runs.
		final AdView banner = childAdView;
		final FrameLayout overlay = frame;
		fParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (banner != null) {
					banner.onDestroy();	
					// Only the banner leaves the overlay.
					overlay.removeView(banner);
								}
			}
		});
		frame = null;
		if (childAdView != null) {
			childAdView.removeAllViewsInLayout();
			childAdView = null;
		}
	
	}

	/**
	 * Expects product name at argument 1, product version at 2 and an optional listener at 3.
	 * L.ref takes the value at the top of the stack, so the listener must be the last argument.
	 */
	public int init(LuaState L) {
	
		int listenerIndex = 3;
		if (CoronaLua.isListener(L, listenerIndex, EVENT_NAME)) {
			luaFunctionReferenceKey = L.ref(LuaState.REGISTRYINDEX);
			dispatcher = new CoronaRuntimeTaskDispatcher(L);
		}
		final String productname = L.toString(1);
		final String productversion=L.toString(2);
		// Registration and product info are posted to the UI thread; the two strings are copied
		// into finals first because the Lua stack is not valid inside the Runnable.
		fParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.onelouder.adlib.adview.requested");
				filter.addAction("com.onelouder.adlib.adview.received");
				filter.addAction("com.onelouder.adlib.adview.request.failed");
				filter.addAction("com.onelouder.adlib.adview.clicked");
				filter.addAction("com.onelouder.adlib.adview.closed");
				filter.addAction("com.onelouder.adlib.interstitial.requested");
				filter.addAction("com.onelouder.adlib.interstitial.received");
				filter.addAction("com.onelouder.adlib.interstitial.request.failed");
				filter.addAction("com.onelouder.adlib.interstitial.displayed");
				filter.addAction("com.onelouder.adlib.interstitial.closed");
			    filter.addAction("com.onelouder.adlib.interstitial.clicked");
				// Eleven actions in all, five for the banner and six for interstitials, each
				// handled by one branch of mReceiver.
				fParentActivity.registerReceiver(mReceiver, filter);		
				AdView.setProductInfo(fParentActivity,productname,productversion);		
			}
		});
		 
		return 0;
	}

	public int enableDiagnostics(LuaState L) {
		AdView.enableDiagnostics();
		return 0;
	}

	public int enableTestMode(LuaState L) {
		AdView.enableTestMode();
		return 0;
	}


	/**
	 * Stored only; the value reaches the banner in onResumed. A missing argument stores null,
	 * which onResumed skips.
	 */
	public int setEmail(LuaState L) {		
		emailAdd = L.toString(1);
		return 0;
	}

	public int setTwitterId(LuaState L) {
		twitterId = L.toString(1);
		return 0;
	}

	/**
	 * A no-op kept so Lua code calling setPhoneNo works the same on every platform.
	 */
	public int setPhoneNo(LuaState L) {
		System.out.println("Set Phone number is not supported on this platform.");
		return 0;
	}


	/**
	 * Each wrapper exposes one LuaLoader method to Lua under the name returned by getName and
	 * passes its return count straight back.
	 */
	private class InitWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "init";
		}

		
		@Override
		public int invoke(LuaState L) {

			return init(L);
		}

	}
	private class DiagnosticsWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "enableDiagnostics";
		}

		@Override
		public int invoke(LuaState L) {
			return enableDiagnostics(L);
		}
	}
	private class TestModeWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "enableTestMode";
		}

		@Override
		public int invoke(LuaState L) {
			return enableTestMode(L);
		}
	}
	
	private class EmailWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setEmail";
		}

		@Override
		public int invoke(LuaState L) {
			return setEmail(L);
		}

	}
	
	private class TwitterWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setTwitterId";
		}

		@Override
		public int invoke(LuaState L) {
			return setTwitterId(L);
		}

	}
	
	private class PhoneWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setPhoneNo";
		}

		@Override
		public int invoke(LuaState L) {
			return setPhoneNo(L);
		}

	}
	/**
	 * Called from a Runnable that showBanner has already put on the UI thread, so the LoadAd
	 * construction runs in a second, later UI post.
	 */
	public void showAds() {
		// Will execute the following code snippet on the UI thread
		fParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				loadAd = new LoadAd(fParentActivity,null);

			}

		});

	}

	/**
	 * A RelativeLayout used for its constructor, which creates or reuses the banner; the layout
	 * itself is kept in loadAd.
	 */
	class LoadAd extends RelativeLayout {
	
		public LoadAd(Context context, AttributeSet attrs) {
			super(context, attrs);
			inflatingAdViewWithoutXml();
		}

		/**
		 * Inflate AdView object without xml.
		 * */
		private void inflatingAdViewWithoutXml() {

			// With a banner already in place, only the placement changes, so repeated showBanner
			// calls never stack views. For example, showBanner("a") then showBanner("b") leaves
			// one banner showing placement "b".
			if (childAdView != null) {
				childAdView.setPlacementId(placementId);
				childAdView.show();
				return;

			}

			childAdView = new AdView(fParentActivity);
			if (frame == null) {
				frame = CoronaEnvironment.getCoronaActivity().getOverlayView();

			}
			frame.addView(childAdView);
			// addView gave the banner FrameLayout params because the overlay is a FrameLayout, so
			// the cast holds; the banner is then pinned to the bottom at full width and content
			// height.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childAdView
					.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.BOTTOM;
			// Started and resumed before the placement is set and show is called, in the same
			// order onResumed uses.
			childAdView.onStart();
			childAdView.onResume(0);
			childAdView.setPlacementId(placementId);
			childAdView.show();	

		}

	}

	/**
	 * Returns at once; the banner is built two UI posts later, so a hideBanner or removeBanner
	 * called right after may run before it exists.
	 */
	public int showBanner(LuaState L) {
    
		placementId = L.toString(1);
		fParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAds();
			}
		});
		return 0;
	}

	/**
	 * Destroys the banner and detaches it from the overlay. Nulling childAdView makes the next
	 * showBanner build a new view; frame is kept for reuse.
	 */
	public int removeBanner(LuaState L) {
		fParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (childAdView != null) {
					System.out.println("Remove Banner Called");
					childAdView.onPause();
					childAdView.onDestroy();
					childAdView.removeAllViews();
					frame.removeView(childAdView);
					childAdView = null;
				}
			}
		});
		return 0;
	}

	/**
	 * Hiding keeps the view attached, so a later showBanner takes the reuse path and shows it
	 * again.
	 */
	public int hideBanner(LuaState L) {
		fParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (childAdView != null) {
					childAdView.hide();
				}
			}
		});
		return 0;
	}
	
	public int showSquareAd(LuaState L) {
		System.out.println("Square Ad is not supported on this platform.");
		return 0;
	}
	

	public int removeSquareAd(LuaState L) {
		System.out.println("Square Ad is not supported on this platform.");
		return 0;
	}

	/**
	 * Only "launch", "scenechange" and "preroll" trigger an interstitial; any other placement
	 * string does nothing.
	 */
	public int showInterstitial(LuaState L) {
		final String interstitialPlacementId = L.toString(1);
		fParentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(interstitialPlacementId.equals("launch")){		
				AdInterstitial.onLaunch(fParentActivity, null);
				}else if(interstitialPlacementId.equals("scenechange")){
				    AdInterstitial.onScreenChange(fParentActivity, null);}
				else if(interstitialPlacementId.equals("preroll")){
				AdInterstitial.onPreroll(fParentActivity, null);
				}
			}
		});
		return 0;
	}
	
	/**
	 * toBoolean follows Lua truth, so nil or false gives false. With no banner the flag is
	 * dropped, and onResumed resets it to false anyway.
	 */
	public int resumeBanner(LuaState L){
		Boolean purchasedFlag =  L.toBoolean(1);
		if (childAdView != null) {
		 childAdView.setPurchased(purchasedFlag);
		}
		return 0;
	}

	private class ShowBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showBanner";
		}

		
		@Override
		public int invoke(LuaState L) {

			return showBanner(L);
		}
	
	}
	
	private class RemoveBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "removeBanner";
		}

		@Override
		public int invoke(LuaState L) {
			return removeBanner(L);
		}

	}

	private class HideBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "hideBanner";
		}

		@Override
		public int invoke(LuaState L) {
			return hideBanner(L);
		}

	}
	private class ShowSquareAdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showSquareAd";
		}

		@Override
		public int invoke(LuaState L) {
			return showSquareAd(L);
		}

	}

	private class RemoveSquareAdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "removeSquareAd";
		}

		@Override
		public int invoke(LuaState L) {
			return removeSquareAd(L);
		}

	}


	private class ShowInterstitialWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showInterstitial";
		}

		@Override
		public int invoke(LuaState L) {
			return showInterstitial(L);
		}

	}
	

	private class ResumeBannerWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "resumeBanner";
		}

		@Override
		public int invoke(LuaState L) {
			return resumeBanner(L);
		}

	}

	private CoronaActivity fParentActivity;
	private int fListener;
	/**
	 * Ignores every action until init has registered a listener and again after onExiting. Each
	 * matched action sets a type and a status, for example the interstitial displayed action gives
	 * "Interstitial" and "Displayed", and then raises one Lua event.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
					
			if(luaFunctionReferenceKey!=CoronaLua.REFNIL) { 
			// Both families report failure as "GetAdFailed", so the listener must use adType to
			// tell a banner failure from an interstitial one.
			if(action.equals("com.onelouder.adlib.adview.request.failed")){
				adType = "Banner";
				adStatus= "GetAdFailed";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.adview.received")){
				adType = "Banner";
				adStatus= "Received";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.adview.requested")){
				adType = "Banner";
				adStatus= "Requested";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.adview.clicked")){
				adType = "Banner";
				adStatus= "Clicked";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.adview.closed")){
				adType = "Banner";
				adStatus= "Closed";
				CallLuaFunction();
			}
			else if(action.equals("com.onelouder.adlib.interstitial.requested")){
				adType = "Interstitial";
				adStatus= "Requested";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.interstitial.received")){
				adType = "Interstitial";
				adStatus= "Received";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.interstitial.request.failed")){
				adType = "Interstitial";
				adStatus= "GetAdFailed";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.interstitial.displayed")){
				adType = "Interstitial";
				adStatus= "Displayed";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.interstitial.closed")){
				adType = "Interstitial";
				adStatus= "Closed";
				CallLuaFunction();
			}else if(action.equals("com.onelouder.adlib.interstitial.clicked")){
				adType = "Interstitial";
				adStatus= "Clicked";
				CallLuaFunction();
			}
			
				}

	    }
	};
	}
