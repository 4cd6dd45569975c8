/*
 * Serves as the abstract persistence base for entities that carry an id, a version, timestamps and
 * user ids, and stores them through an injected DBManager. createObject and updateObject first
 * stamp dates, then call the subclass validation hook, then write. So a hook sees the new
 * timestamps, and a hook that throws stops the write. saveObject chooses one of these two paths by
 * id, while deletes, lookups and searches go straight to the manager with no hooks. main is a
 * standalone reflection check that shows how an anonymous subclass exposes its type argument.
 */
package com.next.ext.core.persistance.helper;

import com.next.core.db.DBManager;
import com.next.core.db.page.PageInfo;
import com.next.core.db.page.PageResult;
import com.next.core.exception.AppException;
import com.next.core.exception.InternalAppException;
import com.next.core.exception.PropertyNullOrEmptyException;
import com.next.ext.core.persistance.HasId;
import com.next.ext.core.persistance.HasModificationDate;
import com.next.ext.core.persistance.NextBasePersistance;
import com.next.ext.core.persistance.NextBasePersistanceInt;

import java.lang.reflect.ParameterizedType;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Subclasses supply validateCreateObject and validateUpdateObject; an AppException thrown from
 * either stops the matching write.
 */
public abstract class BasePersistanceHelper<T extends NextBasePersistanceInt> 
{
	protected Logger logger = Logger.getLogger(getClass());
	
	private DBManager  dbManager;
	/**
	 * Injected by Spring; every data method below dereferences this field, so it must be set
	 * before first use.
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
		// Runs before validation and rejects a null object with InternalAppException, so
		// validators never receive null on this path.
		setNewObjectCommonProperites(object); // set dateCreated/dateModified
		// If this throws, nothing is written, but the caller's object keeps the dates just set.
		validateCreateObject(object);
		dbManager.createObject(object);
		logger.debug("createObject -Ended");
		return object;
	}
	
	/**
	 * This method will return instance of updated object
	 */
	public T updateObject(T object) throws AppException {
		logger.debug("updateObject -Started\n"+object);
		// Only dateModified changes here; dateCreated stays whatever the object already carries.
		setUpdateObjectCommonProperites(object); // set dateModified
		validateUpdateObject(object);
		dbManager.updateObject(object);
		logger.debug("updateObject -Ended");
		return object;
	}
	

	/** Subclass should implement this method for validating create Object
	 * @param object
	 * @throws AppException
	 */
	protected abstract void validateCreateObject(T object) throws AppException;

	/** Subclass should implement this method for validating update Object
	 * @param object
	 * @throws AppException
	 */
	protected abstract void validateUpdateObject(T object) throws AppException;

