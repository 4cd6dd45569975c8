/*
 * Turns a list of QueryParam filters into a where clause and turns stored order entries into a
 * comma-joined list. getCriteria builds one "field operator value" fragment per param and formats
 * the value by field type. String values are quoted with their quotes doubled; the like operator
 * adds wildcards and optional upper-casing, and the in operator produces a quoted list. Date
 * values are formatted to millisecond text, and Number values are checked for between, listed for
 * in and quoted otherwise. addOrderBy stores the entries that getOrderByClause joins.
 */
package com.next.ext.core.db.page;

import com.next.core.db.page.QueryParam;
import com.next.core.db.page.QueryParamPageInfo;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class HibernateQueryParamPageInfo extends QueryParamPageInfo {
	
	
	
	/**
	 * toString supplies the keyword appended in addOrderBy, so addOrderBy("t.col", DESC) stores
	 * "t.col DESC".
	 */
	public enum ORDER {
		//Ascending, descending
		ASC {
			public String toString() {
				return "ASC";
			}
		},
		DESC {
			public String toString() {
				return "DESC";
			}
		}
	}

	public void addOrderBy(String fieldName, ORDER order) {
		orderByStrings.add(fieldName + " " + order);
	}

	public String getCriteria() {
		if (criteria == null || criteria.size() <= 0)
			return "";

		String whereClause = "";
		String valueClause = "";

		int i = 0;
		for (QueryParam oneParam : criteria) {
			
			String leftPart = oneParam.getField();
			Object rightValue = oneParam.getValue();
			String beforeValue = "";
			String afterValue = "";
			
			
			// Field types other than String, Date and Number keep the raw value with no quotes.
			if ("String".equals(oneParam.getFieldType())) {
				
				 beforeValue = "'";
				 afterValue = "'";

				// single quotes are doubled so the value stays inside its literal
				if (rightValue != null)
					rightValue = rightValue.toString().replace("'", "''");
			
				// Example: field name, value ab, case-insensitive gives "UPPER(name) like '%AB%'".
				if ("like".equals(oneParam.getOperator())) {
					 beforeValue = "'%";
					 afterValue = "%'";
					
					if (oneParam.isCaseSenstive() == false) {
						leftPart = "UPPER(" + leftPart + ")";
						if (rightValue != null)
							rightValue = ((String)rightValue).toUpperCase();
					}
					
				}
				
				// The value must be a Collection of strings. Each item is quoted and comma-joined,
				// so [a, b] gives "name in  ('a','b') ".
				if ("in".equals(oneParam.getOperator())) {
					
					StringBuilder valueBuilder = new StringBuilder("");
					if (oneParam.isCaseSenstive() == false)
						leftPart = "UPPER(" + leftPart + ")";
					for (String oneId:(Collection<String>) oneParam.getValue()) {
						if (oneParam.isCaseSenstive() == false)
						  oneId = oneId.toUpperCase();

						if (oneId != null)
							oneId = oneId.replace("'", "''");
						
						if (!"".equals(valueBuilder.toString())) {
							valueBuilder.append(",");
						}
						valueBuilder.append("'");					
						valueBuilder.append(oneId);		
						valueBuilder.append("'");
					}
					
					rightValue = valueBuilder.toString();
					beforeValue = " (";
					afterValue = ") ";
				}
				
				
			}
			
			if ("Date".equals(oneParam.getFieldType())) {
				
				//between
				if ("between".equals(oneParam.getOperator())) {	
					// Both value and otherValue must be Dates; each is quoted and formatted as
					// yyyy-MM-dd HH:mm:ss.SSS, giving "field between 'X' and 'Y'".
					beforeValue = "";
					afterValue = "";
					
					Date param1 = (Date)oneParam.getValue();	
					Date param2 = (Date)oneParam.getOtherValue();
					
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					rightValue = "'" + dateFormat.format(param1) + "' and '" + dateFormat.format(param2) + "'";
				} else {
					// other operator
					beforeValue = "'";
					afterValue = "'";
					
					Date param1 = (Date)oneParam.getValue();					
					
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					rightValue = dateFormat.format(param1);
				}
				
			}
			
			if ("Number".equals(oneParam.getFieldType())) {
				//between
				if ("between".equals(oneParam.getOperator())) {	
					beforeValue = "";
					afterValue = "";
					// numberLiteral throws NumberFormatException for non-numeric text, so only
					// numeric text or the word null reaches this clause.
					rightValue = numberLiteral(oneParam.getValue()) + " and " + numberLiteral(oneParam.getOtherValue());
				} else if ("in".equals(oneParam.getOperator())) {					
					StringBuilder valueBuilder = new StringBuilder("");
					// The value must be a Collection of Longs, appended without quotes, so [1, 2]
					// gives "id in  (1,2) ".
					for (Long oneId:(Collection<Long>) oneParam.getValue()) {
						if (!"".equals(valueBuilder.toString())) {
							valueBuilder.append(",");
						}
						valueBuilder.append(oneId);					
					}
					
					rightValue = valueBuilder.toString();
					beforeValue = " (";
					afterValue = ") ";
				} else {					
					beforeValue = "'";
					afterValue = "'";
					if (rightValue != null)
						rightValue = rightValue.toString().replace("'", "''");
				}
				
			}
								
			// The operator is inserted verbatim between the field and the formatted value.
			valueClause = leftPart + " " + oneParam.getOperator() + " " + beforeValue + rightValue + afterValue;
			
			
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
	 * The BigDecimal is built only to reject non-numeric text; the trimmed text itself is
	 * returned, not the parsed number.
	 */
	private static String numberLiteral(Object value) {
		if (value == null)
			return "null";
		String text = value.toString().trim();
		new BigDecimal(text);
		return text;
	}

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
}
