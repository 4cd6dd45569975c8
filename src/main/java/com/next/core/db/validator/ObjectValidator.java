package com.next.core.db.validator;

import com.next.core.exception.AppException;

/**
 * Validates objects of type T before they are stored; throws when an object is refused.
 */
public interface ObjectValidator<T> {

	void validateObjectForCreate(T object) throws AppException;
}
