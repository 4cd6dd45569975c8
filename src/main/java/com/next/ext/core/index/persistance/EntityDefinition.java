/*
 * Plain bean: an id plus the entity name and property name that together name one indexed
 * property. toString prints all three fields.
 */
package com.next.ext.core.index.persistance;

/**
 * One indexed property of one entity class.
 */
public class EntityDefinition {
	private Long id;
	private String entityName;
	private String propertyName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public String toString() {
		// Gives, for example, "EntityDefinition [id=3, entityName=Item, propertyName=name]". A
		// null field prints as null.
		StringBuilder builder = new StringBuilder();
		builder.append("EntityDefinition [id=");
		builder.append(id);
		builder.append(", entityName=");
		builder.append(entityName);
		builder.append(", propertyName=");
		builder.append(propertyName);
		builder.append("]");
		return builder.toString();
	}
}
