package com.next.example;

import com.next.ext.core.persistance.NextBasePersistance;

/**
 * The example's entity, mapped by ExampleItem.hbm.xml; its name is indexed.
 */
public class ExampleItem extends NextBasePersistance {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
