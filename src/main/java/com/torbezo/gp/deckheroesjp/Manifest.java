/*
 * Holds two permission-name string constants in a nested class for reference from code.
 */
package com.torbezo.gp.deckheroesjp;

public final class Manifest {
	public static final class permission {

		public static final String C2D_MESSAGE="com.syvitia.bzbee.magiccarddeluxe.permission.C2D_MESSAGE";

		public static final String RECEIVE_ADM_MESSAGE="com.syvitia.amazon.deckheroes.permission.RECEIVE_ADM_MESSAGE";
	}
}
