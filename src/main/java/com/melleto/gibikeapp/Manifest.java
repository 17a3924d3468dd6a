package com.melleto.gibikeapp;

/**
 * Holds permission names as string constants for use in code.
 */
public final class Manifest {
	public static final class permission {
		/**
		 * Permission to receive remote push notifications from Google Cloud
		 * Messaging
		 */
		public static final String C2D_MESSAGE = "bignay.giflybike.permission.C2D_MESSAGE";
	}
}
