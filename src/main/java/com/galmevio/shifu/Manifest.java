package com.galmevio.shifu;

public final class Manifest {

	/**
	 * Nested holder for custom permission name strings declared by this app.
	 */
	public static final class permission {
		/**
		 * Permission mapped to the constant C2D_MESSAGE
		 */
		public static final String C2D_MESSAGE = "com.ithinkers.syrovarnia.permission.C2D_MESSAGE";
	}
}
