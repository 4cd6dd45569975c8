/*
 * Holds one indexed string value with its own id, the entity's primary key and a direct
 * EntityDefinition reference rather than an id. Accessors store and return fields as given, with
 * no checks.
 */
package com.next.ext.core.index.persistance;

public class IndexValue {
	private Long id;
	private String indexValue;
	private EntityDefinition entityDefination;
	private Long entityPrimaryKey;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(String indexValue) {
		this.indexValue = indexValue;
	}

	public void setEntityDefination(EntityDefinition entityDefination) {
		this.entityDefination = entityDefination;
	}

	public EntityDefinition getEntityDefination() {
		return entityDefination;
	}

	public Long getEntityPrimaryKey() {
		return entityPrimaryKey;
	}

	public void setEntityPrimaryKey(Long entityPrimaryKey) {
		this.entityPrimaryKey = entityPrimaryKey;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IndexValue [id=");
		builder.append(id);
		builder.append(", indexValue=");
		builder.append(indexValue);
		builder.append(", entityDefination=");
		// Appends the referenced EntityDefinition through its own toString, so the output depends
		// on that class; a null reference prints as "null".
		builder.append(entityDefination);
		builder.append(", entityPrimaryKey=");
		builder.append(entityPrimaryKey);
		builder.append("]");
		return builder.toString();
	}

}
