/*
 * Carries five nullable Long identifiers through plain getters and setters, with no validation,
 * derived values or toString. It links an index definition, an entity definition, an index value
 * and an entity primary key by id only.
 */
package com.next.ext.core.index.persistance;

public class EntityIndex {
	private Long id;
	private Long indexDefinationId;
	private Long entityDefinationId;
	private Long indexValueId;
	private Long entityPrimaryKey;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIndexDefinationId() {
		return indexDefinationId;
	}

	public void setIndexDefinationId(Long indexDefinationId) {
		this.indexDefinationId = indexDefinationId;
	}

	public Long getEntityDefinationId() {
		return entityDefinationId;
	}

	public void setEntityDefinationId(Long entityDefinationId) {
		this.entityDefinationId = entityDefinationId;
	}

	public void setIndexValueId(Long indexValueId) {
		this.indexValueId = indexValueId;
	}

	public Long getIndexValueId() {
		return indexValueId;
	}

	public void setEntityPrimaryKey(Long entityPrimaryKey) {
		this.entityPrimaryKey = entityPrimaryKey;
	}

	public Long getEntityPrimaryKey() {
		return entityPrimaryKey;
	}

}
