package com.pelvalia.actions;

import com.pelvalia.data.Action;

/**
 * A simple interface which may be used to intercept actions.
 */
public interface ActionInterceptor {
	/**
	 * Invoked by PoiActionAdapter when an action is clicked, before the layer action is launched. Return true to indicate
	 * that you have handled the interception of the action.
	 * 
	 * @param action Action
	 * @return true to indicate the action invocation was handled
	 */
	public abstract boolean intercept(Action action);
}
