// Stand-in for the Chartboost SDK's CBLogging: holds the SDK's logging levels.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
	public enum Level {
		NONE, INTEGRATION, ALL
	}

	private CBLogging() {
	}
}
