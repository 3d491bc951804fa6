/*
 * Stand-in for the Facebook sign-in service's error, which can't be had here.
 */
package com.garlano.workpool.facebook;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
