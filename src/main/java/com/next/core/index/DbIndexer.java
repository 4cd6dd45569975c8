package com.next.core.index;

import com.next.core.exception.AppException;

import java.util.Set;

/**
 * Keeps a text index of objects' properties through a session of type T.
 */
public interface DbIndexer<T, P> {

	Set<Long> getIndexValues(T dbSession, String targetObjectName, String propertyName, String indexToSearch, int pageSize)
			throws AppException;

	void saveIndexes(T dbSession, P object) throws AppException;

	void deleteIndexes(T dbSession, P object) throws AppException;
}
