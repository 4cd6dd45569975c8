package com.next.core.db;

import com.next.core.exception.AppException;

/**
 * Hands out one session per caller; the caller is the calling thread.
 */
public interface DbSessionManager<T> {

	T startDbSession() throws AppException;

	T getDbSession() throws AppException;

	void commitDbSession() throws AppException;

	void rollbackDbSession() throws AppException;
}
