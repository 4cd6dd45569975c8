/*
 * Subclasses supply the four session operations that take a key. The no-argument forms only
 * compute a caller key and forward, so a thread that starts, reads, commits and rolls back always
 * reaches the same keyed session.
 */
package com.next.core.db;

import com.next.core.exception.AppException;

/**
 * Keeps one session per caller key. The no-argument forms use the calling thread as the key.
 */
public abstract class DbSessionManagerAbstract<T> implements DbSessionManager<T> {

	public abstract T startDbSession(String key) throws AppException;

	public abstract T getDbSession(String key) throws AppException;

	public abstract void commitDbSession(String key) throws AppException;

	public abstract void rollbackDbSession(String key) throws AppException;

	/**
	 * For thread id 12 this gives "thread-12". An explicit key with that same text reaches that
	 * thread's session.
	 */
	protected String getCallerKey() {
		return "thread-" + Thread.currentThread().getId();
	}

	@Override
	public T startDbSession() throws AppException {
		return startDbSession(getCallerKey());
	}

	@Override
	public T getDbSession() throws AppException {
		return getDbSession(getCallerKey());
	}

	@Override
	public void commitDbSession() throws AppException {
		commitDbSession(getCallerKey());
	}

	@Override
	public void rollbackDbSession() throws AppException {
		rollbackDbSession(getCallerKey());
	}
}
