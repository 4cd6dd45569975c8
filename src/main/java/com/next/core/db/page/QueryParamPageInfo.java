package com.next.core.db.page;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria kept as QueryParams, in the order added.
 */
public abstract class QueryParamPageInfo extends PageInfo {

	protected List<QueryParam> criteria = new ArrayList<QueryParam>();
	protected List<String> orderByStrings = new ArrayList<String>();

	public void addCriteria(QueryParam queryParam) {
		criteria.add(queryParam);
	}
}
