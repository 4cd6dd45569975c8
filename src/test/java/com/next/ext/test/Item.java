/*
 * A test entity with four plain properties on top of the id, creator, modifier and dates it
 * inherits from NextBasePersistance. It is stored in test_item and audited by Envers together with
 * those inherited fields, which is what the DAO history test reads back.
 */
package com.next.ext.test;

import com.next.ext.core.beans.DbDomain;
import com.next.ext.core.persistance.NextBasePersistance;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * The caller's entity of the tests, mapped by Item.hbm.xml and, the same way, by its annotations.
 */
@Entity
@Table(name = "test_item")
@Audited(auditParents = NextBasePersistance.class)
public class Item extends NextBasePersistance implements DbDomain {
	private String name;
	private String description;
	private Long amount;
	private Date startDate;

	public Item() {
	}

	/**
	 * Fills only the item's own fields. Id, creator, modifier and dates stay as the superclass
	 * leaves them.
	 */
	public Item(String name, String description, Long amount, Date startDate) {
		this.name = name;
		this.description = description;
		this.amount = amount;
		this.startDate = startDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
