package com.next.ext.core.beans.convertor;

import com.next.core.exception.AppException;
import com.next.ext.core.beans.DbDomain;

import java.util.Collection;
import java.util.List;

public interface ObjectConvertor<C extends DbDomain,W> 
{
	/**
	 * Converts a database entity to its web object
	 * @param dbEntity
	 * @throws AppException
	 */
	W convert(C dbEntity) throws AppException;
	
	/**
	 * Converts a web object to its database entity
	 * @param webObject
	 * @throws AppException
	 */
	C convert(W webObject) throws AppException;
		
	/**
	 * Converts a collection of database entities to web objects
	 * @param dbEntityList
	 * @throws AppException
	 */
	List<W> convertList(Collection<C> dbEntityList) throws AppException;		
}
