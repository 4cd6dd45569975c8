/*
 * Carries out create, read, update, delete, paged HQL search, index lookup and audit-history reads
 * against the Hibernate session that the injected DbSessionManager returns. Each save or update is
 * followed by an index write through dbIndexer, and each delete by an index removal. Entities
 * passed to those calls must implement NextBasePersistanceInt for the index step. A session must
 * already be available from the session manager, since every operation that touches the database
 * begins by fetching it.
 */
package com.next.ext.core.db;

import com.next.core.db.Criteria;
import com.next.core.db.DBManager;
import com.next.core.db.DbSessionManager;
import com.next.core.db.page.PageInfo;
import com.next.core.db.page.PageResult;
import com.next.core.exception.AppException;
import com.next.core.index.DbIndexer;
import com.next.ext.core.index.ConcurrentIndexer;
import com.next.ext.core.index.HibernateDummyDbIndexer;
import com.next.ext.core.persistance.NextBasePersistanceInt;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.query.AuditEntity;
import org.springframework.beans.factory.annotation.Required;

public class HibernateDbManager implements DBManager 
{
	/**
	 * Page size used when PageInfo gives zero or a negative size.
	 */
	private final static int MAX_DEFAULT_PAGE_SIZE=1000;
	private final static int FIRST_PAGE=1;
	private DbSessionManager<Session> dbSessionManager;
	/**
	 * Used when no indexer is injected.
	 */
	private DbIndexer<Session,NextBasePersistanceInt> dbIndexer=new HibernateDummyDbIndexer();
	 
	public void setDbIndexer(DbIndexer<Session, NextBasePersistanceInt> dbIndexer) {
		this.dbIndexer = dbIndexer;
	}



	@Required
	public void setDbSessionManager(DbSessionManager dbSessionManager)
	{
		this.dbSessionManager = dbSessionManager;
	}

	
	
	@Override
	public Object createObject(Object obj) throws AppException 
	{
		Session session=dbSessionManager.getDbSession();
		session.save(obj);
		// A ConcurrentIndexer is called without the session; any other indexer receives the
		// current session along with the entity.
		if(dbIndexer instanceof ConcurrentIndexer){
			((ConcurrentIndexer)dbIndexer).saveIndexes(obj);	
		}else{
			dbIndexer.saveIndexes(session,(NextBasePersistanceInt)obj);
		}
		
		return obj;
	}



	@Override
	public void deleteObject(Object obj) throws AppException
	{
		Session session=dbSessionManager.getDbSession();
		session.delete(obj);
		// Runs after session.delete and uses the two-argument form for every indexer type.
		dbIndexer.deleteIndexes(session,(NextBasePersistanceInt)obj);
		
	}	



	@Override
	public <T> void deleteObjectById(Class<T> cls, Object id)
			throws AppException {
		T existingObject=getObjectById(cls,id);
		// nothing is stored under the id, so there is nothing to delete
		if(existingObject!=null)
		{
			deleteObject(existingObject);
		}
	}

	

	@Override
	public <T> T getObjectById(Class<T> cls, Object id) throws AppException 
	{
		Session session=dbSessionManager.getDbSession();
		// The session is fetched before the null check, so a missing session throws even when id
		// is null.
		if(id==null)return null;
		
		// The id must be a Long; any other type fails the cast with ClassCastException.
		return (T)session.get(cls, (Long)id);
	}



	public <T> List<T> runQuery(Class<T> cls, Criteria crit)
			throws AppException {
		return null;
	}



	public List runQuery(String query, Map<String, Object> crit)
			throws AppException {
		return null;
	}



	public List runQuery(String query, Map<String, Object> crit,
			long startRecord, long endRecord) throws AppException {
		return null;
	}



	@Override
	public Object updateObject(Object obj) throws AppException 
	{
		Session session=dbSessionManager.getDbSession();
		session.update(obj);
		if(dbIndexer instanceof ConcurrentIndexer)
		{
			((ConcurrentIndexer)dbIndexer).saveIndexes(obj);
		}
		else
		{
			dbIndexer.saveIndexes(session,(NextBasePersistanceInt)obj);
		}
		
		return obj;
	}



