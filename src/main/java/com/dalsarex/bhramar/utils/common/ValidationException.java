/*
 * A checked exception whose only state is the reason message passed to Exception.
 */
package com.dalsarex.bhramar.utils.common;

public class ValidationException extends Exception {

	public ValidationException(String reason) {
		super(reason);
	}
}
