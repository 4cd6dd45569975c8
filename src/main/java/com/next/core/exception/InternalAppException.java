package com.next.core.exception;

/**
 * An error inside the library or in a resource it reads, not in the caller's input.
 */
public class InternalAppException extends AppException {
	private static final long serialVersionUID = 1L;

	public InternalAppException(String message) {
		super(message);
	}

	public InternalAppException(Throwable cause) {
		super(cause);
	}
}
