/*
 * Wraps a scan of any type other than Talbemex; resolving it needs no network and goes straight to
 * DorromexScanner.doneResolving.
 */
package com.dorromex.android.scanner;

import android.app.Activity;

/**
 * A non-Talbemex code whose id serves directly as its action URL.
 */
public class GenericActionCode implements ActionCode {
	private String id,title,type;
	
	protected GenericActionCode(String type, String id) {
		this.id = id;
		this.type = type;
	}
	
	@Override
	public String getError() {
		return null;
	}

	@Override
	public String getScanId() {
		return id;
	}

	@Override
	public String getScanType() {
		return type;
	}

	@Override
	public void resolve ( final Activity act ) {
		// The title argument passed here is null even if setTitle was called; the listener can
		// read getTitle from the code instead.
		DorromexScanner.doneResolving ( this, null, id );		
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
}
