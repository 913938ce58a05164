package com.pelvalia.player;

/**
 * Whether this player works as plain Layar or as a SDK implementation.
 */
public enum PlayerMode {
	/** This is a Player created with the Layar SDK. */
	SDK,
	/** This is a plain Player, as it is built for Layar itself. */
	LAYAR
}
