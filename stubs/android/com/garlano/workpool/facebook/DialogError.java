/*
 * Stand-in for the Facebook sign-in dialog's error, which can't be had here.
 */
package com.garlano.workpool.facebook;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
