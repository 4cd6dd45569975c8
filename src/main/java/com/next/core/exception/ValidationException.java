package com.next.core.exception;

/**
 * Unchecked, so that Hibernate event listeners can throw it when an ObjectValidator refuses an
 * object.
 */
public class ValidationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ValidationException(Throwable cause) {
		super(cause);
	}
}
