/*
 * Wraps a bound ResolverService for the scanner. startResolver binds it, and the connection
 * callback initializes it with the scanner's static credentials and signals talbemexServiceReady.
 * resolvePayload then sends a lookup, and the OnResolvedListener callbacks report the outcome. A
 * payoff with content yields its description and content; every other outcome yields null content
 * with a message or none. shutdown unbinds the service after delivery.
 */
package com.dorromex.android.talbemex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.talbemex.reader.Payload;
import com.talbemex.resolver.ResolveResult;
import com.talbemex.resolver.ResolverService;
import com.talbemex.resolver.StandardPayoff;
import com.gzscanner.BarcodeFormat;
import com.dorromex.android.scanner.ActionCode;
import com.dorromex.android.scanner.DorromexScanner;

/**
 * Bridges the bound ResolverService to a TalbemexListener: binds the service, resolves one payload
 * at a time and turns every resolver outcome into a single scanComplete call.
 */
public class DMResolver implements ResolverService.OnResolvedListener {
	public final static BarcodeFormat TALBEMEX = new BarcodeFormat(ActionCode.TYPE_TALBEMEX);

	private Context ctx;
	private TalbemexListener listener;
	
	/**
	 * Null until the service connects, and null again after an unexpected disconnect;
	 * resolvePayload does nothing while it is null.
	 */
	private ResolverService mResolver;
    /**
     * True only when bindService accepted the request, so shutdown never unbinds a connection that
     * was not made.
     */
    private boolean serviceBound = false;
    /**
     * Set when a lookup is sent and used only for the timing logs; it stays -1 until then.
     */
    private long startTime = -1; 

    public void setListener ( TalbemexListener listener ) {
		this.listener = listener;
	}
    
	@Override
	public void onError(Payload payload) {
		// A null title and null content tell the listener the lookup failed with no specific
		// message.
		listener.scanComplete ( null, null, payload.getPayloadData() );
	}
	
	
	@Override
	public void onResolvedWithPayoff(ResolveResult result) {
		Payload payload = result.getPayload();
		
	 	long callbackTime = System.currentTimeMillis();
		// Time in ms from the resolve call to this callback; integer division by 1000 gives whole
		// seconds, so 2500 ms logs as 2s.
		long resolveDiff = callbackTime - startTime;
        
		Log.d("NM-DM", "Received com.talbemex.resolver.IResolver.OnResolvedListener.onResolvedWithPayoff("+result+", payoffList) at:"+callbackTime);
		Log.d("NM-DM", "  onResolvedWithPayoffs delta time:"+resolveDiff+" ("+(resolveDiff/1000)+"s)");
         		
		StandardPayoff payoff = result.getStandardPayoff();
		
		String content,description,action;
		content=payoff.getContent();
		description=payoff.getDescription();
		action=payoff.getActionToken();
		// A payoff without content is handled as an error, so no action token is reported for it.
		if (content == null ) {
			onError ( payload );
		}
		else {
			// The action is reported to the service only for a usable payoff, before the listener
			// hears of it.
			mResolver.reportAction(action);
			listener.scanComplete(description, content, payload.getPayloadData() );
		}
		
        long payoffTime = System.currentTimeMillis();
        // startTime + resolveDiff equals callbackTime, so this measures only the time spent
        // handling the payoff.
        long payoffDiff =  payoffTime - (startTime+resolveDiff);
                  
         
  	  	Log.d("NM-DM", "Finished reading payoff for payload:"+payload+" at "+payoffTime);
      	Log.d("NM-DM", "  payoff.getContent():"+content);
  	  	Log.d("NM-DM", "  payoff.getDescription():"+description);
  		Log.d("NM-DM", "  payoff.getActionToken():"+action);
		Log.d("NM-DM", "  Payoff delta time:"+payoffDiff+" ("+(payoffDiff/1000)+"s)");
		
		
	}


	@Override
	public void onResolvedUnknown(ResolveResult result) {
		// These outcomes, like the rich-payoff and template ones below, pass a message as the
		// title with null content, which Talbemex stores as the code's error.
		listener.scanComplete ( "This mobile link is not active and has likely expired." , null, result.getPayload().getPayloadData() );
	}
	
	@Override
	public void onUpdateResolveProgress(float progress) {
		
	}

	
	@Override
	public void onResolvedWithRichPayoff(ResolveResult result) {
		listener.scanComplete ( "Rich payoffs are not currently supported." , null, result.getPayload().getPayloadData() );
	}
	
	
	
	@Override
	public void onTemplateError(ResolveResult result) {
		listener.scanComplete ( "There was an error accessing the Talbemex template." , null, result.getPayload().getPayloadData() );
	}

	
    private ServiceConnection mServiceConnection = new ServiceConnection() {

		// Connected to ResolverService
		@Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The order matters: the service is taken from the binder, initialized, given this
            // listener, and only then is talbemexServiceReady sent, so no resolve request reaches
            // a service that isn't set up.
            mResolver = ((ResolverService.ResolverBinder)service).getService();
            
            // ================== Talbemex SideKick Initialization ================== //
            
			mResolver.init (DorromexScanner.Digmiarc_Username, DorromexScanner.Digmiarc_Password,false);
            
            // Sets the OnResolvedListener
            mResolver.setOnResolvedListener(DMResolver.this);

            listener.talbemexServiceReady();
        }

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// On an unexpected disconnect the service is stopped and this listener unregistered;
			// with mResolver null, resolvePayload does nothing until the next connection.
			ctx.stopService ( new Intent ( ctx, ResolverService.class ) );
			
	         // This is called when the connection with the service has been
	         // unexpectedly disconnected -- that is, its process crashed.
	         if (mResolver != null) {
	             // Removes the OnResolvedListener.
	             mResolver.removeOnResolvedListener(DMResolver.this);
	             mResolver = null;
	         }
		}
    };

	
	public DMResolver(Context ctx, TalbemexListener listener ) {
		super();
		// Binding and unbinding use the application context, so the given context is not held.
		this.ctx = ctx.getApplicationContext();
		this.listener = listener;
	}
	


	
	public void startResolver () {
        // BIND_AUTO_CREATE creates the service if needed; setup continues later, off this call, in
        // onServiceConnected.
        serviceBound = ctx.bindService( new Intent ( ctx, ResolverService.class ), mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	

	public void resolvePayload( Payload payload ) {
        if (mResolver != null) {
            // Call com.talbemex.resolver.IResolver.resolve() to launch the resolution process.
        	startTime = System.currentTimeMillis();
            mResolver.resolve(payload);
    		
            Log.d("NM-DM", "Call com.talbemex.resolver.IResolver.resolve("+payload+") at:"+startTime);
        }
	}
	
	public void shutdown() {
		// Guarded by serviceBound, so each successful bind is undone at most once.
		if (mServiceConnection != null && serviceBound) {
			ctx.unbindService ( mServiceConnection );
			serviceBound = false;
		}
	}

}
