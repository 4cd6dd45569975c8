package com.next.ext.core.beans.convertor;

import com.next.core.exception.AppException;
import com.next.ext.core.beans.DbDomain;
import com.next.ext.core.persistance.HasId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeanUtils;

public abstract class BaseObjectConvertor <CD extends DbDomain,CW extends HasId> implements ObjectConvertor<CD,CW>
{
	/**
	 * Audit properties which are not copied onto an existing database object
	 */
	protected final String[] NON_COPY_PROPERTIES=new String[]{"ver","dateCreated","dateModified","creatorId","modifierId"};			
	
	/**
	 * copy properties from {@link DbDomain} to {@link HasId}
	 * @param webObject
	 * @param dbObject
	 */
	public void copyProperties(CW webObject, DbDomain dbObject)
	{
		BeanUtils.copyProperties(dbObject, webObject);
	}
	

	/**
	 * copy properties from {@link HasId} to {@link DbDomain}. It will do primarily two things<br/>
	 * 1. If the object does not exist yet, all properties are copied and the id is cleared<br/>
	 * 2. If the object already exists, all properties except {@link #NON_COPY_PROPERTIES} are copied
	 * @param dbObject
	 * @param webObject
	 */
	public void copyProperties(DbDomain dbObject, CW webObject)
	{		
		if(isAlreadyExists(webObject))
		{
			//only copy non-audit properties
			BeanUtils.copyProperties(webObject, dbObject,NON_COPY_PROPERTIES);
		}
		else
		{
			//copy everything and clear the ID to make sure that it is going to be saved
			BeanUtils.copyProperties(webObject, dbObject);
			dbObject.setId(null);
		}
	}
	
	/**
	 * Copy All properties from webObject to dbObject
	 * @param dbObject
	 * @param webObject
	 */
	public void copyAllProperties(HasId dbObject, HasId webObject)
	{
		BeanUtils.copyProperties(webObject, dbObject);
	}	
	
	@Override
	public List<CW> convertList(Collection<CD> dbEntityList) throws AppException 
	{
		List<CW> returnList=new ArrayList();
		
		if(dbEntityList==null)
		{
			return returnList;
		}
		for (CD oneDbEntity : dbEntityList) 
		{
			CW oneWebObject=this.convert(oneDbEntity);
			returnList.add(oneWebObject);
		}
		return returnList;
	}	
	
	/**
	 * Determine if object already exist in db or not
	 */
	protected boolean isAlreadyExists(CW so)
	{
		if(so.getId()!=null && so.getId()!=0)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Check if ID is provided or not
	 */
	protected boolean isProvided(Long id)
	{
		if(id!=null && id!=0)
		{
			return true;
		}
		return false;
	}
}
