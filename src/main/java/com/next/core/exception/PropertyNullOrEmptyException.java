package com.next.core.exception;

/**
 * A required property is null or empty.
 */
public class PropertyNullOrEmptyException extends AppException {
	private static final long serialVersionUID = 1L;

	public PropertyNullOrEmptyException(String message) {
		super(message);
	}
}
