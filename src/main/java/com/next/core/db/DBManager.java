/*
 * Declares the storage operations that typed helpers build on. It covers writes of single objects,
 * lookups by class and id, paged and HQL searches shaped by a PageInfo, an index search that
 * yields ids, and a revision history read by primary key. Every operation declares AppException.
 */
package com.next.core.db;

import com.next.core.db.page.PageInfo;
import com.next.core.db.page.PageResult;
import com.next.core.exception.AppException;

import java.util.List;
import java.util.Set;

/**
 * Stores, finds and searches objects in the session of the calling thread.
 */
public interface DBManager {

	/**
	 * The stored object comes back typed as Object, so a caller casts it back to its own class.
	 */
	Object createObject(Object obj) throws AppException;

	Object updateObject(Object obj) throws AppException;

	void deleteObject(Object obj) throws AppException;

	<T> void deleteObjectById(Class<T> cls, Object id) throws AppException;

	<T> T getObjectById(Class<T> cls, Object id) throws AppException;

	<T> PageResult<T> search(Class<T> cls, PageInfo pageInfo) throws AppException;

	<T> List<T> executeHsqlReturnList(Class<T> cls, PageInfo pageInfo, String hSql) throws AppException;

	<T> Set<Long> searchIndexs(Class<T> cls, String propertyName, String indexToSearch, int pageSize) throws AppException;

	<T> List<T> getHistory(Class<T> cls, Long pk, int lastRevisionCount) throws AppException;
}
