/*
 * Renders the inherited criteria map and order-by list as query text. getCriteria joins key =
 * 'value' pairs with and behind a leading where. getOrderByClause joins the order entries with
 * commas. main prints the order-by clause built for three sample columns.
 */
package com.next.ext.core.db.page;

import com.next.core.db.page.MapPageInfo;

import java.util.Map;
import java.util.Set;

public class HibernateMapPageInfo extends MapPageInfo {

	public String getCriteria() {
		if (criteria.size() <= 0)
			return "";

		String whereClause = "";
		String valueClause = "";

		Set<Map.Entry<String, Object>> entrySet = criteria.entrySet();
		int i = 0;
		for (Map.Entry<String, Object> oneEntry : entrySet) {
			// Null or blank keys are skipped and i counts only the pairs emitted, so no leading
			// and appears. Example: name=O'Neil gives " where name = 'O''Neil'", and a null value
			// becomes 'null' through String.valueOf.
			if (oneEntry.getKey() == null || oneEntry.getKey().trim().equals(""))
				continue;
			// single quotes are doubled so the value stays inside its literal
			valueClause = oneEntry.getKey() + " = '" + String.valueOf(oneEntry.getValue()).replace("'", "''")
					+ "'";
			if (i > 0) {
				whereClause += " and ";
			}
			whereClause += valueClause;
			i++;
		}

		if (!whereClause.equals(""))
			whereClause = " where " + whereClause;
		return whereClause;
	}

	/**
	 * With no entries this returns an empty string; the ORDER BY keyword itself is never added.
	 */
	public String getOrderByClause() {
		StringBuilder orderByClause = new StringBuilder();
		int i = 0;
		for (String oneString : orderByStrings) {
			if (i > 0)
				orderByClause.append(" , ");
			orderByClause.append(oneString);
			i++;
		}
		return orderByClause.toString();
	}
	
	
	public static void main(String[] args) {
		HibernateMapPageInfo  pageInfo = new HibernateMapPageInfo();
		pageInfo.addOrderBy("TABLE.COL", ORDER.ASC);
		pageInfo.addOrderBy("TABLE.COL2", ORDER.DESC);
		pageInfo.addOrderBy("TABLE.COL3", ORDER.ASC);
		System.out.println("[" + pageInfo.getOrderByClause() + "]");
	}
}
