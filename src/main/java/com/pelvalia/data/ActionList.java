package com.pelvalia.data;

public class ActionList extends ContentRecord {

	/**
	 * List of actions for this layer.
	 */
	public Action[] actions = null;
	
}
