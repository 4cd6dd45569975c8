package com.next.core.db.page;

/**
 * One condition of a search: field, operator ("=", "like", "in", "between", ...), field type
 * ("String", "Date" or "Number"), value, and the second value of a "between".
 */
public class QueryParam {
	private String field;
	private String operator;
	private String fieldType;
	private Object value;
	private Object otherValue;
	private boolean caseSenstive;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getOtherValue() {
		return otherValue;
	}

	public void setOtherValue(Object otherValue) {
		this.otherValue = otherValue;
	}

	public boolean isCaseSenstive() {
		return caseSenstive;
	}

	public void setCaseSenstive(boolean caseSenstive) {
		this.caseSenstive = caseSenstive;
	}
}
