/*
 * Callback pair for the start and completion of a resolver's work.
 */
package com.dorromex.android.utils;

public interface ResolverCallback {
	public void onResolverStarted();
	public void onResolverCompleted();
}
