/*
 * Holds an indexing configuration: a class name, a list of property names and an indexing type
 * that the setter limits to one of two constants. Nothing checks className or propertyNames, and
 * toString prints all three fields for logging.
 */
package com.next.ext.core.index.config;

import java.util.List;

public class IndexEntity {
	public static final String INDEXING_TYPE_START_WITH = "StartWith";
	public static final String INDEXING_TYPE_ALL = "ALL";

	private String className;
	private List<String> propertyNames;
	private String indexingType;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<String> getPropertyNames() {
		return propertyNames;
	}

	public void setPropertyNames(List<String> propertyNames) {
		this.propertyNames = propertyNames;
	}

	public String getIndexingType() {
		return indexingType;
	}

	/**
	 * The comparison is exact and case-sensitive: "ALL" and "StartWith" pass, while "all" or null
	 * throws IllegalArgumentException and keeps the previous value. Until this setter succeeds,
	 * the field is null.
	 */
	public void setIndexingType(String indexingType) {
		if (INDEXING_TYPE_ALL.equals(indexingType)
				|| INDEXING_TYPE_START_WITH.equals(indexingType)) {
			this.indexingType = indexingType;
		} else {
			throw new IllegalArgumentException("Invalid IndexingType Value, Valid values are[" + INDEXING_TYPE_START_WITH + "," + INDEXING_TYPE_ALL + "]");
		}
	}

	public static String getIndexingTypeStartWith() {
		return INDEXING_TYPE_START_WITH;
	}

	public static String getIndexingTypeAll() {
		return INDEXING_TYPE_ALL;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IndexEntity [className=");
		builder.append(className);
		builder.append(", propertyNames=");
		builder.append(propertyNames);
		builder.append(", indexingType=");
		builder.append(indexingType);
		builder.append("]");
		return builder.toString();
	}


}
