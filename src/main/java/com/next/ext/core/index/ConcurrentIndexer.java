/*
 * Declares an index save that takes only the object, with no session.
 */
package com.next.ext.core.index;

import com.next.core.exception.AppException;

public interface ConcurrentIndexer<T, P> {

	public void saveIndexes(P nextBasePersistance) throws AppException ;

}
