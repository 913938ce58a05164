/*
 * Single-method callback that takes one untyped value; TitleBarView passes null.
 */
package com.garrelor.android.momplus.views;

public interface ICallback
{
	void call(Object value);
}
