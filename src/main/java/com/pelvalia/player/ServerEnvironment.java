/*
 * Lists the server environments a player can target, each pairing a service host with an analytics
 * host that PlayerConfig reads through getServerHost and getAnalyticsHost.
 */
package com.pelvalia.player;

/**
 * Represent server environment to be used.
 */
public enum ServerEnvironment {
	RELEASE("dev.player.example", "stats.player.example"),
	PRODUCTION("dev.player.example", "analytics-test.player.example"),
	PREPROD("preprod.player.example", "analytics-test.player.example"),
	TEST("test.player.example", "analytics-test.player.example");

	private ServerEnvironment(final String host, final String analyticsHost) {
		this.host = host;
		this.analyticsHost = analyticsHost;
	}

	final String host;
	final String analyticsHost;
}
