/*
 * Contract for reading and writing an object's creation timestamp as a Date.
 */
package com.next.ext.core.persistance;

import java.util.Date;

public interface HasCreationDate {

	Date getDateCreated();
	void setDateCreated(Date dateCreated);
}
