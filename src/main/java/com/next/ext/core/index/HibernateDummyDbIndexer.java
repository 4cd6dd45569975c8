/*
 * Searches always return a new empty set, and saving or deleting indexes does nothing.
 * setIndexedSettings from the base class still stores the settings, but nothing here reads them.
 */
package com.next.ext.core.index;

import com.next.core.exception.AppException;
import com.next.ext.core.persistance.NextBasePersistanceInt;

import java.util.HashSet;
import java.util.Set;

import org.hibernate.Session;

public class HibernateDummyDbIndexer extends AbstractDbIndexer<Session, NextBasePersistanceInt> {

	@Override
	public Set<Long> getIndexValues(Session dbSession, String targetObjectName, String propertyName, 
			String indexToSearch, int pageSize) throws AppException {

		return new HashSet<Long>();
	}

	@Override
	public void saveIndexes(Session dbSession, NextBasePersistanceInt nextBasePersistance) throws AppException {

	}

	@Override
	public void deleteIndexes(Session dbSession, NextBasePersistanceInt object) throws AppException {

	}
}
