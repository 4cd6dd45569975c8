/*
 * Connection-based indexer whose save and delete do nothing. A search returns null for any
 * non-empty text and an empty set when the text is null or empty. Callers must handle both a null
 * and an empty result from it.
 */
package com.next.ext.core.index;

import com.next.core.exception.AppException;
import com.next.ext.core.persistance.NextBasePersistanceInt;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

public class SimpleDbIndexer extends AbstractDbIndexer<Connection, NextBasePersistanceInt> {

	@Override
	public Set<Long> getIndexValues(Connection conn, String targetObjectType, String propertyName, String indexToSearch, 
			int pageSize) throws AppException {

		if(indexToSearch != null && indexToSearch.length() > 0) {

			return null;
		}

		return new HashSet<Long>();
	}

	@Override
	public void saveIndexes(Connection conn, NextBasePersistanceInt nextBasePersistance) throws AppException {

	}


	/**
	 * Only logs the save at debug level; nothing is written to the connection.
	 */
	private void saveIndexToDatabase(Connection connection, String index, String propertyName, 
			String targetObjectType, Long targetObjectId) throws AppException {
		logIndexSaving(index, propertyName, targetObjectType, targetObjectId);
	}

	@Override
	public void deleteIndexes(Connection dbSession, NextBasePersistanceInt object) throws AppException {

	}
}
