package com.next.core.db.page;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Equality criteria kept as field name to value, in the order added.
 */
public abstract class MapPageInfo extends PageInfo {

	public enum ORDER {
		ASC, DESC
	}

	protected Map<String, Object> criteria = new LinkedHashMap<String, Object>();
	protected List<String> orderByStrings = new ArrayList<String>();

	public void addCriteria(String fieldName, Object value) {
		criteria.put(fieldName, value);
	}

	public void addOrderBy(String fieldName, ORDER order) {
		orderByStrings.add(fieldName + " " + order);
	}
}
