package com.next.ext.core.index.persistance;

/**
 * One index string, stored once and shared by every entity that has it.
 */
public class IndexDefinition {
	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
