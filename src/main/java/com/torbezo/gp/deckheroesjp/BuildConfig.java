package com.torbezo.gp.deckheroesjp;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
