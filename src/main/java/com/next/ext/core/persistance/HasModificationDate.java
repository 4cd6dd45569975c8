/*
 * Contract for the last-modified Date, which BasePersistanceHelper restamps on every create and
 * update.
 */
package com.next.ext.core.persistance;

import java.util.Date;

public interface HasModificationDate {

	Date getDateModified();

	void setDateModified(Date dateModified);

}
