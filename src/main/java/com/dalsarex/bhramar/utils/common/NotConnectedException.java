/*
 * A checked exception that only hands its detail message to the Exception superclass.
 */
package com.dalsarex.bhramar.utils.common;

public class NotConnectedException extends Exception {
	private static final long serialVersionUID = -3367981574444961599L;


	public NotConnectedException(String detailMessage) {
		super(detailMessage);
	}
	
}
