/*
 * Defines the scan result contract that the Talbemex, generic and error codes implement, plus a
 * Builder that picks the implementation from the scan type. Callers create a code and then call
 * resolve, which ends in DorromexScanner.doneResolving and the listener's scanResolved callback.
 */
package com.dorromex.android.scanner;

import android.app.Activity;

import com.dorromex.android.utils.ResolverCallback;

public interface ActionCode {
	/**
	 * Builder.create and DorromexScanner.vibrateAndToast compare against this with equals, so a
	 * type that differs only in case takes the generic path.
	 */
	public final static String TYPE_TALBEMEX = "Talbemex";

	public abstract String getError();
	public abstract String getScanId();
	public abstract String getScanType();
	public abstract void resolve(Activity act);
	public abstract void setTitle ( String title );
	public abstract String getTitle();
	
	static public class Builder {
		static public ActionCode create ( String type, String id ) {
			return create ( type, id, null, null );
		}
		
		/**
		 * Only the exact type "Talbemex" gets network resolution. Any other type resolves to its
		 * own id. A null type throws here.
		 */
		static public ActionCode create ( String type, String id, String title, ResolverCallback resolvedCallback ) {
			ActionCode ac;
			
			if ( type.equals(TYPE_TALBEMEX) ) {
				ac = new Talbemex( id, resolvedCallback );
			}
			else {
				ac = new GenericActionCode( type, id );
			}
			
			ac.setTitle ( title );
			
			return ac;
		}
		
		protected static ActionCode getErrorActionCode(String type, String errMsg) {
			return new ErrorActionCode(type, errMsg);
		}
	}
}
