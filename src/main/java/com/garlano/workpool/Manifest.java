/*
 * Declares the app's C2D_MESSAGE permission name as one string constant.
 */
package com.garlano.workpool;

 public final class Manifest { 	
 	 public static final class permission { 
		public static final String C2D_MESSAGE=			"com.garlano.workpool.permission.C2D_MESSAGE";
 	}

 }
