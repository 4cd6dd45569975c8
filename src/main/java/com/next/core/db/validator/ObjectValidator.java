package com.next.core.db.validator;

import com.next.core.exception.AppException;

/**
 * Validates objects of type T before they are stored; throws when an object is refused.
 */
public interface ObjectValidator<T> {

	void validateObjectForCreate(T object) throws AppException;

	/** Validates an update; unless overridden, by the rules of a create. */
	default void validateObjectForUpdate(T object) throws AppException {
		validateObjectForCreate(object);
	}
}
