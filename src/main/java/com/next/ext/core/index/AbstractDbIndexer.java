/*
 * Groups index settings by entity class name and turns a property's text into the set of
 * upper-case search keys that subclasses store, with debug logging of key saves and deletions.
 * Subclasses read the map filled by setIndexedSettings when saving or deleting, so it must be
 * called first. The map stays null until then. Which keys getIndexs produces depends on the
 * setting's indexing type.
 */
package com.next.ext.core.index;

import com.next.core.index.DbIndexer;
import com.next.ext.core.index.config.IndexEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public abstract class AbstractDbIndexer<T, P> implements DbIndexer<T, P> {

	protected Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Maps a class name to every setting configured for it.
	 */
	protected Map<String, List<IndexEntity>> indexedEntities;

	/**
	 * Builds a new map on each call and replaces the old one. Settings that share a class name end
	 * up in one list, in input order. A null list throws on the loop.
	 */
	public void setIndexedSettings(List<IndexEntity> entityList) {

		indexedEntities = new HashMap<>();

		for (IndexEntity oneIndexEntity : entityList) {

			if (indexedEntities.get(oneIndexEntity.getClassName()) == null) {
				indexedEntities.put(oneIndexEntity.getClassName(), new ArrayList<IndexEntity>());
			}

			indexedEntities.get(oneIndexEntity.getClassName()).add(oneIndexEntity);
		}

	}


	/**
	 * The message is only built when debug is on, so saving costs nothing extra otherwise.
	 */
	protected void logIndexSaving(String index, String propertyName, String targetObjectType, Long targetObjectId) {
		if(logger.isDebugEnabled()) {
			StringBuilder msgBuilder = new StringBuilder();
			msgBuilder.append("Saving index["); msgBuilder.append(index); msgBuilder.append("]");
			msgBuilder.append(" for property["); msgBuilder.append(propertyName); msgBuilder.append("]");
			msgBuilder.append(" and targetObjectType["); msgBuilder.append(targetObjectType); msgBuilder.append("]");
			msgBuilder.append(" with targetObjectId["); msgBuilder.append(targetObjectId); msgBuilder.append("]");
			logger.debug(msgBuilder.toString());
		}
	}


	protected void logIndexDeletion(String index, String propertyName, String targetObjectType, Long targetObjectId) {
		if(logger.isDebugEnabled()) {
			StringBuilder msgBuilder = new StringBuilder();
			msgBuilder.append("Deleting index["); msgBuilder.append(index); msgBuilder.append("]");
			msgBuilder.append(" for property["); msgBuilder.append(propertyName); msgBuilder.append("]");
			msgBuilder.append(" and targetObjectType["); msgBuilder.append(targetObjectType); msgBuilder.append("]");
			msgBuilder.append(" with targetObjectId["); msgBuilder.append(targetObjectId); msgBuilder.append("]");
			logger.debug(msgBuilder.toString());
		}
	}


	/**
	 * Splits on single spaces and collects distinct, sorted, upper-case keys. For "ab cd" with
	 * type ALL or null this gives " ", A, AB, B, C, CD, D. With START_WITH, "ab" gives A and AB.
	 * Any other type gives an empty set. Empty tokens from double spaces add no keys.
	 */
	protected Set<String> getIndexs(String propertyValue, IndexEntity indexEntity) {
		Set<String> indexs = new TreeSet<String>();
		String[] tokens = propertyValue.split(" ");
		for(String oneString: tokens) {
			// every substring of the token
			if(IndexEntity.INDEXING_TYPE_ALL.equals(indexEntity.getIndexingType()) || indexEntity.getIndexingType() == null ) {
				int valueLength = oneString.length();
				for(int count1 = 0 ; count1 < valueLength ; count1 ++) {
					for(int count2 = count1 ; count2 < valueLength ; count2 ++) {
						indexs.add(oneString.substring(count1, count2+1).toUpperCase());
					}
				}
			}

			// every prefix of the token
			if(IndexEntity.INDEXING_TYPE_START_WITH.equals(indexEntity.getIndexingType())) {
				int valueLength = oneString.length();
				for(int count1 = 0 ; count1 < valueLength ; count1 ++) {
					indexs.add(oneString.substring(0, count1+1).toUpperCase());
				}
			}
		}

		// A lone space key is added whenever the value splits into more than one token, empty
		// tokens included.
		if(tokens.length > 1 && (IndexEntity.INDEXING_TYPE_ALL.equals(indexEntity.getIndexingType()) || indexEntity.getIndexingType() == null )) {
			indexs.add(" ");
		}
		return indexs;
	}


}
