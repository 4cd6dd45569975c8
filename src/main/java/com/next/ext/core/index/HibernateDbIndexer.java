/*
 * Stores and searches text indexes in Hibernate tables. EntityDefinition is an entity and property
 * pair, IndexDefinition is one key text, IndexValue is an object's indexed text, and EntityIndex
 * links a key, a definition and a value to a primary key. saveIndexes reads each configured
 * property by reflection and skips unchanged text. Otherwise it replaces the old value and its
 * links with one link per key from getIndexs. getIndexValues maps search words to key definitions
 * and returns matching primary keys. Missing definitions are created on lookup, so reads can
 * insert rows too, and commit is left to the caller.
 */
package com.next.ext.core.index;

import com.next.core.exception.AppException;
import com.next.core.reflection.ReflectionUtil;
import com.next.ext.core.db.page.HibernateMapPageInfo;
import com.next.ext.core.index.config.IndexEntity;
import com.next.ext.core.index.persistance.EntityDefinition;
import com.next.ext.core.index.persistance.EntityIndex;
import com.next.ext.core.index.persistance.IndexDefinition;
import com.next.ext.core.index.persistance.IndexValue;
import com.next.ext.core.persistance.NextBasePersistanceInt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateDbIndexer extends AbstractDbIndexer<Session, NextBasePersistanceInt> {

	/**
	 * This logger hides the inherited one. logIndexSaving and logIndexDeletion still write through
	 * the base class logger.
	 */
	Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * For " ab  cd " the text becomes "AB  CD", which splits into AB and CD, so objects must carry
	 * both keys. A single word queries its links directly. A word never seen before is saved as a
	 * new IndexDefinition and matches nothing.
	 */
	@Override
	public Set<Long> getIndexValues(Session dbSession, String targetObjectName, String propertyName, 
			String indexToSearch, int pageSize) throws AppException {

		// Saved indexes are upper-case, so the search text is trimmed and upper-cased to match.
		// Each word, between one or more spaces, must match.
		indexToSearch = indexToSearch.trim();
		indexToSearch = indexToSearch.toUpperCase();
		String[] multipleIndexes = indexToSearch.split(" +");
		
		System.out.println("HibernateIndexer : searching index for "+targetObjectName+" for propertyName "+propertyName+" , properyty value="+indexToSearch +" for result = "+pageSize);
		
		EntityDefinition entityDefinition = getEntityDefinition(dbSession, targetObjectName, propertyName);

		if(entityDefinition == null) {
			logger.debug("No Entity definition found for " + targetObjectName);
			return new HashSet<Long>();
		}
		System.out.println("Entity Defintion : "+entityDefinition);
		
		if(multipleIndexes.length == 1) {
			IndexDefinition indexDefinition = getIndexDefinition(dbSession, indexToSearch);
			if(indexDefinition == null) {
				logger.error("Indexes have not been implemented for "+targetObjectName);
				throw new AppException("Indexes have not been implemented for "+targetObjectName);
			}

			logger.debug("searching indexes "+indexToSearch + " on " + targetObjectName+ "," + entityDefinition.getId());
			System.out.println("HibernateDbIndexer : searching indexes "+indexToSearch+ " on " + targetObjectName);
			// Duplicate primary keys collapse in the set, so fewer than pageSize keys can come
			// back.
			List<EntityIndex> entityIndexs =  getEntityIndexes(dbSession, indexDefinition.getId(), entityDefinition.getId(),pageSize);
			Set<Long> longList = new HashSet<>();
			for(EntityIndex oneEntityIndex : entityIndexs) {
				longList.add(oneEntityIndex.getEntityPrimaryKey());
			}

			return longList;

		} else {
			// One definition id is collected per word, so a repeated word is queried twice and
			// does not narrow the result.
			List<Long> indexDefinitionIds = new ArrayList<>();
			logger.debug("searching Multiple indexes "+indexToSearch + " on " + targetObjectName);
			for(String oneIndex : multipleIndexes) {
				logger.debug("searching indexe "+oneIndex + " on " + targetObjectName);
				IndexDefinition indexDefinition = getIndexDefinition(dbSession, oneIndex);
				if(indexDefinition == null) {
					logger.error("Indexes have not been implemented for "+targetObjectName);
					throw new AppException("Indexes have not been implemented for "+targetObjectName);
				}
				indexDefinitionIds.add(indexDefinition.getId());
			}
			return getEntityIndexes(dbSession, indexDefinitionIds, entityDefinition.getId(),pageSize);
		}
	}

	/**
	 * A value is skipped only when it equals the stored text exactly. Otherwise the old IndexValue
	 * and its links are deleted and a new value is saved, followed by one link per key.
	 * setIndexedSettings must have run, or the map lookup throws. Each configured property is cast
	 * to String.
	 */
	@Override
	public void saveIndexes(Session dbSession, NextBasePersistanceInt nextBasePersistance) throws AppException {

		logger.info("Saving indexes start");
		Long startTime = System.currentTimeMillis();
		String targetObjectType = getTargetObjectType(nextBasePersistance);

		List<IndexEntity> indexEntityList = indexedEntities.get(targetObjectType);

		// Classes with no settings save nothing and log no timing.
		if(indexEntityList != null && indexEntityList.size() > 0) {
			for(IndexEntity indexEntity : indexEntityList) {

				Long targetObjectId = nextBasePersistance.getId();
				List<String> properties = indexEntity.getPropertyNames();
				for(String propertyName : properties) {
					String propertyValue = (String) ReflectionUtil.getPropertyValue(nextBasePersistance, propertyName);
					// Blank values are not indexed, and any indexes already stored for this property
					// are removed.
					if(propertyValue == null || propertyValue.trim().equals("")) {
						deletePropertyIndexes(dbSession, targetObjectType, propertyName, targetObjectId);
						continue;
					}

					EntityDefinition entityDefinition = getEntityDefinition(dbSession, targetObjectType, propertyName);

					// The text argument is not used as a criterion. The lookup matches only the
					// property's definition and the object's key, so it finds whatever text was
					// stored before.
					IndexValue indexValue = getIndexValue(dbSession, entityDefinition.getId(), propertyValue, targetObjectId);
					if(indexValue != null) {
						if(indexValue.getIndexValue().equals(propertyValue)) {
							logger.debug("Ignoring property " + propertyName + " as indexes already exists");
							continue;
						}
						else {
							// Removing the old value first keeps one IndexValue per definition and
							// key. With two, searchObject would throw "Incorrect indexes".
							deleteIndexes(dbSession, indexValue);
						}
					}

					Set<String> indexes = getIndexs(propertyValue, indexEntity) ;
					//Saving index value
					indexValue = createIndexValue(dbSession, entityDefinition,propertyValue, targetObjectId);

					for(String oneIndex: indexes) {
						logIndexSaving(oneIndex, propertyName, targetObjectType, targetObjectId);
						saveIndexToDatabase(dbSession, oneIndex, propertyName, targetObjectId, entityDefinition, indexValue);
					}
				}
			}
			Long endTime = System.currentTimeMillis();
			logger.info("Saving indexes Done");
			logger.info("Time taken to save index : {} ms", (endTime - startTime));
			System.out.println("Time taken to save index : {"+(endTime - startTime)+ " ms");
		}
	}


	/**
	 * Takes the class name before the first "$", so "a.b.Order$Inner" yields "a.b.Order". Settings
	 * are therefore looked up under the outer class name.
	 */
	private String getTargetObjectType(NextBasePersistanceInt nextBasePersistance) {
		String[] splits = nextBasePersistance.getClass().getName().split("\\$");
		return splits[0];
	}


	/**
	 * Only the definition id and primary key become criteria; propertyValue is ignored.
	 */
	private IndexValue getIndexValue(Session dbSession, Long entityDefinitionId, String propertyValue,
			Long pk) throws AppException {
		HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();

		pageInfo.addCriteria("IndexValue.entityDefination.id", entityDefinitionId);
		pageInfo.addCriteria("IndexValue.entityPrimaryKey", pk);

		return searchObject(dbSession, IndexValue.class, pageInfo);
	}


	private IndexValue createIndexValue(Session dbSession, EntityDefinition entityDefination, String propertyValue,
			Long pk) throws AppException {

		IndexValue indexValue = new IndexValue();
		indexValue.setEntityDefination(entityDefination);
		indexValue.setEntityPrimaryKey(pk);
		indexValue.setIndexValue(propertyValue);

		dbSession.save(indexValue);

		return indexValue;
	}


	/**
	 * Links are deleted before the value they point to. Each deletion is logged with the whole
	 * stored text rather than the key.
	 */
	private void deleteIndexes(Session dbSession, IndexValue indexValue) throws AppException {
		List<EntityIndex> list = getEntityIndexesByIndexValueId(dbSession, indexValue.getId());
		for(EntityIndex oneIndex: list) {
			logIndexDeletion(indexValue.getIndexValue(), indexValue.getEntityDefination().getPropertyName(), indexValue.getEntityDefination().getEntityName(), indexValue.getEntityPrimaryKey());
			dbSession.delete(oneIndex);
		}
		dbSession.delete(indexValue);
	}


	private void saveIndexToDatabase(Session dbSession, String index, String propertyName, Long targetObjectId, 
			EntityDefinition entityDefinition, IndexValue indexValue) throws AppException {

		// Finds or creates the key's definition, then adds a link unless an identical one exists.
		IndexDefinition indexDefinition = getIndexDefinition(dbSession, index);

		saveEntityIndex(dbSession, indexDefinition.getId(), entityDefinition.getId(), targetObjectId, indexValue) ;
	}


	/**
	 * Find-or-create by name. More than one row with the name throws AppException.
	 */
	private IndexDefinition getIndexDefinition(Session dbSession, String index) throws  AppException{
		IndexDefinition indexDefinition =  searchUniqueByProperties(dbSession, IndexDefinition.class,
				new String[] {"name"}, new Object[] {index});

		if(indexDefinition == null) {
			indexDefinition = new IndexDefinition();
			indexDefinition.setName(index);
			dbSession.save(indexDefinition);
		}

		return indexDefinition;
	}


	/**
	 * Find-or-create by entity and property pair, with the same uniqueness rule as the key
	 * definitions.
	 */
	private EntityDefinition getEntityDefinition(Session dbSession, String entityName, String propertyName) throws AppException {
		EntityDefinition entityDefinition =  searchUniqueByProperties(dbSession, EntityDefinition.class,
				new String[] {"entityName", "propertyName"}, new Object[] {entityName, propertyName});

		if(entityDefinition == null) {
			entityDefinition = new EntityDefinition();
			entityDefinition.setEntityName(entityName);
			entityDefinition.setPropertyName(propertyName);
			dbSession.save(entityDefinition);
		}

		return entityDefinition;
	}


	/**
	 * An existing link with the same key, definition and value id is returned unchanged, so a
	 * repeated save adds no duplicates.
	 */
	private EntityIndex saveEntityIndex(Session dbSession, Long indexDefinitionId, Long entityDefinitionId, 
			Long entityPrimaryKey, IndexValue indexValue) throws AppException {

		EntityIndex entityIndex = getEntityIndex(dbSession, indexDefinitionId, entityDefinitionId,  indexValue.getId());

		if(entityIndex == null) {
			entityIndex = new EntityIndex();
			entityIndex.setEntityDefinationId(entityDefinitionId);
			entityIndex.setIndexDefinationId(indexDefinitionId);
			entityIndex.setEntityPrimaryKey(entityPrimaryKey);
			entityIndex.setIndexValueId(indexValue.getId());
			dbSession.save(entityIndex);
		}

		return entityIndex;
	}

	/**
	 * A pageSize of zero or less becomes 100, which then caps the rows returned.
	 */
	private List<EntityIndex> getEntityIndexes(Session dbSession, Long indexDefinitionId, Long entityDefinitionId,int pageSize) throws AppException {
		HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();

		pageInfo.addCriteria("EntityIndex.indexDefinationId", indexDefinitionId);
		pageInfo.addCriteria("EntityIndex.entityDefinationId", entityDefinitionId);
		
		if(pageSize <=0)
		{
			pageSize = 100;
		}
		pageInfo.setPageSize(pageSize);
		System.out.println("HibernateDbIndexer : searching indexes "+indexDefinitionId + " for page size "+pageInfo.getPageSize());
		List<EntityIndex> entityIndexList =  searchList(dbSession, EntityIndex.class, pageInfo);
		System.out.println("entityIndexList="+entityIndexList);
		return entityIndexList;
	}

	/**
	 * The first word's keys seed the set, and each later word keeps only the keys it shares with
	 * it. Each word reads at most 100000 rows. Which keys fill the pageSize limit depends on
	 * HashSet order. As for one word, pageSize 0 or less means 100.
	 */
	private Set<Long> getEntityIndexes(Session dbSession, List<Long> indexDefinitionIds, Long entityDefinitionId,int pageSize) throws AppException {
		Set<Long> masterSet = new HashSet<>();
		boolean firstTime = true;
		// Every word is queried even after the intersection becomes empty.
		for(Long oneIndexDefinitionId : indexDefinitionIds) {
			HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();

			pageInfo.addCriteria("EntityIndex.indexDefinationId", oneIndexDefinitionId);
			pageInfo.addCriteria("EntityIndex.entityDefinationId", entityDefinitionId);
			pageInfo.setPageSize(100000);
			List<EntityIndex> entityIndexList =  searchList(dbSession, EntityIndex.class, pageInfo);

			Set<Long> oneIndexSet = new HashSet<>();

			for(EntityIndex oneEntityIndex : entityIndexList) {
				oneIndexSet.add(oneEntityIndex.getEntityPrimaryKey());
			}

			// keep only the keys matching every index
			if(firstTime) {
				masterSet.addAll(oneIndexSet);
				firstTime = false;
			} else {
				masterSet.retainAll(oneIndexSet);
			}
		}
		
		if(pageSize <= 0) {
			pageSize = 100;
		}
		Set<Long> returnSet = new HashSet<>(pageSize);
		int i = 0;
		for(Long oneId : masterSet) {
			returnSet.add(oneId);
			i++ ;
			if(i >= pageSize) {
				break;
			}
		}

		return returnSet;
	}



	private List<EntityIndex> getEntityIndexesByIndexValueId(Session dbSession, Long indexValueId) throws AppException {
		HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();

		pageInfo.addCriteria("EntityIndex.indexValueId", indexValueId);

		return searchList(dbSession, EntityIndex.class, pageInfo);
	}

	private EntityIndex getEntityIndex(Session dbSession, Long indexDefinitionId, Long entityDefinitionId, Long indexValueId) throws AppException {
		HibernateMapPageInfo pageInfo = new HibernateMapPageInfo();

		pageInfo.addCriteria("EntityIndex.indexDefinationId", indexDefinitionId);
		pageInfo.addCriteria("EntityIndex.entityDefinationId", entityDefinitionId);
		pageInfo.addCriteria("EntityIndex.indexValueId", indexValueId);

		return searchObject(dbSession, EntityIndex.class, pageInfo);
	}

	/**
	 * The query uses the simple class name as its alias, e.g. "Select IndexValue from IndexValue
	 * as IndexValue". The criteria text from pageInfo is appended, so criteria keys must use that
	 * alias, as "IndexValue.entityPrimaryKey" does. A page size above zero caps the rows.
	 */
	public <T> List<T> searchList(Session dbSession, Class<T> cls, HibernateMapPageInfo pageInfo) throws AppException{

		String hSql  = "Select " + cls.getSimpleName() + " from " + cls.getSimpleName() + " as " + cls.getSimpleName();
		System.out.println("HibernateDbIndexer : hSql "+hSql);
		String criteriaString = "";
		if(pageInfo != null) {
			criteriaString = pageInfo.getCriteria();
			hSql += criteriaString;
		}
		System.out.println("HibernateDbIndexer : hSql "+hSql);
		Query query = dbSession.createQuery(hSql);
		System.out.println("HibernateDbIndexer:pageInfo.getPageSize() no fetchSize ="+pageInfo.getPageSize());
		if(pageInfo.getPageSize() > 0) {
			System.out.println("HibernateDbIndexer:Setting maxResults to :"+pageInfo.getPageSize());
			query.setMaxResults(pageInfo.getPageSize());
		}

		return query.list();
	}

	/**
	 * For EntityDefinition with entityName and propertyName this builds "where
	 * EntityDefinition.entityName = :p0 and EntityDefinition.propertyName = :p1" and binds values
	 * by position. Both arrays need the same length. No rows gives null, and two or more throw
	 * AppException.
	 */
	private <T> T searchUniqueByProperties(Session dbSession, Class<T> cls, String[] propertyNames, Object[] values) throws AppException {
		String alias = cls.getSimpleName();
		StringBuilder hSql = new StringBuilder("Select " + alias + " from " + alias + " as " + alias);
		for(int i = 0; i < propertyNames.length; i++) {
			hSql.append(i == 0 ? " where " : " and ").append(alias).append('.').append(propertyNames[i]).append(" = :p").append(i);
		}
		Query query = dbSession.createQuery(hSql.toString());
		for(int i = 0; i < values.length; i++) {
			query.setParameter("p" + i, values[i]);
		}
		List<T> list = query.list();
		if(list != null && list.size() > 0) {
			if(list.size() > 1) {
				throw new AppException("Incorrect indexes");
			}
			return list.get(0);
		}
		return null;
	}

	/**
	 * Zero rows gives null, one row is returned, and more than one throws AppException.
	 */
	public <T> T searchObject(Session dbSession, Class<T> cls, HibernateMapPageInfo pageInfo) throws AppException {
		List<T> list = searchList(dbSession, cls, pageInfo);

		if(list != null && list.size() > 0) {
			if(list.size() > 1) {
				throw new AppException("Incorrect indexes");
			}

			return list.get(0);
		}


		return null;
	}


	/**
	 * Removes the stored value and links for every configured property of the object. Classes with
	 * no settings are left untouched.
	 */
	@Override
	public void deleteIndexes(Session dbSession, NextBasePersistanceInt object) throws AppException {
		String targetObjectType = getTargetObjectType(object);
		List<IndexEntity> indexEntityList = indexedEntities.get(targetObjectType);
		if(indexEntityList == null) {
			return;
		}
		for(IndexEntity indexEntity : indexEntityList) {
			for(String propertyName : indexEntity.getPropertyNames()) {
				deletePropertyIndexes(dbSession, targetObjectType, propertyName, object.getId());
			}
		}
	}

	/**
	 * Removes the value and links stored for one property of the object with this primary key.
	 */
	private void deletePropertyIndexes(Session dbSession, String targetObjectType, String propertyName, Long pk) throws AppException {
		// The definition is created when missing, so a delete can insert a row.
		EntityDefinition entityDefinition = getEntityDefinition(dbSession, targetObjectType, propertyName);
		IndexValue indexValue = getIndexValue(dbSession, entityDefinition.getId(), null, pk);
		if(indexValue != null) {
			deleteIndexes(dbSession, indexValue);
		}
	}
}