	public <T> List<T> runQuery(Class<T> cls, Map<String, Object> crit,
			String customClause, long startRecord, long endRecord)
			throws AppException {
		return null;
	}



	public <T> List<T> runQuery(Class<T> cls, Map<String, Object> crit,
			String customClause, boolean exact, long startRecord, long endRecord)
			throws AppException {
		return null;
	}



	public <T> List<T> runQuery(Class<T> cls, Map<String, Object> crit,
			String customClause, boolean exact) throws AppException {
		return null;
	}



	@Override
	public <T> PageResult<T> search(Class<T> cls, PageInfo pageInfo)
			throws AppException {
		// The simple class name serves as the entity name and as its alias. For a class named
		// Order the base is "Select Order from Order as Order".
		String hSql="Select "+cls.getSimpleName()+" from "+cls.getSimpleName()+" as "+cls.getSimpleName();
		
		String criteriaString="";
		
		PageResult<T>  pageResult=new PageResult<T>();
		
		if(pageInfo!=null){
			criteriaString=pageInfo.getCriteria();
			// The criteria string is appended directly with no separator, so it must begin with
			// its own space, for example " where Order.id>5".
			hSql+=criteriaString;
			if(pageInfo.getOrderByClause()!=null && !pageInfo.getOrderByClause().trim().equals("")){
				hSql+=" order by "+pageInfo.getOrderByClause();
			}
			// Records the page number as supplied; executeHsqlReturnList may instead query page 1
			// when that number is zero or negative.
			pageResult.setCurrentPage(pageInfo.getPageNo());		
		}
		else{			
			pageResult.setCurrentPage(FIRST_PAGE);
		}
		List<T> returnedList=executeHsqlReturnList(cls, pageInfo, hSql);
		
		pageResult.setResultList(returnedList);
		
		
		
		return pageResult;
	} 
	

	@Override
	public <T> List<T> executeHsqlReturnList(Class<T> cls, PageInfo pageInfo,
			String hSql) throws AppException {
		Session session=dbSessionManager.getDbSession();
		
		Query query=session.createQuery(hSql);
		
		if(pageInfo!=null){
			int pageNum=pageInfo.getPageNo();
			// For example pageNo 0 is treated as page 1, and pageSize -1 becomes 1000.
			if(pageNum<=0)pageNum=FIRST_PAGE;
			
			int pageSize=pageInfo.getPageSize();
			if(pageSize<=0)pageSize=MAX_DEFAULT_PAGE_SIZE;
			
			query.setMaxResults(pageSize);
			// Pages are 1-based. With pageNo 3 and pageSize 20, rows start at offset 40 and at
			// most 20 are returned. A null PageInfo returns every matching row.
			query.setFirstResult((pageNum-1)*pageSize);
		}
		return query.list();
	}



	@Override
	public <T> Set<Long> searchIndexs(Class<T> cls, String propertyName,
			String indexToSearch, int pageSize) throws AppException {
		Session dbSession=dbSessionManager.getDbSession();
		System.out.println("HibernateDbmanager : searching index for "+cls+" for propertyName "+propertyName+" , properyty value="+indexToSearch+" for result = "+pageSize);
		// The entity's fully qualified class name is passed to the indexer as the name to search
		// under.
		return dbIndexer.getIndexValues(dbSession,cls.getName(),propertyName, indexToSearch, pageSize);
	}



	@Override
	public <T> List<T> getHistory(Class<T> cls, Long pk, int lastRevisionCount)
			throws AppException {
		Session dbSession=dbSessionManager.getDbSession();
		
		// The second true returns the entity objects rather than revision triples, and the third
		// includes revisions where the entity was deleted. Revisions are ordered by the "ver"
		// property.
		AuditReader reader = AuditReaderFactory.get(dbSession);
		// newest revisions first, limited to the requested count
		return reader.createQuery()
                .forRevisionsOfEntity(cls, true, true)
                .addOrder(AuditEntity.property("ver").desc())
                .add(AuditEntity.id().eq(pk))                
                .setMaxResults(lastRevisionCount)
                .getResultList();
	}

}