	protected boolean isAlreadyExists(HasId object){
		// Null or 0 means new, so id 0 takes the create path and id 7 the update path.
		if ((object.getId() == null) || (object.getId()==0)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Both branches go through createObject or updateObject, so timestamps and validation apply
	 * however the object is saved.
	 */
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
		logger.debug("ObjectPersistance.deleteObject -Started \n"+object);
		// No validation hook or timestamp runs on delete, and any Object is accepted, not only T.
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
		// For example, "com.next.Foo" yields "Foo", while "Foo" and ".Foo" come back unchanged
		// because a dot at position 0 is not past the start.
		int indexOfDot = classNameWithPackage.lastIndexOf(".");
		if (indexOfDot > 0) {
			returnClassName = classNameWithPackage.substring(indexOfDot + 1,classNameWithPackage.length());
		} else {
			returnClassName = classNameWithPackage;
		}
		return returnClassName;
	}
	
	
	//sets dateCreated and dateModified to the current time.
	private void setNewObjectCommonProperites(NextBasePersistanceInt object) throws InternalAppException{
		if (object ==null) {throw new InternalAppException("Can not create a null object");}
		// One Date serves both fields, so a new object's creation and modification times match
		// exactly.
		Date dt = new Date();
		object.setDateCreated(dt);
		object.setDateModified(dt);
	}
	
	
	//sets dateModified to the current time.
	private void setUpdateObjectCommonProperites(HasModificationDate object) throws InternalAppException{
		// Guards updateObject against null before validation or the manager sees the object.
		if (object ==null) {throw new InternalAppException("Can not update a null object");}
		object.setDateModified(new Date());
	}
	
	
	/* executes the search and returns result
	 */
	protected PageResult<T> findObject(Class<T> cls,PageInfo pageInfo) throws AppException{
		return dbManager.search(cls, pageInfo);
	}
	
	protected T searchOneObject(Class<T> cls,PageInfo pageInfo) throws AppException{
		PageResult<T> pageResult =dbManager.search(cls, pageInfo);
		// Only the first result is returned; a null or empty result list gives null, which callers
		// must handle.
		if (pageResult.getResultList()!= null && pageResult.getResultList().size()>0) {
			return pageResult.getResultList().get(0);
		} else return null;
	}

	protected void checkIfStringMissing(String proprtyName,String propertyValue) throws PropertyNullOrEmptyException {
		// Trimming makes whitespace-only values such as "  " fail the same way as null or empty
		// ones.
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
		// Prints to standard output, whatever the logger configuration.
		System.out.println("BasePersistanceHelper : searching index for "
				+ cls + " for propertyName " + propertyName
				+ " , properyty value=" + index + " for result = " + pageSize);
		return dbManager.searchIndexs(cls, propertyName, index , pageSize);
	}
	
	public List<T> executeHsqlReturnList(Class<T> cls,PageInfo pageInfo,String hSql) throws AppException{
		return dbManager.executeHsqlReturnList(cls, pageInfo, hSql);
	}
	

/**
 * Checks generic reflection on its own: it builds an anonymous subclass with empty validation
 * hooks and prints what its Class object exposes.
 */
public static void main(String[] args) {
	BasePersistanceHelper<NextBasePersistance> basePersistanceHelper = new BasePersistanceHelper<NextBasePersistance>() {

			@Override
			protected void validateCreateObject(NextBasePersistance basePersistance) throws AppException {
				
			}

			@Override
			protected void validateUpdateObject(NextBasePersistance basePersistance) throws AppException {
				
			}};
			System.out.println("class = "+basePersistanceHelper.getClass() );
			System.out.println("class Name = "+basePersistanceHelper.getClass().getName() );
			System.out.println("class getCanonicalName = "+basePersistanceHelper.getClass().getCanonicalName() );
			System.out.println("class getAnnotations = "+basePersistanceHelper.getClass().getAnnotations() );
			System.out.println("class getClasses = "+basePersistanceHelper.getClass().getClasses() );
			System.out.println("class getComponentType = "+basePersistanceHelper.getClass().getComponentType() );
			System.out.println("class getTypeParameters = "+basePersistanceHelper.getClass().getTypeParameters());
			// The anonymous class declares no type parameters of its own, so this length is 0; its
			// type argument is found on the superclass instead.
			System.out.println("class getTypeParameters.length = "+basePersistanceHelper.getClass().getTypeParameters().length );

			System.out.println("class getGenericInterfaces = "+basePersistanceHelper.getClass().getGenericInterfaces() );
			System.out.println("class getGenericInterfaces = "+basePersistanceHelper.getClass().getGenericInterfaces().length );
			
			// The cast succeeds because the anonymous class extends the parameterized
			// BasePersistanceHelper<NextBasePersistance>, so its generic superclass is a
			// ParameterizedType.
			ParameterizedType baseInterfaceType = (ParameterizedType)basePersistanceHelper.getClass().getGenericSuperclass();
			System.out.println("class baseInterfaceType = "+ baseInterfaceType);

			System.out.println("class getActualTypeArguments = "+ baseInterfaceType.getActualTypeArguments());
			System.out.println("class getActualTypeArguments = "+ baseInterfaceType.getActualTypeArguments().length);
			System.out.println("class getActualTypeArguments[0] = "+ baseInterfaceType.getActualTypeArguments()[0]);
			
			// Prints true, since the single actual type argument is exactly
			// NextBasePersistance.class; this is how a subclass can find its entity type at
			// runtime.
			System.out.println("class getActualTypeArguments[0] = "+ (baseInterfaceType.getActualTypeArguments()[0]== NextBasePersistance.class));
			System.out.println("class getActualTypeArguments = "+ baseInterfaceType.getOwnerType());
			System.out.println("class getActualTypeArguments = "+ baseInterfaceType.getRawType());
			
		}
}
