package com.next.ext.core.beans;

import com.next.ext.core.persistance.NextBasePersistanceInt;

/**
 * Marker interface for database entities.
 */
public interface DbDomain extends NextBasePersistanceInt{    
	
}
