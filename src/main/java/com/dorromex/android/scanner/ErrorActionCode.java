/*
 * Carries a scan failure: it keeps the type and the error text, has no id, and resolving it
 * reports back at once with no title and no action URL.
 */
package com.dorromex.android.scanner;

import android.app.Activity;

public class ErrorActionCode implements ActionCode {
	private String err,type;
	private String title = null;
	
	protected ErrorActionCode(String type, String errMsg) {
		err = errMsg;
		this.type = type;
	}
	
	@Override
	public String getError() {
		return err;
	}

	@Override
	public String getScanId() {
		return null;
	}

	@Override
	public String getScanType() {
		return type;
	}

	@Override
	public void resolve ( final Activity act ) {
		DorromexScanner.doneResolving ( this, null, null );
		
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
