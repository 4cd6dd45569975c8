/*
 * Provides generic data access for any HasId entity by passing each call to an injected DBManager
 * and logging around writes. Unlike BasePersistanceHelper, it sets no timestamps and runs no
 * validation hooks, so objects reach the manager exactly as given. saveObject picks create or
 * update from the id. The setter must have run before any other method, because every data call
 * dereferences the manager.
 */
package com.next.ext.core.persistance.dao;

import com.next.core.db.DBManager;
import com.next.core.db.page.PageInfo;
import com.next.core.db.page.PageResult;
import com.next.core.exception.AppException;
import com.next.core.exception.PropertyNullOrEmptyException;
import com.next.ext.core.persistance.HasId;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class BasePersistanceDao<T extends HasId> 
{
	protected Logger logger = Logger.getLogger(getClass());
	
	private DBManager  dbManager;
	/**
	 * Injected by Spring; until this runs the field is null, and each data method below fails on
	 * first use.
	 */
	@Required
    @Autowired
	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	
	/**
	 * This method will return instance of newly created object
	 */
	public T createObject(T object) throws AppException {
		logger.debug("createObject -Started \n"+object);
		dbManager.createObject(object);
		logger.debug("createObject -Ended");
		// Returns the same instance it was passed, not an object read back from the DBManager.
		return object;
	}
	
	/**
	 * This method will return instance of updated object
	 */
	public T updateObject(T object) throws AppException {
		logger.debug("updateObject -Started\n"+object);
		dbManager.updateObject(object);
		logger.debug("updateObject -Ended");
		return object;
	}
	


	protected boolean isAlreadyExists(HasId object){
		// A null id and an id of 0 both mean not yet stored; any other value, such as 42, sends
		// saveObject to an update.
		if ((object.getId() == null) || (object.getId()==0)) {
			return false;
		}
		return true;
	}
	
	public T saveObject(T object) throws AppException {
		if (isAlreadyExists(object)) {
			object = updateObject(object);	
		} else {
			object = createObject(object);
		}
		return object;
	}

	
	/**
	 * This method will delete any given object */
	public void deleteObject(Object object) throws AppException {
		// Takes any Object, not only T, so entities of other types can be removed through the same
		// manager.
		logger.debug("ObjectPersistance.deleteObject -Started \n"+object);
		dbManager.deleteObject(object);
		logger.debug("ObjectPersistance.deleteObject -Ended");
	}
	
	public void deleteObjectById(Class<T> cls, Object id) throws AppException {
		logger.debug("ObjectPersistance.deleteObject -Started");
		dbManager.deleteObjectById(cls, id);
		logger.debug("ObjectPersistance.deleteObject -Ended");
	}

	/** 
	 * This Methods get Object By Primary Key */
	public T getObjectByPK(java.lang.Class<T> className,java.io.Serializable objectPk) throws AppException{
		return dbManager.getObjectById(className, objectPk);
	}
	
	
	/* return only className from Fully Qualify className
	*/
	protected String getOnlyClassName(String classNameWithPackage) {
		
		String returnClassName;
		// Keeps the text after the last dot, so "com.next.Foo" gives "Foo". With no dot, or a dot
		// only at position 0 as in ".Foo", the input comes back unchanged.
		int indexOfDot = classNameWithPackage.lastIndexOf(".");
		if (indexOfDot > 0) {
			returnClassName = classNameWithPackage.substring(indexOfDot + 1,classNameWithPackage.length());
		} else {
			returnClassName = classNameWithPackage;
		}
		return returnClassName;
	}
	
	
	/* executes the search and returns result
	 */
	protected PageResult<T> findObject(Class<T> cls,PageInfo pageInfo) throws AppException{
		return dbManager.search(cls, pageInfo);
	}
	
	protected T searchOneObject(Class<T> cls,PageInfo pageInfo) throws AppException{
		PageResult<T> pageResult =dbManager.search(cls, pageInfo);
		// Returns only the first row of the page, or null when the list is null or empty; which
		// row comes first depends on the PageInfo passed in.
		if (pageResult.getResultList()!= null && pageResult.getResultList().size()>0) {
			return pageResult.getResultList().get(0);
		} else return null;
	}

	protected void checkIfStringMissing(String proprtyName,String propertyValue) throws PropertyNullOrEmptyException {
		// Whitespace-only text counts as missing, since "  " trims to an empty string.
		if ((propertyValue==null) || (propertyValue.trim().equals(""))) {
			throw new PropertyNullOrEmptyException(proprtyName +" can not be null or empty");
		}
	}
	protected void checkIfObjectMissing(String proprtyName,Object propertyValue) throws PropertyNullOrEmptyException {
		if ((propertyValue==null)) {
			throw new PropertyNullOrEmptyException(proprtyName +" can not be null");
		}
	}
	
	public Set<Long> searchIndexes(Class<T> cls, String propertyName,
			String index, int pageSize)  throws AppException {
		// Writes to standard output rather than the logger, so the line appears whatever the log
		// level.
		System.out.println("BasePersistanceHelper : searching index for "
				+ cls + " for propertyName " + propertyName
				+ " , properyty value=" + index + " for result = " + pageSize);
		return dbManager.searchIndexs(cls, propertyName, index , pageSize);
	}
	
	public List<T> executeHsqlReturnList(Class<T> cls,PageInfo pageInfo,String hSql) throws AppException{
		return dbManager.executeHsqlReturnList(cls, pageInfo, hSql);
	}
	
	public List<T> getHistory(Class<T> cls,Long id,int lastRevisionCount )throws AppException{
		return dbManager.getHistory(cls, id, lastRevisionCount);
	}
}
